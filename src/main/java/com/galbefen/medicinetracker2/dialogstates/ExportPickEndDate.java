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
 * the (hopefully) last date to be exported in the
 * export file.
 */
class ExportPickEndDate extends HistoryActivityDialogState
    implements DateTimeCallback {

    ExportPickEndDate(HistoryActivity ha, StateMachine sm) 
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "ExportPickEndDate");
        // Looked up by name, so renaming onFocusChange breaks it, and the failure is reported as
        // NoSuchMethodException.
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        // Focus changes can repeat; the flag keeps a second picker from opening.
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
        // The export runs inside this callback using s_startDate from the start-date step, so that
        // value must already be set. OK is emitted only after the export call returns.
        HistoryDialogData.s_endDate = HistoryDialogData.getTime(year, month,
            day, hour, minute);        
        m_ha.doExportBoundedHistory(HistoryDialogData.s_startDate,
            HistoryDialogData.s_endDate);
        emitEvent(HistoryDialogData.OnOK);
    } // end onDateTimeOK

    public void onDateTimeCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    } // end onDateTimeCancel

    /**
     * An error shows its message, then cancels, so no export runs.
     */
    public void onDateTimeError(String errorString) {
        Toast.makeText(m_ha, errorString, Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    } // end onDateTimeError

} // end class ExportPickEndDate
