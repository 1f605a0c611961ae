/*
 * Note-adding step that asks for a date. It reuses AddDoseDateCallback, so the picked date lands
 * in the same TrackMainDialogData.sAddTime that AddNoteTimeCallback later completes with hour and
 * minute. Entry clears m_isShown, and the first OnFocusChange opens the picker once.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.DatePickDialog;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class AddNoteDate extends TrackMainDialogState {
    boolean m_isShown;
    public AddNoteDate(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddNoteDate");
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        Log.i(getName(), "onEntry");
        m_isShown = false;
    }
    public void doFocusChangeOperation(Event e) {
        Log.i(getName(), "doFocusChangeOperation");
        if (!m_isShown) {
            m_isShown = true;
            String title = m_tm.getString(R.string.selectDate);
            // As the dose callback, it also emits OnOK or OnCancel on this same state machine.
            Dialog d = new DatePickDialog(m_tm, new AddDoseDateCallback(m_tm, sm),
                    title);
            d.show();
        }
    }
}
