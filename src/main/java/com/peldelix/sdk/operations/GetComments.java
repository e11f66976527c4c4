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
import org.json.JSONObject;

/**
 * Fetches activities on a particular target in a specific range
 */
public class GetComments extends Operation {
	private String targetID;
	private boolean newer;
	private String anchorID;
	/**
	 * Page size is fixed at 5. No constructor sets it.
	 */
	private int count = 5;
	public ResourceFactory<Entity> activities;
	public Communication communication;

	/**
	 * Initializes a GetComments operation. anchorID is used to determine which
	 * range to fetch. If newer is true, we fetch stuff after anchorID.  If it is
	 * false, we fetch stuff before anchorID. If anchorID is null, the latest
	 * activities for the target are fetched.
	 */
	public GetComments(String targetID, String anchorID, boolean newer) {
		this.targetID = targetID;
		this.newer = newer;
		this.anchorID = anchorID;
	}
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication("activities");
		communication.setOperation(PeldelixCommunication.Operation.READ);
		
		try {
			JSONObject requestBody = new JSONObject();
			// With no anchor, the body holds limit 5 and target. With an anchor it holds afterID
			// or beforeID, count 5 and target.
			if(anchorID == null) {
				requestBody.put("limit", count);
			} else {
				// When newer is true the key is afterID, otherwise beforeID.
				requestBody.put(newer ? "afterID" : "beforeID", anchorID);
				requestBody.put("count", count);
			}
			requestBody.put("target", targetID);
			communication.setRequestBody(requestBody.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				// A non-200 status is routed through onFailure.
				if(communication.getResponseCode() == 200) {
					try {
						JSONObject jActivities = communication.getResponseBodyAsJSONObject();
						activities = new ResourceFactory<Entity>(Entity.class, jActivities);
						// The parsed list is reversed, so callers get it in the opposite order to
						// the server's.
						activities.reverse();
						callObserversOnSuccess();
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(), e.getMessage(), e);
						callObserversOnFailure();
					} catch (ParsingException e) {
						Log.e(getClass().getSimpleName(), e.getMessage(), e);
						callObserversOnFailure();
					}
				} else {
					onFailure(communication);
				}
			}
		});
		
		communication.run();
	}

}
