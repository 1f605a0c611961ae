/*
 * Completes a note. It sets hour and minute on TrackMainDialogData.sAddTime and converts it to a
 * Date whose date part is whatever sAddTime already held. It then stores the note through
 * TrackMainDialogData.addNote and sends OnOK; a dismissed picker sends OnCancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.Dialogs.TimePickCallback;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.StateMachine;

import java.util.Calendar;
import java.util.Date;

class AddNoteTimeCallback implements TimePickCallback {
    TrackMain m_tm;
    StateMachine m_sm;
    public AddNoteTimeCallback(TrackMain tm, StateMachine sm) {
        m_tm = tm;
        m_sm = sm;
    }
    @Override
    public void onTimePickOK(int hour, int minute) {
        TrackMainDialogData.sAddTime.set(Calendar.HOUR_OF_DAY, hour);
        TrackMainDialogData.sAddTime.set(Calendar.MINUTE, minute);
        Date dt = TrackMainDialogData.sAddTime.getTime();
        // The note is written before OnOK, so the next state runs only after addNote returns.
        TrackMainDialogData.addNote(m_tm, MedTrackerApp.s_dbHelper, dt);
        m_sm.handleEvent(TrackMainDialogData.OnOK);
    }

    @Override
    public void onTimePickCancel() {
        m_sm.handleEvent(TrackMainDialogData.OnCancel);
    }

    @Override
    public void onTimePickError(String errorString) {

    }
}
