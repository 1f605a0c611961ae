/*
 * Dose-adding step that asks who took the dose. After each entry resets m_isShown, the first
 * OnFocusChange opens a single-choice person list from the database. Its TMSetDoseUserCallback,
 * holding only the state machine, receives the choice.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.SelectUserDialog;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class AddDoseUser extends TrackMainDialogState {
    boolean m_isShown;

    public AddDoseUser(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddDoseUser");
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        Log.i("AddDoseUser", "OnEntry");
        m_isShown = false;
    }
    public void doFocusChangeOperation(Event e) {
        Log.i("AddDoseUser", "doFocusChangeOp");
        // The flag makes repeated OnFocusChange events harmless until onEntry clears it again.
        if (!m_isShown) {
            m_isShown = true;
            //show user dialog
            TMSetDoseUserCallback cb = new TMSetDoseUserCallback(sm);
            Dialog d = SelectUserDialog.createSingleSelectDialog(m_tm, MedTrackerApp.s_dbHelper, "", cb);
            d.show();
        }
    }
}
