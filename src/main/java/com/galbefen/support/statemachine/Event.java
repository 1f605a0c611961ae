package com.galbefen.support.statemachine;

/**
 * A named event for the state machine. Two events with the same name are equal, so an event made
 * by one dialog data class matches the transitions keyed by another's event of that name.
 */
public class Event {
    private String name;

    public Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Event) && name.equals(((Event) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
