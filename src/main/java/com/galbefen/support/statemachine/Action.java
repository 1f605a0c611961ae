package com.galbefen.support.statemachine;

/**
 * Runs during a transition, after the old state's onExit and before the new state's onEntry.
 */
public abstract class Action {
    /**
     * Do the action now, based on the state prior to the action call. After this, state will change
     * to 'to' state, etc.
     * 
     * @param currentState
     * @param e
     */
    public abstract void exec(State currentState, Event e);
}
