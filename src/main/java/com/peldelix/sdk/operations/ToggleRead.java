/*
 * Marks a notification as read by sending an UPDATE to notifications/<id>/basic with the body
 * {"status":1}. Response codes 200 and 201 report success, while other codes and failed requests
 * report failure. A body that cannot be built is logged and reported as failure without sending
 * anything.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleRead extends Operation {

    public String id;
    public String status;

    @Override
    public void notify(NotificationManager manager) {
        // Nothing to notify about
    }

    @Override
    public void execute() {
        // With id "n5" the path is notifications/n5/basic.
        final PeldelixCommunication communication = new PeldelixCommunication("notifications/" + id + "/basic");
        communication.setOperation(PeldelixCommunication.Operation.UPDATE);

        JSONObject data = new JSONObject();
        try {
            data.put("status", 1);
            communication.setRequestBody(data.toString());

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication _communication) {
                    // Other codes are routed through onFailure so both failure paths end in one
                    // observer call.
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
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
            callObserversOnFailure();
        }
    }
}
