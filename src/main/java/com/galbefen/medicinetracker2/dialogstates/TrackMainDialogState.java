/*
 * Base class for the dialog states, keeping in static fields a cursor over TrackMainDialogData's
 * dose queue that all states share. initMeds resets the cursor. Each getNextMed call skips meds
 * with a negative dose type, sets the current med and its history row, and returns null once the
 * queue runs out.
 */
package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.medicinetracker2.dbtypes.MedEntry;
import com.galbefen.support.statemachine.State;
import com.galbefen.support.statemachine.StateMachine;

abstract class TrackMainDialogState extends State {

    protected static MedEntry s_currMed;
    protected static HistoryEntry s_currHist;
    protected static int s_currMedIndex;
    protected TrackMain m_tm;

    public TrackMainDialogState(TrackMain tm,  StateMachine sm, String className) {
        super(sm, className);
        m_tm = tm;
    }

    protected static void initMeds(){
        s_currMed = null;
        s_currMedIndex = 0;
    }

    /**
     * Example: with queue A (dose type 2) and B (-1), the first call returns A, and the next skips
     * B, runs past the end and returns null. The index stays past the end, so it keeps returning
     * null until initMeds.
     */
    protected static MedEntry getNextMed() {
        try {
            do {
                s_currMed = TrackMainDialogData.sDoseMedUseList.get(s_currMedIndex).m_med;
                s_currHist = TrackMainDialogData.sDoseMedUseList.get(s_currMedIndex).m_hist;
                s_currMedIndex++;
            } while ((s_currMed != null) && (s_currMed.doseType < 0));
        }
        // This is the signal through exception, that there are no more meds
        catch (IndexOutOfBoundsException iobe) {
            s_currMed = null;
        }

        return s_currMed;
    }
}
