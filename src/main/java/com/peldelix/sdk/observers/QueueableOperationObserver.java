package com.peldelix.sdk.observers;

import com.peldelix.sdk.operation.OperationBase;

/**
 * An OperationObserver that is also told when its operation was queued to be sent later.
 */
public abstract class QueueableOperationObserver extends OperationObserver {

    public QueueableOperationObserver(boolean pOnMainThread) {
        super(pOnMainThread);
    }

    public void callOnQueue(final OperationBase pOperation) {
        dispatch(new Runnable() {
            @Override
            public void run() {
                onQueue(pOperation);
            }
        });
    }

    protected abstract void onQueue(OperationBase pOperation);
}
