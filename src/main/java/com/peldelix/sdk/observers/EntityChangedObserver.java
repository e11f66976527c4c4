package com.peldelix.sdk.observers;

import android.os.Handler;
import android.os.Looper;

import com.peldelix.sdk.Session;

/**
 * Told when an entity of the Session changes. Built with true, onEntityChanged runs on the main
 * thread; with false, on the thread that changed the entity.
 */
public abstract class EntityChangedObserver {

    private final boolean onMainThread;

    public EntityChangedObserver(boolean pOnMainThread) {
        onMainThread = pOnMainThread;
    }

    public void callOnEntityChanged(final Session.Entity.Type pType, final Session.Entity pOldValue, final Session.Entity pNewValue) {
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            onEntityChanged(pType, pOldValue, pNewValue);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onEntityChanged(pType, pOldValue, pNewValue);
                }
            });
        }
    }

    protected abstract void onEntityChanged(Session.Entity.Type pType, Session.Entity pOldValue, Session.Entity pNewValue);
}
