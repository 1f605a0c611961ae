package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.Dialogs.SelectUserCallback;
import com.galbefen.support.statemachine.StateMachine;

import java.util.List;

/**
 * Callback function that updates the state machine for TrackMain so that it can
 * advance past the state to update the user name for new doses. (if multiple
 * exists).
 * 
 */
class TMSetDoseUserCallback implements SelectUserCallback {

	private StateMachine m_sm;

	public TMSetDoseUserCallback(StateMachine sm) {
		m_sm = sm;
	}

	@Override
	public void onSelectUserOK(List<String> selectedPersonNames) {
		// Only the first selected name is used, so the list must hold at least one entry.
		TrackMainDialogData.setDosePerson(selectedPersonNames.get(0));
		m_sm.handleEvent(TrackMainDialogData.OnOK);
	}

	@Override
	public void onSelectUserCancel() {
		m_sm.handleEvent(TrackMainDialogData.OnCancel);
	}

	/**
	 * No event is sent on error, so the state machine stays in the user-selection state.
	 */
	@Override
	public void onSelectUserError(String errorString) {
	}
}
