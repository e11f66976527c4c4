/*
 * Loads one user entity by guid into the public user field, preferring a cached response. The body
 * is parsed as a ResourceFactory of Entity and only its first entry is kept. Parse errors are
 * logged and reported as failure, as is a failed request.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetUser extends Operation {

    /**
     * Must be set before execute, as it is appended to the users/ path as is.
     */
    public String guid;
    public Entity user;
    @Override
    public void notify(NotificationManager manager) {
        // GetUser has nothing to notify about
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("users/" + guid);
        // Prefers a cached copy, the opposite of the setting in GetNotificationsCount.
        communication.setPreferCache(true);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication _communication) {
                try {
                    // get(0) takes the first parsed entity; observers should read user only in
                    // their success callback.
                    user = new ResourceFactory<>(Entity.class, _communication.getResponseBodyAsJSONObject()).get(0);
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
        communicator.submit(communication);
    }

}
