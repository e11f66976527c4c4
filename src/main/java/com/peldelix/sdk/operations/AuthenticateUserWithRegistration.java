package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user account with the provided username, email, password and repeat of the
 * provided password. After the user has been registered, the user will be authenticated on the
 * server and a new authentication session will be created.
 *
 * The result of the registration and subsequent user authentication can be obtained in the success
 * or failure callbacks provided to this operation. An error description as provided by the server
 * can be obtained from the failure response object.
 */
public class AuthenticateUserWithRegistration extends Operation {
    /**
     * The chosen username provided by the user.
     */
    public String username;

    /**
     * The email address provided by the user.
     */
    public String email;

    /**
     * The newly chosen password provided by the user.
     */
    public String password;

    /**
     * A repeat of the provided password; the registration will not proceed if this does not match
     * the primary password.
     */
    public String passwordRepeated;
    	
    public Communication communication;

    private String analyticsUserId = AnalyticsProvider.getInstance().getDistinctId();

    @Override
    public void notify(NotificationManager notificationManager) {
    }

    @Override
    public void execute() {

        // Field checks
        if (!password.equals(passwordRepeated)) {
            callObserversOnFailure();
        }
        else {
            JSONObject requestBody = new JSONObject();

            try {
                requestBody.put("username", username);
                requestBody.put("email", email);
                requestBody.put("password", password);
                requestBody.put("analyticsUserId", analyticsUserId);
            }
            catch (JSONException e) {
                // @TODO: What to do here?
            }

            PeldelixCommunication c = new PeldelixCommunication("users/basic");
            c.setOperation(PeldelixCommunication.Operation.CREATE);
            c.setRequestBody(requestBody.toString());

            c.setObserver(new CommunicationObserver(false)
            {
                @Override
                protected void onComplete(Communication communication)
                {
                    // Load response code so that we can
                    // check what kind of error occured
                    try {
                        AuthenticateUserWithRegistration.this.communication = communication;

                        int responseCode = communication.getResponseBodyAsJSONObject()
                                .getInt("responseCode");

                        // User created
                        if (responseCode == 201) {
                            AuthenticateUserWithUsernameOrEmail authOp
                                    = new AuthenticateUserWithUsernameOrEmail();

                            authOp.usernameOrEmail = email;
                            authOp.password = password;

                            authOp.setObserver(new OperationObserver(false) {
                                @Override
                                protected void onSuccess(OperationBase operationBase) {
                                    AuthenticateUserWithRegistration.this.communication =
                                        ((AuthenticateUserWithUsernameOrEmail)operationBase).communication;

                                    AuthenticateUserWithRegistration.this.callObserversOnSuccess();
                                }

                                @Override
                                protected void onFailure(OperationBase operationBase) {
                                    AuthenticateUserWithRegistration.this.callObserversOnFailure();
                                }
                            });

                            OperationHandler.getInstance().execute(authOp);
                        }

                        // User already exists
                        else if (responseCode == 412) {
                            AuthenticateUserWithRegistration.this.callObserversOnSuccess();
                        }

                        // Otherwise failure
                        else {
                            AuthenticateUserWithRegistration.this.callObserversOnFailure();
                        }
                    }
                    catch (JSONException e) {
                        Log.e("Peldelix", e.getMessage(), e);
                        AuthenticateUserWithRegistration.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication)
                {
                    AuthenticateUserWithRegistration.this.communication = communication;
                    AuthenticateUserWithRegistration.this.callObserversOnFailure();
                }
            });

            c.run();
        }
    }
}
