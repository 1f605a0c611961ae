/*
 * Opens the note editor as soon as this state is entered, prefilled with the selected entry's
 * note. The string-dialog callbacks report the result: OK stores the text through setNote and
 * emits OnOK, and cancel emits OnCancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.Dialogs.GetStringDialog;
import com.galbefen.medicinetracker2.Dialogs.GetStringDialogCallback;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.StateMachine;

/**
 *  For the selected history entry, bring up a dialog
 *  to edit that dose's note text.
 */
class EditNoteInit extends HistoryActivityDialogState
    implements GetStringDialogCallback {

    public EditNoteInit(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditNoteInit");
    }

    @Override
    public void onEntry() {
        // Unlike the focus-driven states, this one has no shown flag, so each entry into the state
        // opens a new dialog.
        String title = m_ha.getString(R.string.editNote);
        String noteText = HistoryDialogData.s_editHistoryEntry.doseNote;
        GetStringDialog m_dlg = new GetStringDialog(m_ha, title, this,
            noteText, false);
        m_dlg.show();
    } // end onEntry

    public void onNewStringOK(String newNoteText) {
        HistoryDialogData.s_editHistoryEntry.setNote(newNoteText);
        emitEvent(HistoryDialogData.OnOK);
    } // end onNewStringOK

    public void onNewStringCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    } // end onNewStringCancel

} // end class EditNoteInit
