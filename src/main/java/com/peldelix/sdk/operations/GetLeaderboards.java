/*
 * Lists the leaderboards of the current game. With no GAME entity it reports failure without a
 * request. Otherwise it READs games/<guid>/leaderboards and parses the response into a
 * ResourceFactory of Leaderboard kept in the leaderboards field, then reports success. A
 * transport, JSON or parse error reports failure.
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

import org.json.JSONException;

public class GetLeaderboards extends Operation {
	public ResourceFactory<Leaderboard> leaderboards;

	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		if(!session.has(Session.Entity.Type.GAME)) {
			callObserversOnFailure();
			return;
		}
		
		PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards");
		communication.setOperation(PeldelixCommunication.Operation.READ);
		// GetLeaderboard sends limit as an [offset, count] array, but this sends it as the single
		// number 0.
		communication.setRequestBody("{\"limit\":0}");
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				try {
					// Any completed response is parsed whatever its HTTP status; a body that is
					// not a JSON object throws JSONException and becomes a failure.
					leaderboards = new ResourceFactory<Leaderboard>(Leaderboard.class, communication.getResponseBodyAsJSONObject());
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
