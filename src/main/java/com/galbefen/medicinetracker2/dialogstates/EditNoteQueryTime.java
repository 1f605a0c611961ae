/*
 * Second half of changing an entry's date and time. Once the date step has stored year, month and
 * day in HistoryDialogData, this state opens a time picker once on focus change. On OK it writes
 * the full date and time into the entry with setDate, then emits OnOK.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.TimePickCallback;
import com.galbefen.medicinetracker2.Dialogs.TimePickDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class EditNoteQueryTime extends HistoryActivityDialogState
    implements TimePickCallback {

    public EditNoteQueryTime(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditNoteQueryTime");
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        if( !isShown ) {
            isShown = true;
            String title = m_ha.getString(R.string.selectTime);
            Dialog dlg = new TimePickDialog(m_ha, this, title,
                HistoryDialogData.s_editHistoryEntry.date);
            dlg.show();
        } // end if
    }

    /**
     * For example, a stored day plus hour 14 and minute 5 sets the entry to that day at 14:05.
     */
    public void onTimePickOK(int hour, int minute) {
        HistoryDialogData.s_editHistoryEntry.setDate(
            HistoryDialogData.s_editHistoryYear,
            HistoryDialogData.s_editHistoryMonth,
            HistoryDialogData.s_editHistoryDay, hour, minute);
        emitEvent(HistoryDialogData.OnOK);
    }

    /**
     * Unlike EditDoseTime, cancelling here shows no toast.
     */
    public void onTimePickCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    }

    public void onTimePickError(String errorString) {
        Toast.makeText(m_ha, errorString, Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    }

} // end class EditNoteQueryTime
