/*
 * Note-adding step registered as "AddNoteInit". It opens a text-input dialog as soon as it is
 * entered, with no focus guard, and serves as that dialog's callback. Confirmed text goes to
 * TrackMainDialogData.setNoteText before OnOK is emitted, and dismissal emits OnCancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.GetStringDialog;
import com.galbefen.medicinetracker2.Dialogs.GetStringDialogCallback;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.StateMachine;

class AddNoteString extends TrackMainDialogState implements GetStringDialogCallback {
    public AddNoteString(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddNoteInit");
    }
    public void onEntry() {
        Log.i(getName(), "onEntry");
        String title = m_tm.getString(R.string.addNote);
        // Because the dialog opens in onEntry itself, each entry into the state shows a fresh
        // dialog.
        Dialog dlg = new GetStringDialog(m_tm, title, this, null, false);
        dlg.show();
    }

    @Override
    public void onNewStringOK(String newNoteText) {
        TrackMainDialogData.setNoteText(newNoteText);
        emitEvent(TrackMainDialogData.OnOK);
    }

    @Override
    public void onNewStringCancel() {
        emitEvent(TrackMainDialogData.OnCancel);
    }
}
