/*
 * Dose-adding step that asks how much of the current medicine was taken. On the first
 * OnFocusChange after entry, it looks up the dose type of s_currMed. It then opens a quantity
 * dialog labelled with the medicine's name, default quantity and dose-type name. A
 * SetQuantityCallback bound to the state machine and s_currHist receives the answer.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;
import android.util.Log;

import com.galbefen.medicinetracker2.Dialogs.GetQuantityDialog;
import com.galbefen.medicinetracker2.MedTrackerApp;
import com.galbefen.medicinetracker2.R;
import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.medicinetracker2.dbtypes.DoseType;
import com.galbefen.support.statemachine.Event;
import com.galbefen.support.statemachine.StateMachine;

class AddDoseQuantity extends TrackMainDialogState {
    private boolean m_dialogIsUp;
    public AddDoseQuantity(TrackMain tm, StateMachine sm) throws SecurityException, NoSuchMethodException {
        super(tm, sm, "AddDoseQuantity");
        addEventHandler(TrackMainDialogData.OnFocusChange, "doFocusChangeOperation");
    }
    public void onEntry() {
        Log.i("AddDoseQuantity", "OnEntry");
        m_dialogIsUp = false;
    }
    public void doFocusChangeOperation(Event e) {
        Log.i("AddDoseQuantity", "doFocusChangeOp");
        if (!m_dialogIsUp) {
            m_dialogIsUp = true;
            String title = m_tm.getString(R.string.setDoseAmount);
            DoseType dt = DoseType.getDoseType(MedTrackerApp.s_dbHelper, s_currMed.doseType);
            Dialog d = new GetQuantityDialog(m_tm, title, new SetQuantityCallback(sm, s_currHist),
                    s_currMed.name, s_currMed.defaultQuantity, dt.name);
            d.show();
        }
    }
    /**
     * Clears the flag without leaving and re-entering the state, so the next OnFocusChange opens
     * the quantity dialog again.
     */
    void setDialogDown() {
        m_dialogIsUp = false;
    }
}
