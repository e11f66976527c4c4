/*
 * Reads the signed-in user's record. It takes the USER entity from the Session singleton, READs
 * users/<guid> and stores the raw response JSON in the public user field before reporting success.
 * A missing user, a transport failure or a body that is not a JSON object reports failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthenticatedUser extends Operation {
	public JSONObject user;
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		Session session = Session.getInstance();
		
		// With no user there is nothing to read: observers are told it failed.
		if(!session.has(Session.Entity.Type.USER)) {
			callObserversOnFailure();
			return;
		}
		
		PeldelixCommunication communication = new PeldelixCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid());
		communication.setOperation(PeldelixCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				try {
					// The HTTP status is not checked, and the body is kept as a plain JSONObject
					// rather than mapped to a resource type.
					user = communication.getResponseBodyAsJSONObject();
					callObserversOnSuccess();
				} catch (JSONException e) {
					Log.e("Peldelix", e.getMessage(), e);
					callObserversOnFailure();
				}
			}
		});
		
		// This goes through communicator.submit, unlike the operations here that call run()
		// directly.
		communicator.submit(communication);
	}

}
