package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.support.statemachine.StateMachine;

/**
 * A state for user input of a new or existing export file name.
 */
class ExportInit extends HistoryActivityDialogState {

    /**
     * Initialization of the state
     */
    ExportInit(HistoryActivity ha, StateMachine sm) 
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "ExportInit");
    }

    /**
     * Nothing is emitted here; the file selection result must drive the next transition from
     * outside this state.
     */
    @Override
    public void onEntry() {
        // kick off user file selection
        m_ha.startFileSelectActivity(false, 0);
    } // end onEntry

} // end class ExportInit
