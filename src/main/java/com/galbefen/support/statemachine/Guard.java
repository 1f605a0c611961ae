package com.galbefen.support.statemachine;

/**
 * Guards are tried in registration order. The first that returns true selects its transition.
 */
public abstract class Guard {

    /**
     * Evaluate the guard function to see if the transition can occur.
     * 
     * @param currentState
     * @param e
     */
    public abstract boolean eval(State currentState, Event e);
}
