/*
 * Posts a comment as a new activity. It builds a JSON body holding the comment text, the current
 * USER entity as owner, and the target, then sends it as a CREATE to the activities endpoint.
 * Observers hear of success only on HTTP 200 and of failure in every other case.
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

public class Discuss extends Operation {
	public String comment;
	public String target;
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}
	
	@Override
	public void execute() {
		try {
			PeldelixCommunication communication = new PeldelixCommunication("activities");
			
			communication.setOperation(PeldelixCommunication.Operation.CREATE);
			
			JSONObject requestBody = new JSONObject();
			requestBody.put("text", comment);
			// The owner is read from the Session singleton at execute time, so a USER entity must
			// already be in the session.
			requestBody.put("owner", Session.getInstance().get(Session.Entity.Type.USER));
			requestBody.put("target", target);
			communication.setRequestBody(requestBody.toString());
			communication.setObserver(new CommunicationObserver(false) {
				
				@Override
				protected void onFailure(Communication communication) {
					callObserversOnFailure();
				}
				
				@Override
				protected void onComplete(Communication communication) {
					if(communication.getResponseCode() == 200) {
						callObserversOnSuccess();
					} else {
						// Non-200 responses are routed through onFailure, so both paths share one
						// failure notification.
						onFailure(communication);
					}
				}
			});
			
			// The request is started directly with run() rather than handed to communicator.
			communication.run();
		} catch (JSONException e) {
			Log.e("Peldelix", "", e);
		}
		
	}

}
