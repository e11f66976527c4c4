/*
 * Sends a DELETE to notifications/counter and reports success to observers for a 200 or 201
 * response code; transport failures and all other codes report failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class ResetNotificationCounter extends Operation {

    @Override
    public void notify(NotificationManager manager) {
        // Nothing to notify about
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("notifications/counter");
        communication.setOperation(PeldelixCommunication.Operation.DELETE);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication _communication) {
                // Any other code, such as 404, is routed through onFailure so both failure paths
                // end in the same single observer call.
                if (_communication.getResponseCode() == 200 || _communication.getResponseCode() == 201) {
                    callObserversOnSuccess();
                } else {
                    onFailure(_communication);
                }
            }

            @Override
            protected void onFailure(Communication c) {
                callObserversOnFailure();
            }
        });
        // Invoked directly rather than submitted to communicator.
        communication.run();
    }
}
