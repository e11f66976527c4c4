/*
 * Warms the cache for a URL. If the shared Cache has no entry for it, a plain request with cache
 * reads disabled is submitted. If an entry exists, nothing is sent.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.operation.Operation;

public class EnsureCache extends Operation {
	public String url;
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		Cache cache = Cache.getInstance();
			
		if(!cache.has(url, null)) {
			Communication communication = new BasicCommunication(url);
			communication.setUseCacheRead(false);
			
			communicator.submit(communication);
		}
	}
}
