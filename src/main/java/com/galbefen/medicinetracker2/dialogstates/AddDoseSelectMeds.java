/*
 * First dose-adding step, registered under the name "AddDoseInit". On entry it opens a
 * multi-select medicine list at once, with no focus guard. Confirming marks the chosen medicines
 * in TrackMainDialogData, builds and rewinds the medicine queue, and emits OnOK. Cancelling emits
 * OnCancel, and so does a dialog error after a short toast.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.SelectMedicineCallback;
import com.galbefen.medicinetracker2.Dialogs.SelectMedicineDialog;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.StateMachine;

import java.util.List;

class AddDoseSelectMeds extends TrackMainDialogState implements SelectMedicineCallback {
    public AddDoseSelectMeds(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddDoseInit");
    }
    public void onEntry() {
        Log.i("AddDoseInit", "OnEntry");
        Dialog dlg = SelectMedicineDialog.createMultipleSelectDialog(m_tm, MedTrackerApp.s_dbHelper,
                null, this);
        dlg.show();
    }

    @Override
    public void onSelectMedicineOK(List<String> selectedMedNames) {
        // sMedFinalSelections runs parallel to sMedNames: with names {A, B, C} and picks [C, A],
        // the flags become {true, false, true}. Every slot is rewritten, so flags from an earlier
        // run are cleared.
        for (int ii = 0; ii < TrackMainDialogData.sMedNames.length; ii++) {
            CharSequence s = TrackMainDialogData.sMedNames[ii];
            if (selectedMedNames.contains(s)) {
                TrackMainDialogData.sMedFinalSelections[ii] = true;
            }
            else
                TrackMainDialogData.sMedFinalSelections[ii] = false;
        }
        // Queue the picked meds and rewind the cursor, so the quantity guard walks them from the
        // first.
        TrackMainDialogData.updateMedList();
        initMeds();
        emitEvent(TrackMainDialogData.OnOK);
    }

    @Override
    public void onSelectMedicineCancel() {
        emitEvent(TrackMainDialogData.OnCancel);
    }

    @Override
    public void onSelectMedicineError(String errorString) {
        Toast.makeText(m_tm, errorString, Toast.LENGTH_SHORT).show();
        emitEvent(TrackMainDialogData.OnCancel);
    }
}
