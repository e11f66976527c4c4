package com.peldelix.sdk.observers;

import android.os.Handler;
import android.os.Looper;

/**
 * Told when a Resource it watches changes. Built with true, onResourceChanged runs on the main
 * thread; with false, on the thread that changed the resource.
 */
public abstract class ResourceChangedObserver {

    private final boolean onMainThread;

    public ResourceChangedObserver(boolean pOnMainThread) {
        onMainThread = pOnMainThread;
    }

    public void callOnResourceChanged() {
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            onResourceChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onResourceChanged();
                }
            });
        }
    }

    protected abstract void onResourceChanged();
}
