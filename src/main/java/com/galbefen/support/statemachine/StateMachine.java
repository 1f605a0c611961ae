package com.galbefen.support.statemachine;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Single-threaded event loop. Transitions are stored per source state and event.
 */
public class StateMachine {
    // Current state of the machine.
    private State currState;
    // Holding event for processing by the machine. Typically, there should only be one (or zero)
    // events in here at any one time.
    private ArrayList<Event> eventList = new ArrayList<Event>();

    // All transitions to other states, based on current state the machine is in.
    // NOTE: transitions is a state's EVENT name pointing to a list of transitions, which then have
    // guards and transitions inside of them.
    private HashMap<State, HashMap<Event, ArrayList<Transition>>> transitions = new HashMap<State, HashMap<Event, ArrayList<Transition>>>();

    /**
     * Set the initial state of the state machine
     * @param currState
     */
    public void setState(State currState) {
        this.currState = currState;
    }

    public State getCurrentState() {
        return currState;
    }

    /**
     * Drains the queue, including events queued while processing, in first-in first-out order.
     */
    public void handleEvent(Event e) {
        addEvent(e); // Manages event addition and processing.

        Event evt = getNextEvent(); // Get an event to handle.
        while (evt != null) {
            processEvent(evt);
            evt = getNextEvent(); // Are there more events to handle?
        }
    }

    /**
     * Add an event that will be processed later. An Action may generate an event by creating its
     * own new event and adding it to the machine. By deferring execution of the event, the current
     * behavior you are working on can complete what it is going to do before anything else happens.
     * Adding an event does not immediately process the event.
     * 
     * @param e
     */
    public void addEvent(Event e) {
        // If called outside handleEvent, the event waits until the next handleEvent call.
        eventList.add(e);
    }

    /**
     * Add a transition that will activate in state 'fromState' if the event 'evt' occurs and the
     * transition's guard evaluates as true.
     * 
     * @param fromState
     * @param evt
     * @param transition
     */
    public void addTransitionFromState(State fromState, Event evt, Transition transition) {
        // Transitions are kept in insertion order. Earlier ones win when several guards pass.
        ArrayList<Transition> tlist = getTransitionListOrCreate(fromState, evt);
        tlist.add(transition);
    }
    /**
     * Add a transition that will activate in state 'fromState' if the event 'evt' occurs, and the
     * guard specified evaluates as true. The action is executed as part of the transition to
     * 'toState'.
     * 
     * @param fromState
     * @param evt
     * @param guard
     * @param action
     * @param toState
     */
    void addTransition(State fromState, Event evt, Guard guard, Action action, State toState) {
        Transition transition = new Transition(guard,action,toState);
        addTransitionFromState(fromState, evt, transition);
    }

    /**
     * Creates the nested map and list on first use, so callers never get null.
     */
    private ArrayList<Transition> getTransitionListOrCreate(State state, Event evt) {
        // NOTE: transitions is a state's EVENT name pointing to a list of transitions, which then
        // have guards and transitions inside of them.
        HashMap<Event, ArrayList<Transition>> stateTransitions = transitions.get(state);
        if (stateTransitions == null) {
            stateTransitions = new HashMap<Event, ArrayList<Transition>>();
            transitions.put(state, stateTransitions);
        }
        ArrayList<Transition> tlist = stateTransitions.get(evt);
        if (tlist == null) {
            tlist = new ArrayList<Transition>();
            stateTransitions.put(evt, tlist);
        }
        return tlist;
    }

    /**
     * Without a current state, the event is dropped.
     */
    private void processEvent(Event evt) {
        Transition t = null;
        if (currState != null) {
            try {
                // State handlers run before the transition is chosen. If a handler throws, the
                // trace is printed and no transition happens.
                currState.handleEvent(evt);
                t = getTransition(evt);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            if (t != null) {
                currState = t.doTransition(currState, evt, this);
            }
        }
    }

    private Transition getTransition(Event evt) {
        Transition transition = null;
        // Only the current state's own transitions are consulted. Parents get handler calls, but
        // their transitions are never used.
        HashMap<Event, ArrayList<Transition>> stateTransitions = transitions.get(currState);
        if (stateTransitions == null) {
            transition = null;
        } else {
            ArrayList<Transition> tlist = stateTransitions.get(evt);
            if (tlist != null) {
                Iterator<Transition> iterator = tlist.iterator();
                while (iterator.hasNext()) {
                    Transition trans = iterator.next();
                    if (trans.okToTransition(currState, evt)) {
                        transition = trans;
                        break;
                    }
                }
            }
        }
        return transition;
    }

    /**
     * Get next event from the queue. Remove when returning it. Return null if no more events.
     */
    private Event getNextEvent() {
        Event evt = null;
        if (eventList.size() > 0) {
            // Removing from the front keeps events in arrival order.
            evt = eventList.remove(0);
        }
        return evt;
    }

}
