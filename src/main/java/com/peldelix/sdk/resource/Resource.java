/*
 * Base for JSON-backed model objects that hold weak references to change observers and notify them
 * after each update. Subclasses fill their fields in parse, which update calls only for a non-null
 * source; a null source instead marks the object as null. Adding, removing and notifying
 * observers, and update itself, are synchronized on the instance. Observers that have been garbage
 * collected are pruned during notification.
 */
package com.peldelix.sdk.resource;

import com.peldelix.sdk.observers.ResourceChangedObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class Resource {

    /**
     * Starts true, so a resource that has never received data reports itself as null.
     */
    private boolean isNull = true;

    /**
     * Weak references, so registering an observer does not keep it alive.
     */
    private ArrayList<WeakReference<ResourceChangedObserver>> observers =
            new ArrayList<WeakReference<ResourceChangedObserver>>();

    public boolean isNull() {
        return isNull;
    }

    public synchronized void addResourceChangedObserver(ResourceChangedObserver pResourceChangedObserver) {
        observers.add(new WeakReference<ResourceChangedObserver>(pResourceChangedObserver));
    }

    public synchronized void removeResourceChangedObserver(ResourceChangedObserver pResourceChangedObserver) {
        // the list holds weak references, so match on the referenced observer
        for (int i = 0; i < observers.size(); i++) {
            if (observers.get(i).get() == pResourceChangedObserver) {
                observers.remove(i);
                i--;
            }
        }
    }

    public synchronized void removeObservers() {
        observers.clear();
    }

    /**
     * Observers are notified in both branches, so a change to null is reported too.
     */
    public synchronized void update(JSONObject pSource) throws Exception {
        if (pSource == null) {
            isNull = true;
        } else {
            // Set before parse runs, so if parse throws, the flag is already false and observers
            // are not notified.
            isNull = false;
            parse(pSource);
        }

        callOnResourceChanged();
    }

    protected synchronized void callOnResourceChanged() {
        int observersCount = observers.size();
        for (int i = 0; i < observersCount; i++) {
            final ResourceChangedObserver observer = observers.get(i).get();
            if (observer != null) {
                observer.callOnResourceChanged();
            } else {
                // Drops a collected observer and steps the index and bound back so the element
                // shifted into slot i is not skipped; e.g. with three entries and slot 0 cleared,
                // the loop revisits slot 0 with a bound of 2.
                observers.remove(i);
                i--;
                observersCount--;
            }
        }
    }

    protected abstract void parse(JSONObject pSource) throws Exception;
}
