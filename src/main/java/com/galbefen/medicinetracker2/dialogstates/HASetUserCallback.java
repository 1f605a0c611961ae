/*
 * Relays the outcome of the user-selection dialog into the history state machine. A selection
 * stores that person on the history entry being edited and sends OnOK, while a cancel, or an error
 * after a short toast, sends OnCancel.
 */
package com.galbefen.medicinetracker2.dialogstates;

import android.content.Context;
import android.widget.Toast;

import com.galbefen.medicinetracker2.Dialogs.SelectUserCallback;
import com.galbefen.support.statemachine.StateMachine;

import java.util.List;

/**
 * Callback to allow the "select user" dialog to send a message to the History
 * Activity state machine.
 * 
 */
class HASetUserCallback implements SelectUserCallback {
	private StateMachine m_sm;
	private Context m_ctx;

	public HASetUserCallback(Context ctx, StateMachine sm) {
		m_sm = sm;
		m_ctx = ctx;
	}

	@Override
	public void onSelectUserOK(List<String> selectedPersonNames) {
		// Only the first selected name is used.
		HistoryDialogData.setPerson(selectedPersonNames.get(0));
		m_sm.handleEvent(HistoryDialogData.OnOK);
	}

	@Override
	public void onSelectUserCancel() {
		m_sm.handleEvent(HistoryDialogData.OnCancel);
	}

	@Override
	public void onSelectUserError(String errorString) {
		Toast.makeText(m_ctx, errorString, Toast.LENGTH_SHORT).show();
		m_sm.handleEvent(HistoryDialogData.OnCancel);
	}
}
