/*
 * Fetches the current game's ads summary and, if it is enabled, passes it with the application
 * context to the shared AdProviderFactory. Because this is a QueueableOperation, it calls queue()
 * instead of failing when no game is set, on transport failure, or on a non-200 status. Only JSON
 * and parsing errors notify observers of failure. This class never calls callObserversOnSuccess; a
 * good response only triggers the ads setup.
 */
package com.peldelix.sdk.operations;

import android.content.Context;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.AdsSummary;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

public class GetAdsSummary extends QueueableOperation {

	@Override
	public void notify(NotificationManager notificationManager) {
		
	}

	@Override
	public void execute() {
		if(!session.has(Session.Entity.Type.GAME)) {
			// Calling queue() here means a missing game does not report failure to observers.
			queue();
			return;
		}
		
		PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/ads/summary");
		communication.setOperation(PeldelixCommunication.Operation.READ);
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				queue();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				if(communication.getResponseCode() == 200) {
					try {
						ResourceFactory<AdsSummary> adsSummaries = new ResourceFactory<AdsSummary>(AdsSummary.class, communication.getResponseBodyAsJSONObject());
						// Only the first parsed summary is used.
						AdsSummary adsSummary = adsSummaries.get(0);
						
						if(adsSummary.isEnabled()) {
							// getHandler() supplies the Android application context that
							// readAdsSummary receives.
							Context context = getHandler().getApplicationContext();
							
							AdProviderFactory.getInstance().readAdsSummary(context, adsSummary);
						}
					} catch (JSONException e) {
						Log.e(getClass().getSimpleName(), e.getMessage(), e);
						callObserversOnFailure();
					} catch (ParsingException e) {
						Log.e(getClass().getSimpleName(), e.getMessage(), e);
						callObserversOnFailure();
					}
				} else {
					queue();
				}
			}
		});
		
		communication.run();
	}

	@Override
	public String serialize() throws JSONException {
		// Nothing is written out here and deserialize reads nothing, because execute takes
		// everything it needs from the session.
		return null;
	}

	@Override
	public void deserialize(String serialized) throws JSONException {
	}

	@Override
	public int getOperationType() {
		return 5;
	}

}
