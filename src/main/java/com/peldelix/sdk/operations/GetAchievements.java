/*
 * Loads the current game's achievements. With no GAME entity in the session it reports failure
 * without sending anything. Otherwise it READs games/<guid>/achievements and parses the body into
 * a ResourceFactory of Achievement kept in the achievements field. A transport failure, a body
 * that is not a JSON object or a ParsingException reports failure.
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
import com.peldelix.sdk.resources.Achievement;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetAchievements extends Operation {
	public ResourceFactory<Achievement> achievements;
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		// The guard is needed because the URL below reads the game's guid.
		if(!session.has(Session.Entity.Type.GAME)) {
			callObserversOnFailure();
			return;
		}
		
		PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/achievements");
		communication.setOperation(PeldelixCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				try {
					// The HTTP status is not checked here; whether a response counts as success
					// depends only on whether its body parses.
					achievements = new ResourceFactory<Achievement>(Achievement.class, communication.getResponseBodyAsJSONObject());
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
