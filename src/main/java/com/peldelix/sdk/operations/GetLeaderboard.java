/*
 * Loads one slice of a single leaderboard of the current game. With no game in the session it
 * reports failure without a request. Otherwise it READs games/<guid>/leaderboards/<suffix> with a
 * limit of [offset, count]. The first parsed Leaderboard is kept in the leaderboard field before
 * success is reported. Transport, JSON and parse errors report failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Leaderboard;
import com.peldelix.sdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLeaderboard extends Operation {
	public Leaderboard leaderboard;
	/**
	 * The suffix is appended as-is to the leaderboards path; a null suffix becomes the text null
	 * in the URL.
	 */
	public String suffix;
	/**
	 * offset and count are sent as the two-element limit array; with the defaults the body is
	 * {"limit":[0,25]}, and offset 25 gives {"limit":[25,25]}.
	 */
	public int offset = 0;
	public int count = 25;

	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		if(!session.has(Session.Entity.Type.GAME)) {
			callObserversOnFailure();
			return;
		}
		
		PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards/" + suffix);
		communication.setOperation(PeldelixCommunication.Operation.READ);
		
		try {
			JSONObject requestBody = new JSONObject();
			
			JSONArray limit = new JSONArray();
			limit.put(offset);
			limit.put(count);
			requestBody.put("limit", limit);
			
			communication.setRequestBody(requestBody.toString());
		} catch (JSONException e) {
			// The checked JSONException is rethrown unchecked rather than reported to observers.
			throw new RuntimeException(e);
		}
		
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				try {
					ResourceFactory<Leaderboard> leaderboards = new ResourceFactory<Leaderboard>(Leaderboard.class, communication.getResponseBodyAsJSONObject());
					
					// Only the first leaderboard in the parsed response is kept, and the HTTP
					// status is not checked.
					GetLeaderboard.this.leaderboard = leaderboards.get(0);
					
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
