/*
 * Final step of emailing a history for a date range. A date-time picker opens once on focus
 * change. On OK the chosen moment becomes s_endDate, and the history between s_startDate and
 * s_endDate is emailed to s_emailAddress, so earlier states such as EmailPickStartDate's
 * onDateTimeOK must set the start date and the address first. Cancel emits OnCancel, and an error
 * shows a toast and then cancels.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.DateTimeCallback;
import com.galbefen.medicinetracker2.Dialogs.DateTimePickerDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class EmailPickEndDate extends HistoryActivityDialogState
    implements DateTimeCallback {

    public EmailPickEndDate(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EmailPickEndDate");
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        if( !isShown ) {
            isShown = true;
            String title = m_ha.getString(R.string.selectEndingDateAndTime);
            Dialog d = new DateTimePickerDialog(m_ha, this, title);
            d.show();
        } // end if
    } // end onFocusChange

    /**
     * Callback from DateTimePickerDialog.
     */
    public void onDateTimeOK(int year, int month, int day, int hour,int minute) {
        HistoryDialogData.s_endDate = HistoryDialogData.getTime(year, month,
            day, hour, minute);        
        // The email request is sent before OnOK is emitted, so it goes out while this state is
        // still the current one.
        m_ha.doEmailBoundedHistory(HistoryDialogData.s_emailAddress,
            HistoryDialogData.s_startDate, HistoryDialogData.s_endDate);
        emitEvent(HistoryDialogData.OnOK);
    } // end onDateTimeOK

    public void onDateTimeCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    } // end onDateTimeCancel

    public void onDateTimeError(String errorString) {
        Toast.makeText(m_ha, errorString, Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    } // end onDateTimeError

} // end class EmailPickEndDate
