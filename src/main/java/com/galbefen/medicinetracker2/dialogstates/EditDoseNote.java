/*
 * Collects new note text for the history entry being edited. On the first focus change it opens a
 * string dialog prefilled with the entry's current note, and the dialog's callbacks write the
 * result into the shared HistoryDialogData entry before emitting OnOK or OnCancel to the state
 * machine.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.Dialogs.GetStringDialog;
import com.galbefen.medicinetracker2.Dialogs.GetStringDialogCallback;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class EditDoseNote extends HistoryActivityDialogState
    implements GetStringDialogCallback {

    public EditDoseNote(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditDoseNote");
        // The handler is bound by method name, so renaming onFocusChange breaks this registration.
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        if( !isShown ) {
            isShown = true;
            String title = m_ha.getString(R.string.editNote);
            GetStringDialog m_dlg = new GetStringDialog(m_ha, title, this,
                HistoryDialogData.s_editHistoryEntry.doseNote, false);
            m_dlg.show();
        }
    } // end onFocusChange

    public void onNewStringOK(String newNoteText) {
        // The shared entry object is changed in place; this method does not save it anywhere.
        HistoryDialogData.s_editHistoryEntry.doseNote = newNoteText;
        emitEvent(HistoryDialogData.OnOK);
    }

    public void onNewStringCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    }

} // end class EditDoseNote
