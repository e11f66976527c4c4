/*
 * Authenticates the current session's user with a Facebook token. execute sends an UPDATE to
 * sessions/<session guid> carrying the token and the analytics id. The observer turns a 200 answer
 * into a stored user entity and a cached users/<guid> reply. A SESSION entity must already be
 * held, because its guid builds the URL. Callers learn the outcome only through the success or
 * failure callbacks.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authenticates a user who has logged in with Facebook. This assumes that the app has acquired
 * a valid Facebook session token and passes it along to Peldelix so that it can authenticate the
 * user.
 */
public class AuthenticateUserWithFacebook extends Operation {

    /**
     * Token
     */
    public String fbtoken;
    /**
     * Read once when the operation is constructed, so the id sent is the one the analytics
     * provider held then, not the one it holds at execute time.
     */
    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    public Runnable runnable;

    @Override
    public void notify(NotificationManager notificationManager) {

    }

    @Override
    public void execute() {
        // There is no session.has(SESSION) check here, so a session must have been created before
        // execute is called.
        PeldelixCommunication communication = new PeldelixCommunication(
                "sessions/" + session.get(Session.Entity.Type.SESSION).getGuid());

        // The UPDATE attaches the user to the existing session rather than creating a new one.
        communication.setOperation(PeldelixCommunication.Operation.UPDATE);

        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("entity", "user");
            requestBody.put("fbToken", fbtoken);
            requestBody.put("analyticsUserId", analyticsUserId);
            communication.setRequestBody(requestBody.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }

        communication.setObserver(new CommunicationObserver(false)
        {
            @Override
            public void onComplete(Communication communication)
            {
                // Only the communication's own 200 counts as success. Every other code goes to
                // failure without the body being parsed.
                if (communication.getResponseCode() == 200) {
                    try {
                        JSONObject responseBody = communication.getResponseBodyAsJSONObject()
                                .getJSONObject("data");

                        // Walks data.user.data. A missing level throws JSONException, and the
                        // operation fails before the session or cache is touched.
                        JSONObject user = communication.getResponseBodyAsJSONObject()
                                .getJSONObject("data")
                                .getJSONObject("user")
                                .getJSONObject("data");


                        // Stores the user under its guid with the SHA-1 of the Facebook token
                        // joined to the server's salt, plus the server's password field. For
                        // example, token "abc" and salt "xyz" hash the string "abcxyz".
                        session.put(
                                Session.Entity.Type.USER,
                                user.getString("guid"),
                                Utilities.sha1(fbtoken + user
                                        .getString("salt")),
                                user.getString("password"),
                                null
                        );

                        // Primes the cache so that a later users/<guid> READ that prefers the
                        // cache, as CheckUserInfo does, finds this reply.
                        Cache.getInstance().cache(
                                "users/" + responseBody.getJSONObject("user")
                                        .getJSONObject("data").getString("guid"),
                                null,
                                // Cached in the shape of the users/<guid> answer, which readers parse
                                new JSONObject().put("responseCode", 200).put("uri", "users/" + responseBody.getJSONObject("user")
                                        .getJSONObject("data").getString("guid")).put("data", responseBody).toString().getBytes()
                        );

                        // Success is reported only after both the session and the cache have been
                        // updated.
                        callObserversOnSuccess();
                    }
                    catch (JSONException e) {
                        Log.e("Peldelix", e.getMessage(), e);
                        callObserversOnFailure();
                    }
                }
                else {
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication)
            {
                callObserversOnFailure();
            }
        });

        // Runs the communication directly rather than submitting it to a communicator.
        communication.run();
    }
}
