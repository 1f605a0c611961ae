/*
 * History-edit step that asks for a new date. On the first OnFocusChange while the inherited
 * isShown flag is clear, it opens a date picker preset to the entry's current date and acts as its
 * callback. The picked parts go into separate HistoryDialogData fields, not into the entry, and
 * then OnOK is emitted. Cancelling emits OnCancel, and an error is shown as a long toast before
 * OnCancel.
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

class EditDoseDate extends HistoryActivityDialogState implements DateCallback {
    public EditDoseDate(HistoryActivity ha, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EditDoseDate");
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }
    public void onFocusChange(Event e) {
        // isShown belongs to the superclass and is not reset anywhere in this class.
        if (!isShown) {
            isShown = true;
            String title = m_ha.getString(R.string.selectDate);
            Dialog dlg = new DatePickDialog(m_ha, this, title, HistoryDialogData.s_editHistoryEntry.date);
            dlg.show();
        }
    }
    
    @Override
    public void onOK(int year, int month, int day) {
        HistoryDialogData.s_editHistoryYear = year;
        HistoryDialogData.s_editHistoryMonth = month;
        HistoryDialogData.s_editHistoryDay = day;
        emitEvent(HistoryDialogData.OnOK);
    }

    @Override
    public void onCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    }

    @Override
    public void onError(String errorString) {
        Toast.makeText(m_ha, errorString, Toast.LENGTH_LONG).show();
        emitEvent(HistoryDialogData.OnCancel);
    }
}
