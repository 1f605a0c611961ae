/*
 * Note-adding step that asks for the time. Entry clears m_isShown, and the first OnFocusChange
 * opens a time picker titled with the date-and-time string. Its AddNoteTimeCallback finishes
 * sAddTime and saves the note; later focus changes open nothing until the state is entered again.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.TextView;

import com.galbefen.medicinetracker2.Dialogs.TimePickDialog;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class AddNoteTime extends TrackMainDialogState {
    boolean m_isShown;
    TextView text;
    public AddNoteTime(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddNoteTime");
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        m_isShown = false;
    }
    public void doFocusChangeOperation(Event e) {
        if (!m_isShown) {
            m_isShown = true;
            String title = m_tm.getString(R.string.selectDateAndTime);
            Dialog d = new TimePickDialog(m_tm, new AddNoteTimeCallback(m_tm, sm), title);
            d.show();
        }
    }
}
