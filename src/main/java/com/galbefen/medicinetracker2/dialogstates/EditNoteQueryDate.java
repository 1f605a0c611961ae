/*
 * First half of picking a new date and time for an entry. The date picker opens once on focus
 * change, starting from the entry's date. OK saves only the year, month and day, into static
 * HistoryDialogData fields. The entry itself is not changed here; a later time step, such as
 * EditNoteQueryTime, combines those fields with the chosen hour and minute.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.DateCallback;
import com.galbefen.medicinetracker2.Dialogs.DatePickDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class EditNoteQueryDate extends HistoryActivityDialogState
    implements DateCallback {

    public EditNoteQueryDate(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditNoteQueryDate");
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        if( !isShown ) {
            isShown = true;
            String title = m_ha.getString(R.string.selectDate);
            Dialog dlg = new DatePickDialog(m_ha, this, title,
                HistoryDialogData.s_editHistoryEntry.date);
            dlg.show();
        }
    }

    public void onOK(int year, int month, int day) {
        HistoryDialogData.s_editHistoryYear = year;
        HistoryDialogData.s_editHistoryMonth = month;
        HistoryDialogData.s_editHistoryDay = day;
        emitEvent(HistoryDialogData.OnOK);
    }

    public void onCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    }

    /**
     * An error is shown as a toast and then handled exactly like a cancel.
     */
    public void onError(String errorString) {
        Toast.makeText(m_ha, errorString, Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    }

} // end class EditNoteQueryDate
