/*
 * First history-edit step. On entry it opens a single-choice medicine list, passing in the entry's
 * current medicine name, and an EditDoseMedCallback handles the answer.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.SelectMedicineCallback;
import com.galbefen.medicinetracker2.Dialogs.SelectMedicineDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.StateMachine;

class EditDoseInit extends HistoryActivityDialogState {
    /**
     * Matches the name passed to the superclass below.
     */
    public static final String sStateName = "EditDoseInit";
    public EditDoseInit(HistoryActivity ha, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditDoseInit");
    }
    public void onEntry() {
        SelectMedicineCallback cbk = new EditDoseMedCallback(m_ha, sm);
        Dialog dlg = SelectMedicineDialog.createSingleSelectDialog(m_ha, MedTrackerApp.s_dbHelper,
                HistoryDialogData.s_editHistoryEntry.medName, cbk);
        // With no dialog, no callback ever comes, so OnCancel is emitted here to keep the state
        // machine from waiting in this state.
        if (dlg != null)
            dlg.show();
        else {
            Toast.makeText(m_ha, R.string.err_creatingDialog, Toast.LENGTH_LONG).show();
            emitEvent(HistoryDialogData.OnCancel);
        }
    }
}
