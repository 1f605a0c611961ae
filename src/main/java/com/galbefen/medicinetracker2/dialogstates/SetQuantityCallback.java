package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.Dialogs.GetQuantityDialogCallback;
import com.galbefen.medicinetracker2.dbtypes.HistoryEntry;
import com.galbefen.support.statemachine.StateMachine;

/**
 * Callback object for the get quantity dialog.
 * 
 */
class SetQuantityCallback implements GetQuantityDialogCallback {

	StateMachine m_sm;
	HistoryEntry m_hist;

	public SetQuantityCallback(StateMachine sm, HistoryEntry hist) {
		m_sm = sm;
		this.m_hist = hist;
	}

	@Override
	public void onGetQuantityOK(float quantity) {
		// This writes into the HistoryEntry passed to the constructor, so the holder of that entry
		// sees the new quantity.
		m_hist.quantity = quantity;
		// It sends TrackMainDialogData events, so the given machine must have transitions keyed by
		// them.
		m_sm.handleEvent(TrackMainDialogData.OnOK);
	}

	@Override
	public void onGetQuantityCancel() {
		m_sm.handleEvent(TrackMainDialogData.OnCancel);
	}

	/**
	 * The dialog has closed on error, so the flow ends as on a cancel.
	 */
	@Override
	public void onGetQuantityError(String errorString) {
		m_sm.handleEvent(TrackMainDialogData.OnCancel);
	}
}
