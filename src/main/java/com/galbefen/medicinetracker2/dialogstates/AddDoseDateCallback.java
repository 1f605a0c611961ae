/*
 * Receives a date picker's result for the add flows. It writes year, month and day into the shared
 * TrackMainDialogData.sAddTime and then sends OnOK, or sends OnCancel when the picker is
 * dismissed.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.Dialogs.DateCallback;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.StateMachine;

import java.util.Calendar;

class AddDoseDateCallback implements DateCallback {
    TrackMain m_tm;
    StateMachine m_sm;
    AddDoseDateCallback(TrackMain tm, StateMachine sm) {
        m_tm = tm;
        m_sm = sm;
    }
    @Override
    public void onOK(int year, int month, int day) {
        TrackMainDialogData.sAddTime.set(Calendar.YEAR, year);
        // Calendar.MONTH counts from zero, so month must already be zero-based, with January as 0.
        TrackMainDialogData.sAddTime.set(Calendar.MONTH, month);
        TrackMainDialogData.sAddTime.set(Calendar.DAY_OF_MONTH, day);
        m_sm.handleEvent(TrackMainDialogData.OnOK);
    }

    @Override
    public void onCancel() {
        m_sm.handleEvent(TrackMainDialogData.OnCancel);
    }

    @Override
    public void onError(String errorString) {

    }
}
