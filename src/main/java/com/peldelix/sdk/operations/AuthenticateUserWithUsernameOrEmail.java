/*
 * Logs a user in with a password through two chained requests. A READ to usersalt fetches the
 * account's salt. Its observer then sends an UPDATE to sessions/<session guid> signed with the
 * SHA-1 of the password followed by the salt. isEmail and salt are fields so that the nested
 * observer can reuse them after the first reply. A 200 on the second request stores the user in
 * the session and caches a users/<guid> reply.
 */
package com.peldelix.sdk.operations;

import android.util.Patterns;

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
 * Authenticates a user by supplying the username or the email address and password. If the provided
 * credentials were correct, the user will be authenticated and the success callbacks will be invoked.
 */
public class AuthenticateUserWithUsernameOrEmail extends Operation {

    /**
     * The username or email as provided by the user.
     */
    public String usernameOrEmail;

    /**
     * The password as provided by the user.
     */
    public String password;

    /**
     * Set to the salt reply when it answers 401 or 412, and to the session reply whenever that
     * request completes; transport failures leave it unchanged. AuthenticateUserWithRegistration
     * reads it after a successful login.
     */
    public Communication communication;

    /**
     * Captured when the operation is constructed, not when execute runs.
     */
    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    /**
     * Decides the key used in both the salt query and the login body, so both requests name the
     * account the same way.
     */
    private boolean isEmail = false;

    /**
     * Kept between the two requests, because the same salt is hashed with the password both for
     * the signature and for the stored credential.
     */
    private String salt;

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {
        isEmail = Patterns.EMAIL_ADDRESS.matcher(usernameOrEmail).matches();

        // Request the salt needed for the password hash
        PeldelixCommunication saltCommunication = new PeldelixCommunication("usersalt");
        saltCommunication.setOperation(PeldelixCommunication.Operation.READ);
        // JSONObject.quote escapes the value, so a name containing a quote still gives valid JSON,
        // for example {"username":"a\"b"}.
        saltCommunication.setRequestBody(isEmail ? "{\"email\":" + JSONObject.quote(usernameOrEmail) + "}" :
                "{\"username\":" + JSONObject.quote(usernameOrEmail) + "}");
        
        saltCommunication.setObserver(new CommunicationObserver(false)
        {
            @Override
            protected void onComplete(Communication communication)
            {
                try {
                    // The status comes from the body's responseCode field, not the transport code,
                    // so the reply must carry that field.
                    if (communication.getResponseBodyAsJSONObject()
                            .getInt("responseCode") == 200) {
                        salt = communication.getResponseBodyAsJSONObject()
                                .getJSONObject("data")
                                .getString("salt");
    
                        // Built only after the salt has arrived, because the signature depends on
                        // it. A SESSION entity must already be held.
                        PeldelixCommunication sessionCommunication = new PeldelixCommunication(
                                "sessions/" + session.get(Session.Entity.Type.SESSION).getGuid());
    
                        sessionCommunication.setOperation(PeldelixCommunication.Operation.UPDATE);

                        JSONObject requestBody = new JSONObject();


                        requestBody.put("entity", "user");

                        requestBody.put(isEmail ? "email" : "username", usernameOrEmail);

                        // Hashes the password followed by the salt; "pw" with salt "s1" hashes
                        // "pws1". The hash is then passed through session.signString.
                        requestBody.put(
                                "signature",
                                session.signString(Utilities.sha1(password + salt))
                        );

                        requestBody.put("analyticsUserId", analyticsUserId);

                        sessionCommunication.setRequestBody(requestBody.toString());

                        sessionCommunication.setObserver(new CommunicationObserver(false) {
                            @Override
                            protected void onComplete(Communication communication) {
                                try {
                                    AuthenticateUserWithUsernameOrEmail.this.communication = communication;

                                    if (communication.getResponseBodyAsJSONObject()
                                            .getInt("responseCode") == 200) {
                                        JSONObject responseBody = communication.getResponseBodyAsJSONObject()
                                                .getJSONObject("data");

                                        // The unsigned hash, the same value that was signed above,
                                        // is stored as the user's credential.
                                        session.put(
                                                Session.Entity.Type.USER,
                                                responseBody.getJSONObject("user")
                                                        .getJSONObject("data")
                                                        .getString("guid"),
                                                Utilities.sha1(password + salt)
                                        );

                                        // Caches the reply in the users/<guid> shape so that later
                                        // cache-preferring reads of that user can use it.
                                        Cache.getInstance().cache(
                                                "users/" + responseBody.getJSONObject("user")
                                                        .getJSONObject("data").getString("guid"),
                                                null,
                                                // Cached in the shape of the users/<guid> answer, which readers parse
                                                new JSONObject().put("responseCode", 200).put("uri", "users/" + responseBody.getJSONObject("user")
                                                        .getJSONObject("data").getString("guid")).put("data", responseBody).toString().getBytes()
                                        );

                                        callObserversOnSuccess();
                                    }
                                    else if (communication.getResponseBodyAsJSONObject()
                                            .getInt("responseCode") == 401) {
                                        // A 401 here also calls the success observers. The reply
                                        // stays in the communication field, so its responseCode
                                        // can be checked there.
                                        callObserversOnSuccess();
                                    } else {
                                        callObserversOnFailure();
                                    }
                                } catch (JSONException e) {
                                    Log.e("Peldelix", e.getMessage(), e);
                                    callObserversOnFailure();
                                }
                            }

                            @Override
                            protected void onFailure(Communication communication) {
                                callObserversOnFailure();
                            }
                        });

                        // Runs inside the salt observer, so the session request starts only after
                        // the salt reply has completed.
                        sessionCommunication.run();
                    }
                    else if (communication.getResponseBodyAsJSONObject()
                            .getInt("responseCode") == 401 ||
                            communication.getResponseBodyAsJSONObject()
                                    .getInt("responseCode") == 412) {
                        // In this case, the user has
                        // entered bad credentials or doesn't exist yet
                        AuthenticateUserWithUsernameOrEmail.this.communication = communication;
                        // Observers see success for both codes and can tell them apart by the
                        // stored communication's responseCode.
                        callObserversOnSuccess();
                    } else {
                        // Any other responseCode from the salt request is reported as a failure.
                        callObserversOnFailure();
                    }

                } catch (JSONException e) {
                    // Reached when the reply lacks responseCode, data or salt, or when building
                    // the login body fails.
                    Log.e("Peldelix", e.getMessage(), e);
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication communication)
            {
                // A transport failure of the salt request ends the operation without setting the
                // communication field.
                callObserversOnFailure();
            }
        });

        saltCommunication.run();
    }
}
