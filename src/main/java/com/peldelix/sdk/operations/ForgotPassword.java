/*
 * Requests a password reset by sending a CREATE with the email to the resetpassword endpoint.
 * Success depends on the parsed response body. A transport failure, another code or an unparsable
 * body all end in observer failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Operation {
	public String email;
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}
	
	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("resetpassword");
		communication.setOperation(PeldelixCommunication.Operation.CREATE);
		// JSONObject.quote escapes the email and wraps it in quotes, so a quote or backslash in it
		// cannot break this hand-built JSON.
		communication.setRequestBody("{\"email\":" + JSONObject.quote(email) + "}");
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				try {
					JSONObject responseBody = communication.getResponseBodyAsJSONObject();
					
					// The status comes from the body's responseCode field, not the HTTP code, and
					// only 201 counts as success.
					if(responseBody.getInt("responseCode") == 201) {
						callObserversOnSuccess();
					} else {
						callObserversOnFailure();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callObserversOnFailure();
				}
			}
		});
		
		communication.run();
	}

}
