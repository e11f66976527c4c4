package com.peldelix.sdk.operation;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.observers.OperationObserver;

import java.util.concurrent.ExecutorService;

/**
 * Base of every operation. The OperationHandler sets session, communicator and the handler before
 * notify and execute run.
 */
public abstract class OperationBase {

    protected Session session;
    protected ExecutorService communicator;
    private OperationHandler handler;
    private volatile OperationObserver observer;
    volatile boolean notifies = true;

    void attach(OperationHandler pHandler, Session pSession, ExecutorService pCommunicator) {
        handler = pHandler;
        session = pSession;
        communicator = pCommunicator;
    }

    public void setObserver(OperationObserver pObserver) {
        observer = pObserver;
    }

    OperationObserver getObserver() {
        return observer;
    }

    protected OperationHandler getHandler() {
        return handler;
    }

    /**
     * Tells the observer, if any, that this operation succeeded. Safe from any thread.
     */
    protected void callObserversOnSuccess() {
        OperationObserver o = observer;
        if (o != null) {
            o.callOnSuccess(this);
        }
    }

    /**
     * Tells the observer, if any, that this operation failed. Safe from any thread.
     */
    protected void callObserversOnFailure() {
        OperationObserver o = observer;
        if (o != null) {
            o.callOnFailure(this);
        }
    }

    public abstract void execute();

    /**
     * Shows what this operation will do; runs before execute when notifying is on.
     */
    public abstract void notify(NotificationManager pNotificationManager);
}
