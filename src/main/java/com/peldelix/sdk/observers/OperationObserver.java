package com.peldelix.sdk.observers;

import android.os.Handler;
import android.os.Looper;

import com.peldelix.sdk.operation.OperationBase;

/**
 * Told when an operation succeeds or fails. Built with true, the callbacks run on the main thread;
 * with false, on the thread that reports the result.
 */
public abstract class OperationObserver {

    private final boolean onMainThread;

    public OperationObserver(boolean pOnMainThread) {
        onMainThread = pOnMainThread;
    }

    /**
     * Runs pCall directly, or on the main thread when this observer was built with true.
     */
    protected void dispatch(Runnable pCall) {
        if (!onMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            pCall.run();
        } else {
            new Handler(Looper.getMainLooper()).post(pCall);
        }
    }

    public void callOnSuccess(final OperationBase pOperation) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                onSuccess(pOperation);
            }
        });
    }

    public void callOnFailure(final OperationBase pOperation) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                onFailure(pOperation);
            }
        });
    }

    protected abstract void onSuccess(OperationBase pOperation);

    protected abstract void onFailure(OperationBase pOperation);
}
