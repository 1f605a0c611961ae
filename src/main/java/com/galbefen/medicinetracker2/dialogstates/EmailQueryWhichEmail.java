/*
 * On entry it shows the activity's address-selection dialog. This class registers no handlers and
 * emits no events, so leaving this state depends on how that dialog is handled.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.app.Dialog;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.support.statemachine.StateMachine;

class EmailQueryWhichEmail extends HistoryActivityDialogState {

    public EmailQueryWhichEmail(HistoryActivity ha, StateMachine sm)
        throws SecurityException, NoSuchMethodException {
        super(ha, sm, "EmailQueryWhichEmail");
    }

    @Override
    public void onEntry() {
        Dialog d = m_ha.createSelectEmailAddressDialog();
        d.show();        
    } // end onEntry

} // end class EmailQueryWhichEmail
