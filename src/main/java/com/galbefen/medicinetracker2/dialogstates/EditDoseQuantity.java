/*
 * Edits the dose amount of the history entry being edited. The quantity dialog opens once, on the
 * first focus change, and shows the entry's medicine name, current quantity and dose type. OK
 * stores the new float quantity in the shared entry and emits OnOK. Cancel and error both show a
 * long toast and emit OnCancel, so the state machine treats a dialog error the same as a user
 * cancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.GetQuantityDialog;
import com.galbefen.medicinetracker2.Dialogs.GetQuantityDialogCallback;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class EditDoseQuantity extends HistoryActivityDialogState
    implements GetQuantityDialogCallback {

    public EditDoseQuantity(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditDoseQuantity");
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        // isShown stops repeated focus changes from stacking a second dialog over the first.
        if( !isShown ) {
            isShown = true;
            String title = m_ha.getString(R.string.setDoseAmount);
            Dialog d = new GetQuantityDialog(m_ha, title, this,
                HistoryDialogData.s_editHistoryEntry.medName,
                HistoryDialogData.s_editHistoryEntry.quantity,
                HistoryDialogData.s_editHistoryEntry.doseTypeString);
            d.show();
        }
    } // end onFocusChange

    public void onGetQuantityOK( float quantity ) {
        HistoryDialogData.s_editHistoryEntry.quantity = quantity;
        emitEvent(HistoryDialogData.OnOK);
    } // end onGetQuantityOK

    public void onGetQuantityCancel( ) {
        Toast.makeText(m_ha, R.string.history_edit_dose_abandoned,
            Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    } // end onGetQuantityCancel

    /**
     * The error text comes from the dialog and is shown exactly as given.
     */
    public void onGetQuantityError( String errorString ) {
        Toast.makeText(m_ha, errorString,
            Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    } // end onGetQuantityError

} // end class EditDoseQuantity
