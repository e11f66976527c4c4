/*
 * Likes or unlikes an activity at activities/<id>/likes: DELETE when liked is true, CREATE when it
 * is false. A 200 or 201 response code reports success; any other code goes through onFailure, so
 * observers see one failure call either way.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class ToggleLike extends Operation {

    /**
     * The state before the call; true sends the removal.
     */
    public boolean liked;
    public String id;

    @Override
    public void notify(NotificationManager manager) {
        // This operation has nothing to notify about.
    }

    @Override
    public void execute() {
        // id is appended as is, so with id "a9" the path is activities/a9/likes.
        PeldelixCommunication communication = new PeldelixCommunication("activities/" + id + "/likes");
        communication.setOperation(liked ? PeldelixCommunication.Operation.DELETE : PeldelixCommunication.Operation.CREATE);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication _communication) {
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
