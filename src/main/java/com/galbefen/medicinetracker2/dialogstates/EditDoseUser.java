/*
 * Chooses the person a history entry belongs to. On entry it counts the persons in the database.
 * With none it emits OnOK at once. With exactly one it records that person's name and emits OnOK.
 * With more it waits for a focus change, then opens a single-select dialog preset to the entry's
 * current user; the choice goes to a HASetUserCallback bound to the activity and the state
 * machine.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.SelectUserDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

import java.util.List;

/**
 *  Let the user select the person whose record
 *  is being edited.
 */
class EditDoseUser extends HistoryActivityDialogState {

    public EditDoseUser(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditDoseUser");
        addEventHandler(HistoryDialogData.OnFocusChange,
            "doFocusChangeOperation");
    }

    @Override
    public void onEntry() {
        Log.i("EditDoseUser", "OnEntry");
        // Reset on every entry, so the selection dialog can open again when this state is entered
        // a second time.
        m_isShown = false;
        // With zero persons the entry's user is left untouched and no dialog is shown.
        if( PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) <= 0 ) {
            emitEvent(HistoryDialogData.OnOK);
        } else if( PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) == 1 ) {
            // if there is only one person in the database, use it
            List<PersonEntry> pel = PersonEntry.getAllPersons(
                MedTrackerApp.s_dbHelper);
            PersonEntry pe = pel.get(0);
            HistoryDialogData.setPerson(pe.name);
            emitEvent(HistoryDialogData.OnOK);
        }
    }

    boolean m_isShown;

    public void doFocusChangeOperation(Event e) {
        Log.i("AddDoseUser", "doFocusChangeOp");
        if( !m_isShown ) {
            m_isShown = true;
            HASetUserCallback cb = new HASetUserCallback(m_ha, sm);
            Dialog d = SelectUserDialog.createSingleSelectDialog(m_ha,
                MedTrackerApp.s_dbHelper,
                HistoryDialogData.s_editHistoryEntry.userName,
                cb);
            d.show();
        } // end if
    } // end doFocusChangeOperation

} // end class EditDoseUser
