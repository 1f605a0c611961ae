/*
 * Dose-adding step that asks for a time of day. Each entry clears m_isShown, and the first
 * OnFocusChange opens a time picker whose AddDoseTimeCallback completes sAddTime and saves the
 * doses. Later focus changes are ignored until the state is entered again.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.TimePickDialog;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class AddDoseTime extends TrackMainDialogState {
    boolean m_isShown;
    public AddDoseTime(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddDoseTime");
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        Log.i("AddDoseTime", "OnEntry");
        m_isShown = false;
    }
    public void doFocusChangeOperation(Event e) {
        Log.i("AddDoseTime", "doFocusChangeOp");
        if (!m_isShown) {
            m_isShown = true;
            String title = m_tm.getString(R.string.selectTime);
            // A new callback is made for each dialog and carries only the activity and the state
            // machine; the date lives in the shared sAddTime, not in the callback.
            Dialog d = new TimePickDialog(m_tm, new AddDoseTimeCallback(m_tm, sm), title);
            d.show();
        }
    }
}
