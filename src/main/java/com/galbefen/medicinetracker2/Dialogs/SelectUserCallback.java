/*
 * Reports a person pick: chosen names, a cancel, or an error message.
 */
package com.galbefen.medicinetracker2.Dialogs;

import java.util.List;

public interface SelectUserCallback
{
    void onSelectUserOK(List<String> personNames);

    void onSelectUserCancel();

    void onSelectUserError(String errorMessage);
}
