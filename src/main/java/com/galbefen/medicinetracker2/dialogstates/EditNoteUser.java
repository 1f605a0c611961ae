/*
 * Settles which person the edited entry belongs to before the note is edited. On entry it checks
 * the person count. With none it goes straight to OnOK. With exactly one it first passes that
 * person's name to HistoryDialogData.setPerson, then emits OnOK. With two or more it waits for a
 * focus change, which opens a single-select list preset to the entry's user and hands the choice
 * to HASetUserCallback.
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

class  EditNoteUser extends HistoryActivityDialogState {

    public EditNoteUser(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditNoteUser");
        addEventHandler(HistoryDialogData.OnFocusChange,
            "doFocusChangeOperation");
    }

    @Override
    public void onEntry() {
        Log.i("EditNoteUser", "OnEntry");
        // Cleared on each entry, so coming back to this state shows the list again.
        m_isShown = false;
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
        Log.i("EditNoteUser", "doFocusChangeOp");
        // The flag stops repeated focus changes from opening several dialogs.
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

} // end class EditNoteUser
