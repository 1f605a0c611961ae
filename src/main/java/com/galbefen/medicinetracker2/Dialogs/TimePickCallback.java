/*
 * Reports a picked hour and minute, a cancel, or an error.
 */
package com.galbefen.medicinetracker2.Dialogs;

public interface TimePickCallback
{
    void onTimePickOK(int hours, int minutes);
    void onTimePickCancel();
    void onTimePickError(String errorMessage);
}
