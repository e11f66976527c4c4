/*
 * Holds one CopyOnWriteArrayList of observers per Event.Type, created for every type up front so
 * lookups never return null. fireEvent always passes a null payload.
 */
package com.peldelix.sdk.events;

import com.peldelix.sdk.observers.EventObserver;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. Observers of a type are told in the order they were added.
 */
public class Bus {

    private static Bus singleton;

    public static synchronized Bus getInstance() {
        if (singleton == null) {
            singleton = new Bus();
        }
        return singleton;
    }

    private final EnumMap<Event.Type, List<EventObserver>> observers = new EnumMap<Event.Type, List<EventObserver>>(Event.Type.class);

    private Bus() {
        for (Event.Type type : Event.Type.values()) {
            observers.put(type, new CopyOnWriteArrayList<EventObserver>());
        }
    }

    /**
     * There is no removal, and an observer added twice is called twice.
     */
    public void addObserverFor(Event.Type[] pTypes, EventObserver pObserver) {
        for (Event.Type type : pTypes) {
            observers.get(type).add(pObserver);
        }
    }

    public void fireEvent(Event.Type pType) {
        // Iterates a snapshot, so observers added during a fire miss it.
        for (EventObserver observer : observers.get(pType)) {
            observer.callOnReceive(pType, null);
        }
    }
}
