/*
 * Last step of a history edit. On entry it sets s_editComplete, writes s_editHistoryEntry back
 * through HistoryEntry.update and emits OnOK.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.text.TextUtils;
import android.widget.Toast;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.support.statemachine.StateMachine;

class EditDone extends HistoryActivityDialogState {
    public EditDone(HistoryActivity ha, StateMachine sm) {
        super(ha, sm, "EditDone");
    }
    public void onEntry() {
        HistoryDialogData.s_editComplete = true;
        String rv = HistoryEntry.update(m_ha, MedTrackerApp.s_dbHelper, HistoryDialogData.s_editHistoryEntry);
        // A non-empty string from update is shown as a long toast; OnOK is emitted either way, so
        // the flow still ends.
        if (!TextUtils.isEmpty(rv)) {
            Toast.makeText(m_ha, rv, Toast.LENGTH_LONG).show();
        }
        emitEvent(HistoryDialogData.OnOK);
    }
}
