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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the recent activities of the current game in a specific range
 */
public class GetDiscussions extends Operation {
	private boolean newer;
	private String anchorID;
	/**
	 * No default. The value always comes from the constructor.
	 */
	private int count;
	public ResourceFactory<Entity> activities;

	/**
	 * Initializes a GetDiscussions operation. anchorID is used to determine which
	 * range to fetch. If newer is true, we fetch stuff after anchorID.  If it is
	 * false, we fetch stuff before anchorID. If anchorID is null, the latest
	 * activities of the game are fetched.
	 */
	public GetDiscussions(String anchorID, boolean newer, int count) {
		this.anchorID = anchorID;
		this.newer = newer;
		this.count = count;
	}
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		// The session's game entity is concatenated into the path as it stands.
		String endpoint = "games/"
				+ session.get(Session.Entity.Type.GAME) + "/activities/recent";
		
		PeldelixCommunication communication = new PeldelixCommunication(endpoint);
		communication.setOperation(PeldelixCommunication.Operation.READ);
		
		try {
			JSONObject requestBody = new JSONObject();
			// With no anchor, limit is an [offset, count] array starting at 0. For example, count
			// 10 sends "limit":[0,10]. With an anchor, a plain count key is used instead.
			if(anchorID == null) {
				JSONArray limit = new JSONArray();
				limit.put(0);
				limit.put(count);
				requestBody.put("limit", limit);
			} else {
				requestBody.put(newer ? "afterID" : "beforeID", anchorID);
				requestBody.put("count", count);
			}
			communication.setRequestBody(requestBody.toString());
		} catch (JSONException e) {
			// JSON errors are rethrown unchecked, so execute throws rather than sending a request
			// without a body.
			throw new RuntimeException(e);
		}
		
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				// The parsed list keeps the server's order. Either parse exception is reported as
				// a failure.
				try {
					JSONObject jActivities = communication.getResponseBodyAsJSONObject();
					activities = new ResourceFactory<Entity>(Entity.class, jActivities);
					callObserversOnSuccess();
				} catch (JSONException e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
					callObserversOnFailure();
				} catch (ParsingException e) {
					Log.e(getClass().getSimpleName(), e.getMessage(), e);
					callObserversOnFailure();
				}
			}
		});
		
		communication.run();
	}

}
