package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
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

/**
 * Loads the current user's account and profile information from the server.
 *
 * The result of this request can be obtained from the public members of this operation.
 */
public class CheckUserInfo extends Operation {
    /**
     * This will be set to the loaded user info, if successful
     */
    public Entity user;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        // We need to have a user loaded otherwise we report a failure
        Session session = Session.getInstance();

        if (session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication(
                    "users/" + session.get(Session.Entity.Type.USER).getGuid()
            );

            communication.setOperation(PeldelixCommunication.Operation.READ);
            communication.setPreferCache(true);

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        user = (new ResourceFactory<Entity>(Entity.class,
                                communication.getResponseBodyAsJSONObject()))
                                .get(0);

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
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });

            communicator.submit(communication);
        } else {
            callObserversOnFailure();
        }
    }
}
