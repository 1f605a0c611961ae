/*
 * Starts the email flow: on entry it emits OnOK and then launches the contact picker activity with
 * argument 1.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.support.statemachine.StateMachine;

class EmailInit extends HistoryActivityDialogState {

    public EmailInit(HistoryActivity ha, StateMachine sm) {
        super(ha, sm, "EmailInit");
    }

    @Override
    public void onEntry() {
        emitEvent(HistoryDialogData.OnOK);
        m_ha.startContactPickerActivity(1);
    }

} // end class EmailInit
