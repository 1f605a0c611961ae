/*
 * A passive state: it overrides nothing and registers no event handlers, so it only marks a named
 * place in the state machine.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.support.statemachine.StateMachine;

class EmailWaitContact extends HistoryActivityDialogState {

    public EmailWaitContact(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EmailWaitContact");
    }

} // end class EmailWaitContact
