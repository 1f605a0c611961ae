/*
 * Dose-adding step that asks for a date. Each entry clears m_isShown, and the first OnFocusChange
 * after that opens a date picker whose AddDoseDateCallback stores the date in
 * TrackMainDialogData.sAddTime and drives the state machine on. Later focus changes open nothing
 * while the flag stays set.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.DatePickDialog;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class AddDoseDate extends TrackMainDialogState {
    boolean m_isShown;
    public AddDoseDate(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddDoseDate");
        // The handler is bound by its method name, so this string must match
        // doFocusChangeOperation exactly.
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        Log.i("AddDoseDate", "OnEntry");
        m_isShown = false;
    }
    public void doFocusChangeOperation(Event e) {
        Log.i("AddDoseDate", "onFocusChangeOp");
        if (!m_isShown) {
            m_isShown = true;
            String title = m_tm.getString(R.string.selectDate);
            Dialog d = new DatePickDialog(m_tm, new AddDoseDateCallback(m_tm, sm), title);
            d.show();
        }
    }
}
