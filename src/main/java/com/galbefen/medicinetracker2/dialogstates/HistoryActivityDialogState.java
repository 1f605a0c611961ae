package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.HistoryActivity;
import com.galbefen.support.statemachine.State;
import com.galbefen.support.statemachine.StateMachine;

/**
 * Abstract base class for the HistoryActivity State Machine. This class holds
 * a reference to the History Activity being managed.
 * 
 */
abstract class HistoryActivityDialogState extends State {

	protected HistoryActivity m_ha;
	/**
	 * Lets a state show its dialog only once per visit. It is cleared on entry and exit, but only
	 * for overrides that call super.
	 */
	protected boolean isShown;

	public HistoryActivityDialogState(HistoryActivity ha, StateMachine sm,
			String className) {
		super(sm, className);
		this.m_ha = ha;
	}

	@Override
	public void onEntry() {
		isShown = false;
	}

	@Override
	public void onExit() {
		isShown = false;
	}
}
