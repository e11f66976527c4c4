/*
 * Ends the current session by sending a DELETE to the sessions path built from the stored SESSION
 * entity. The local session is cleared when the request completes and also when it fails.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class DeleteSession extends Operation {
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		PeldelixCommunication communication = new PeldelixCommunication(
				"sessions/" + session.get(Session.Entity.Type.SESSION));
		communication.setOperation(PeldelixCommunication.Operation.DELETE);
		communication.setObserver(new CommunicationObserver(false) {

			@Override
			protected void onComplete(Communication communication) {
				session.clear();
			}
			
			@Override
			protected void onFailure(Communication communication) {
				// Clearing here as well means a failed delete still leaves no local session
				// behind.
				session.clear();
			}
		});
		communicator.submit(communication);
	}
}
