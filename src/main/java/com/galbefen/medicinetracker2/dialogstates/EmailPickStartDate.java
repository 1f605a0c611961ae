package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.DateTimeCallback;
import com.galbefen.medicinetracker2.Dialogs.DateTimePickerDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

/**
 * Present user with a date/time dialog so they can pick
 * the (hopefully) first date of the history to be
 * emailed.
 */
class EmailPickStartDate extends HistoryActivityDialogState
    implements DateTimeCallback {

    public EmailPickStartDate(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EmailPickStartDate");
        // Registered by name, so onFocusChange must keep its name and Event parameter.
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        // Repeated focus changes must not open a second picker.
        if( !isShown ) {
            isShown = true;
            String title = m_ha.getString(R.string.selectStartingDateAndTime);
            Dialog d = new DateTimePickerDialog(m_ha, this, title);
            d.show();
        } // end if
    } // end onFocusChange

    /**
     * Callback from DateTimePickerDialog.
     */
    public void onDateTimeOK(int year, int month, int day, int hour,int minute) {
        // Only stores the start time for later use; nothing is sent here. EmailPickEndDate reads
        // s_startDate when it sends the bounded history.
        HistoryDialogData.s_startDate = HistoryDialogData.getTime(year, month,
            day, hour, minute);        
        emitEvent(HistoryDialogData.OnOK);
    } // end onDateTimeOK

    public void onDateTimeCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    } // end onDateTimeCancel

    /**
     * Errors end the flow the same way as a cancel, after the message.
     */
    public void onDateTimeError(String errorString) {
        Toast.makeText(m_ha, errorString, Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    } // end onDateTimeError

} // end class EmailPickStartDate
