package com.galbefen.support.statemachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class State {
    protected StateMachine sm;
    /**
     * Looked up by Event equality. Registering the same event twice keeps the last handler.
     */
    HashMap<Event, Method> eventHandlers;
    private State parent;
    private String name;

    /**
     * Constructor to bind instance of this state to the state machine.
     * 
     * @param sm - the state machine instance.
     */
    public State(StateMachine sm, String name) {
        this(sm, name, null);

    }

    /**
     * Create a state for use with the state machine. Optional parent is used so that events are
     * also passed up to the parent. This allows for a hierarchy of states.
     * 
     * @param sm
     * @param name
     * @param parentState
     */
    public State(StateMachine sm, String name, State parentState) {
        this.parent = parentState;
        this.sm = sm;
        this.name = name;
        eventHandlers = new HashMap<Event, Method>();
    }

    // Override this to do any special processing upon arrival in this state.
    public void onEntry() {
    }

    // override this to do any special processing upon leaving this state.
    public void onExit() {

    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * The handler is found with getMethod, so it must be public and take a single Event parameter.
     * Otherwise NoSuchMethodException is thrown.
     */
    protected void addEventHandler(Event eventName, String methodName)
            throws SecurityException, NoSuchMethodException {
        Class<? extends State> c = getClass();
        Class[] params = {
                Event.class
        };
        Method method = null;

        method = c.getMethod(methodName, params);
        // The states are package-private classes, so their public handlers need this to be invoked.
        method.setAccessible(true);

        eventHandlers.put(eventName, method);

    }

    /**
     * Runs this state's handler first, then walks up the parent chain. Every ancestor with a
     * handler for the event runs too. If a handler throws, the parents are not reached.
     */
    public void handleEvent(Event e)
            throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Method m = eventHandlers.get(e);
        if (m != null) {
            // InvocationTargetException wraps whatever the handler method throws.
            m.invoke(this, e);

        }
        // if we have a parent state, then...
        if (parent != null) {
            parent.handleEvent(e); // Send the event to the parent.
        }

    }

    /**
     * Returns this so transitions can be chained.
     */
    public State addTransition(Event e, Guard g, Action a, State toState) {
        sm.addTransition(this, e, g, a, toState);

        return this;
    }

    public State addTransition(Event e, Transition trans) {
        sm.addTransitionFromState(this, e, trans);
        return this;
    }

    /**
     * Queued, not run. It is processed after the current event finishes, inside
     * StateMachine.handleEvent.
     */
    protected void emitEvent(Event e) {
        sm.addEvent(e);
    }
}
