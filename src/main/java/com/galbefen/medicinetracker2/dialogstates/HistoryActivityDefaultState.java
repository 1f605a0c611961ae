package com.galbefen.medicinetracker2.dialogstates;

import android.util.Log;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.support.statemachine.StateMachine;

/**
 * The state that the machine defaults to when the history activity is not
 * interacting with the user.
 * 
 */
class HistoryActivityDefaultState extends HistoryActivityDialogState {
	HistoryActivityDefaultState(HistoryActivity ha, StateMachine sm)
			throws SecurityException, NoSuchMethodException {
		super(ha, sm, "HistoryActivityDefaultState");
	}

	@Override
	public void onEntry() {
		Log.i("HistoryActivityDefaultState", "OnEntry");
		// The flag is cleared after the refresh, so the view reloads only once for each completed
		// edit.
		if (HistoryDialogData.s_editComplete) {
			m_ha.updateView();
			HistoryDialogData.s_editComplete = false;
		}
	}
}
