/*
 * Fetches the unread notification count and stores it in unreadNotificationsCount before telling
 * observers of success. The request is made with cache preference off. A response body without a
 * usable data.unreadNotificationsCounter reports failure instead.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import org.json.JSONException;

public class GetNotificationsCount extends Operation {
    public int unreadNotificationsCount;

    @Override
    public void notify(NotificationManager manager) {
        // Nothing to notify about
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("notifications/counter");
        communication.setOperation(PeldelixCommunication.Operation.READ);
        communication.setPreferCache(false);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication _communication) {
                try {
                    // A body of {"data":{"unreadNotificationsCounter":3}} sets the field to 3;
                    // observers should read it only after success, since a failure leaves the
                    // previous value.
                    unreadNotificationsCount = _communication.getResponseBodyAsJSONObject()
                            .getJSONObject("data").getInt("unreadNotificationsCounter");
                    callObserversOnSuccess();
                } catch (JSONException e) {
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication c) {
                callObserversOnFailure();
            }
        });
        communication.run();
    }
}
