package com.galbefen.medicinetracker2.dialogstates;

import com.galbefen.medicinetracker2.TrackMain;
import com.galbefen.support.statemachine.StateMachine;

/**
 * State for the track main Activity that indicates that it is idle and waiting
 * for the user to interact.
 * 
 */
class TrackMainDefaultState extends TrackMainDialogState {
	/**
	 * The constructor is a passthrough to the parent class.
	 * 
	 * @param tm
	 *            The TrackMain that this class will manage.
	 * @param sm
	 *            The StateMachine that this class is a state for.
	 * @throws SecurityException
	 *             If there is a problem finding any of the support methods.
	 * @throws NoSuchMethodException
	 *             If the specified method does not exist for this class.
	 */
	TrackMainDefaultState(TrackMain tm, StateMachine sm)
			throws SecurityException, NoSuchMethodException {
		// This state adds no handlers or entry behavior of its own. The name passed up identifies
		// the state and matches its class name, as in the other states.
		super(tm, sm, "TrackMainDefaultState");
	}
}
