/*
 * Fetches any URL. A URL starting with the API prefix goes through PeldelixCommunication, which
 * gets only the remaining path. Any other URL uses BasicCommunication. Either way the cache flags,
 * request body and one shared observer are copied on before submitting. On HTTP 200 the completed
 * communication is stored before observers hear of success; otherwise they hear of failure.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class Get extends Operation {
	public String url;
	/**
	 * Both cache flags default to true and are passed unchanged to whichever communication is
	 * built.
	 */
	public boolean preferCache = true;
	public boolean useCacheRead = true;
	public String requestBody;
	/**
	 * Set only on a 200 response, so it stays null after a failure.
	 */
	public Communication communication;
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		CommunicationObserver observer = new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				if(communication.getResponseCode() == 200) {
					// The result is stored before notifying, so observers can read the response
					// from this field in their success callback.
					Get.this.communication = communication;
					callObserversOnSuccess();
				} else {
					onFailure(communication);
				}
			}
		};
		
		// Requests to the API host go through PeldelixCommunication with the host prefix stripped
		if(url.startsWith(Peldelix.API)) {
			PeldelixCommunication communication = new PeldelixCommunication(url.substring(Peldelix.API.length()));
			communication.setPreferCache(preferCache);
			communication.setUseCacheRead(useCacheRead);
			communication.setRequestBody(requestBody);
			communication.setObserver(observer);
			
			communicator.submit(communication);
		} else {
			// Other hosts use BasicCommunication.
			BasicCommunication communication = new BasicCommunication(url);
			communication.setPreferCache(preferCache);
			communication.setUseCacheRead(useCacheRead);
			communication.setRequestBody(requestBody);
			communication.setObserver(observer);
			
			communicator.submit(communication);
		}
	}
}
