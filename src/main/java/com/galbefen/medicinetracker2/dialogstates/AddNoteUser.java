package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.SelectUserDialog;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.medicinetracker2.dbtypes.PersonEntry;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

import java.util.List;

/**
 * State that picks the person for a note. With exactly one person on record, it takes that person
 * without showing a dialog.
 */
class AddNoteUser extends TrackMainDialogState {
    boolean m_isShown;
    public AddNoteUser(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddNoteUser");
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        Log.i(getName(), "onEntry");
        m_isShown = false;
        // With zero persons, or with two or more, nothing is chosen here and the dialog opens on
        // the next focus change.
        if (PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) > 0) {
            if (PersonEntry.getPersonCount(MedTrackerApp.s_dbHelper) == 1) {
                List<PersonEntry> pel = PersonEntry.getAllPersons(MedTrackerApp.s_dbHelper);
                PersonEntry pe = pel.get(0);
                // OK is emitted from onEntry so the flow moves on at once, and the return skips
                // the rest. No dialog is shown here, so the focus change already queued is
                // skipped and the next step gets one of its own.
                TrackMainDialogData.setNotePerson(pe.name);
                m_isShown = true;
                emitEvent(HistoryDialogData.OnOK);
                emitEvent(TrackMainDialogData.OnFocusChange);
                return;
            }
        }
    }
    public void doFocusChangeOperation(Event e) {
        Log.i(getName(), "doFocusChangeOperation");
        // Only one user dialog opens per entry.
        if (!m_isShown) {
            m_isShown = true;
            TMSetNoteUserCallback setUserCallback = new TMSetNoteUserCallback(sm);
            Dialog d = SelectUserDialog.createSingleSelectDialog(m_tm, MedTrackerApp.s_dbHelper, "", setUserCallback);
            d.show();
        }
    }
}
