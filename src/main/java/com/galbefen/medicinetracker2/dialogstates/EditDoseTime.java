/*
 * Changes the time of day of the entry being edited. The picker opens once, on the first focus
 * change, and starts from the entry's current date. On OK the chosen hour and minute are joined
 * with the year, month and day held in HistoryDialogData, so those fields must be set before this
 * state is reached. Cancel and error show a toast and emit OnCancel.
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

class EditDoseTime extends HistoryActivityDialogState
    implements TimePickCallback {

    public EditDoseTime(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditDoseTime");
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
     * Only the hour and minute come from the picker. If the stored year, month and day were never
     * set, setDate gets whatever values those static fields still hold.
     */
    public void onTimePickOK(int hour, int minute) {
        HistoryDialogData.s_editHistoryEntry.setDate(
            HistoryDialogData.s_editHistoryYear,
            HistoryDialogData.s_editHistoryMonth,
            HistoryDialogData.s_editHistoryDay, hour, minute);
        emitEvent(HistoryDialogData.OnOK);
    }

    public void onTimePickCancel() {
        Toast.makeText(m_ha, R.string.history_edit_dose_abandoned,
            Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    }

    public void onTimePickError(String errorString) {
        Toast.makeText(m_ha, errorString,
            Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    }

} // end class EditDoseTime
