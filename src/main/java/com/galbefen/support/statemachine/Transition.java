package com.galbefen.support.statemachine;

public class Transition {
    private Guard guard;
    private Action action;
    private State nextState;

    public Transition(Guard g, Action a, State toState) {
        guard = g;
        action = a;
        nextState = toState;
    }

    boolean okToTransition(State currState, Event evt) {
        // A null guard always allows the transition.
        return ((guard == null) ? true : guard.eval(currState, evt));
    }

    /**
     * Set the current state to the next state specified. Called after the guard is satisfied.
     * 
     * @param machine
     */
    State doTransition(State currState, Event e, StateMachine machine) {
        State rv = currState;
        boolean doChangeStates = changingStates(currState);
    
        if (doChangeStates) {
            currState.onExit();
            rv = nextState;
        }
        // Even if we don't change states, we can still
        // execute the action for this transition.
        if (action != null) {
            action.exec(currState, e);
        }
        if (doChangeStates) {
            nextState.onEntry();
        }
        return rv;
    }

    public boolean changingStates(State currState) {
        
        // Compares identity, not names.
        return (nextState != null) && (currState != nextState);
    }
}
