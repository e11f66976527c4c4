package com.peldelix.sdk.observers;

import android.os.Handler;
import android.os.Looper;

import com.peldelix.sdk.events.Event;

/**
 * Told when the Bus fires an event it was registered for. Built with true, onReceive runs on the
 * main thread; with false, on the thread that fired the event.
 */
public abstract class EventObserver {

    private final boolean onMainThread;

    public EventObserver(boolean pOnMainThread) {
        onMainThread = pOnMainThread;
    }

    public void callOnReceive(final Event.Type pType, final Object pPayload) {
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            onReceive(pType, pPayload);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onReceive(pType, pPayload);
                }
            });
        }
    }

    public abstract void onReceive(Event.Type pType, Object pPayload);
}
