/*
 * Handles the medicine choice of a history edit. The first selected name is looked up as a
 * MedEntry, and its name, id and dose type are copied into HistoryDialogData.s_editHistoryEntry
 * before OnOK is sent. Cancelling sends OnCancel, and an error shows a short toast and then sends
 * OnCancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.content.Context;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.SelectMedicineCallback;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.support.statemachine.StateMachine;

import java.util.List;

class EditDoseMedCallback implements SelectMedicineCallback {
    /**
     * Not being a state, this class sends events straight to the state machine it is given.
     */
    private StateMachine m_sm;
    private Context m_ctx;
    public EditDoseMedCallback(Context ctx, StateMachine sm) {
        m_sm = sm;
        m_ctx = ctx;
    }
    @Override
    public void onSelectMedicineOK(List<String> selectedMedNames) {
        // Only the first name is read; the list opened by EditDoseInit is single-select.
        String name = selectedMedNames.get(0);
        MedEntry me = MedEntry.getMed(MedTrackerApp.s_dbHelper, name);
        HistoryDialogData.s_editHistoryEntry.medName = name;
        HistoryDialogData.s_editHistoryEntry.medID = me.id;
        // The quantity step shows the chosen medicine's dose type.
        DoseType dt = DoseType.getDoseType(MedTrackerApp.s_dbHelper, me.doseType);
        HistoryDialogData.s_editHistoryEntry.doseTypeID = me.doseType;
        // When no dose type is found the string becomes null, while the id is still copied.
        HistoryDialogData.s_editHistoryEntry.doseTypeString = (dt == null) ? null : dt.name;
        m_sm.handleEvent(HistoryDialogData.OnOK);
    }

    @Override
    public void onSelectMedicineCancel() {
        m_sm.handleEvent(HistoryDialogData.OnCancel);
    }

    @Override
    public void onSelectMedicineError(String errorString) {
        Toast.makeText(m_ctx, errorString, Toast.LENGTH_SHORT).show();
        m_sm.handleEvent(HistoryDialogData.OnCancel);
    }
}
