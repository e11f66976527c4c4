/*
 * Follows or unfollows an entity by sending its id to the following endpoint: a CREATE when
 * isFollowed is false, a DELETE when it is true. Success is judged by a responseCode field inside
 * the JSON response body, not by the communication's own response code, and only 200 or 201 count
 * as success. A body that cannot be built or parsed is logged and reported as failure.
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

public class ToggleFollow extends Operation {

    public String entity;
    /**
     * The state before the call; the operation sends the opposite action, so true means unfollow.
     */
    public boolean isFollowed;

    @Override
    public void notify(NotificationManager manager) {
        // No need to notify about anything
    }

    @Override
    public void execute() {
        try {
            PeldelixCommunication communication = new PeldelixCommunication("following");
            communication.setOperation(isFollowed ? PeldelixCommunication.Operation.DELETE : PeldelixCommunication.Operation.CREATE);

            JSONObject requestBody = new JSONObject();
            requestBody.put("entity", entity);

            communication.setRequestBody(requestBody.toString());
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication _communication) {
                    try {
                        JSONObject responseBody = _communication.getResponseBodyAsJSONObject();
                        // getInt throws when the body has no responseCode, which lands in the
                        // catch below as a failure.
                        int responseCode = responseBody.getInt("responseCode");
                        if(responseCode != 200 && responseCode != 201) {
                            callObserversOnFailure();
                        } else {
                            callObserversOnSuccess();
                        }
                    } catch (JSONException e) {
                        Log.e("Peldelix", e.getMessage(), e);
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication c) {
                    callObserversOnFailure();
                }
            });
            communication.run();
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
            callObserversOnFailure();
        }
    }
}
