/*
 * Dose-adding step that collects a note. The guard flag is reset on each entry, so the first
 * OnFocusChange opens one text-input dialog. The state is itself the dialog's callback: it stores
 * the text through TrackMainDialogData.setNoteText before emitting OnOK, or emits OnCancel on
 * dismissal.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.GetStringDialog;
import com.galbefen.medicinetracker2.Dialogs.GetStringDialogCallback;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class AddDoseNote extends TrackMainDialogState implements GetStringDialogCallback {
    boolean m_isShown;

    public AddDoseNote(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddDoseNote");
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        Log.i("AddDoseNote", "OnEntry");
        m_isShown = false;
    }
    public void doFocusChangeOperation(Event e) {
        Log.i("AddDoseNote", "doFocusChangeOp");
        // OnFocusChange may arrive again while this state is active, and the flag keeps a second
        // dialog from opening on top of the first.
        if (!m_isShown) {
            m_isShown = true;
            String title = m_tm.getString(R.string.addNote);
            Dialog d = new GetStringDialog(m_tm, title, this, null, false);
            d.show();
        }
    }

    @Override
    public void onNewStringOK(String newNoteText) {
        // The text is saved before OnOK, so whichever state follows already sees it.
        TrackMainDialogData.setNoteText(newNoteText);
        emitEvent(TrackMainDialogData.OnOK);
    }

    @Override
    public void onNewStringCancel() {
        emitEvent(TrackMainDialogData.OnCancel);
    }
}
