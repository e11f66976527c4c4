package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.operation.Operation;

/**
 * Operation with no notification; notify defaults to true and is changed through setNotify.
 */
public class GetSaves extends Operation {
    public boolean notify = true;
    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    @Override
    public void notify(NotificationManager manager) {
        // Nothing to notify about.
    }

    @Override
    public void execute() {

    }
}
