/*
 * Finishes a dose entry. It sets the picked hour and minute on TrackMainDialogData.sAddTime, turns
 * the calendar into a Date, and writes the doses through TrackMainDialogData.addDoses before
 * sending OnOK. A dismissed picker sends OnCancel instead.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.Dialogs.TimePickCallback;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.StateMachine;

import java.util.Calendar;
import java.util.Date;

class AddDoseTimeCallback implements TimePickCallback {
    TrackMain m_tm;
    StateMachine m_sm;
    AddDoseTimeCallback(TrackMain tm, StateMachine sm) {
        m_tm = tm;
        m_sm = sm;
    }
    @Override
    public void onTimePickOK(int hour, int minute) {
        TrackMainDialogData.sAddTime.set(Calendar.HOUR_OF_DAY, hour);
        TrackMainDialogData.sAddTime.set(Calendar.MINUTE, minute);
        // Year, month and day are whatever sAddTime already held, for example from
        // AddDoseDateCallback; seconds and milliseconds are not touched here.
        Date dt = TrackMainDialogData.sAddTime.getTime();
        TrackMainDialogData.addDoses(m_tm, MedTrackerApp.s_dbHelper, dt);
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
