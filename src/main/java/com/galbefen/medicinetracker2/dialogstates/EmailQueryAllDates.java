/*
 * Asks whether to email the whole history. The yes/no dialog opens once on focus change. Yes
 * emails everything to s_emailAddress and emits OnEmailDone. No emits OnOK instead, which is a
 * different event, so the two answers can lead to different next states. Cancel emits OnCancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;

import com.galbefen.medicinetracker2.Dialogs.GetYesOrNoCallback;
import com.galbefen.medicinetracker2.Dialogs.GetYesOrNoDialog;
import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.medicinetracker2.R;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class EmailQueryAllDates extends HistoryActivityDialogState
    implements GetYesOrNoCallback {

    public EmailQueryAllDates(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EmailQueryAllDates");
        addEventHandler(HistoryDialogData.OnFocusChange, "onFocusChange");
    }

    public void onFocusChange(Event e) {
        if( !isShown ) {
            isShown = true;
            String title = m_ha.getString(R.string.emailAllHistoryTitle);
            String question = m_ha.getString(R.string.emailAllHistoryQuestion);
            Dialog d = GetYesOrNoDialog.createQueryAllDatesDialog(m_ha, title,
                question, this);
            d.show();
        } // end if
    } // end onFocusChange

    /**
     * Callback from the yes/no dialog. Yes emails the whole
     * history at once; no goes on to ask for a date range.
     */
    public void yesOrNoOK(boolean yesChosen) {
        if( yesChosen ) {
            // s_emailAddress must already hold the address chosen earlier in the flow.
            m_ha.doEmailAllHistory(HistoryDialogData.s_emailAddress);
            emitEvent(HistoryDialogData.OnEmailDone);
        } else {
            emitEvent(HistoryDialogData.OnOK);
        }
    }

    /**
     * Closing the dialog without answering leads to OnCancel, which is neither yes nor no.
     */
    public void yesOrNoCancel() {
        emitEvent(HistoryDialogData.OnCancel);
    }

} // end class EmailQueryAllDates
