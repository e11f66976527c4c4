/*
 * Reads a page of notifications and parses it into the public notifications field for observers.
 * The request body takes one of two shapes: with no anchor it asks for a range starting at offset
 * 0, and with an anchor it asks for up to count items after or before that id, chosen by newer.
 * The response is parsed into a ResourceFactory of Notification. Observers get success only when
 * parsing succeeds; a parse error or a failed request reports failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Notification;
import com.peldelix.sdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotifications extends Operation {

    private String anchorID;
    private boolean newer;
    private int count;
    public ResourceFactory<Notification> notifications;

    public GetNotifications(String anchorID, boolean newer, int count) {
        this.anchorID = anchorID;
        this.newer = newer;
        this.count = count;
    }

    @Override
    public void notify(NotificationManager manager) {
        // Nothing to notify about
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("notifications");
        communication.setOperation(PeldelixCommunication.Operation.READ);
        try {
            JSONObject data = new JSONObject();

            if (anchorID == null) { // no anchor: request a range of `count` results starting at 0
                JSONArray limit = new JSONArray();
                limit.put(0);
                limit.put(count);
                data.put("limit", limit);
            } else {
                // With anchor "n7", newer true and count 20 the body is
                // {"afterID":"n7","count":20}; with newer false the key becomes beforeID instead.
                data.put(newer ? "afterID" : "beforeID", anchorID);
                data.put("count", count);
            }
            communication.setRequestBody(data.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e); // Should never occur
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication _communication) {
                try {
                    // Set before observers are told of success, so they can read it from their
                    // success callback; a failure leaves the field unchanged.
                    notifications = new ResourceFactory<>(Notification.class, _communication.getResponseBodyAsJSONObject());
                    callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    callObserversOnFailure();
                } catch (ParsingException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage(), e);
                    callObserversOnFailure();
                }
            }
            @Override
            protected void onFailure(Communication c) {
                callObserversOnFailure();
            }
        });
        // Invoked directly rather than submitted to communicator as GetUser does.
        communication.run();
    }
}
