/*
 * Reports a medicine pick: chosen names, a cancel, or an error message.
 */
package com.galbefen.medicinetracker2.Dialogs;

import java.util.List;

public interface SelectMedicineCallback
{
    void onSelectMedicineOK(List<String> medNames);

    void onSelectMedicineCancel();

    void onSelectMedicineError(String errorMessage);
}
