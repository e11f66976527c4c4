package com.peldelix.sdk.observers;

import android.os.Handler;
import android.os.Looper;

import com.peldelix.sdk.communication.Communication;

/**
 * Told when a Communication ends: onComplete when a response (or a cached answer) exists, whatever
 * its status code; onFailure when there is none. Built with true, the callbacks run on the main
 * thread; with false, on the thread that ran the communication.
 * Declares no member named session, communicator, queue, getHandler or callObserversOn*, so the
 * anonymous subclasses inside operations reach the enclosing operation's members.
 */
public abstract class CommunicationObserver {

    private final boolean onMainThread;

    public CommunicationObserver(boolean pOnMainThread) {
        onMainThread = pOnMainThread;
    }

    public void callOnComplete(final Communication pCommunication) {
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            onComplete(pCommunication);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onComplete(pCommunication);
                }
            });
        }
    }

    public void callOnFailure(final Communication pCommunication) {
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            onFailure(pCommunication);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onFailure(pCommunication);
                }
            });
        }
    }

    protected abstract void onComplete(Communication pCommunication);

    protected abstract void onFailure(Communication pCommunication);
}
