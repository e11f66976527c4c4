/*
 * Downloads an image, preferring a cached copy, and decodes it into the public bitmap field.
 * Success needs HTTP 200 and bytes that BitmapFactory can decode. Otherwise the cache entry for
 * the URL is purged and observers hear of failure.
 */
package com.peldelix.sdk.operations;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.BasicCommunication;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;

public class GetImage extends Operation {
	public Bitmap bitmap;
	public String url;
	
	@Override
	public void notify(NotificationManager notificationManager) {
	}

	@Override
	public void execute() {
		BasicCommunication communication = new BasicCommunication(url);
		communication.setPreferCache(true);
		communication.setMethod(Communication.Method.GET);
		communication.setObserver(new CommunicationObserver(false) {
			
			@Override
			protected void onFailure(Communication communication) {
				// Purging on every failure path, including undecodable data, drops the stored
				// bytes for this URL.
				Cache.getInstance().purge(url);
				callObserversOnFailure();
			}
			
			@Override
			protected void onComplete(Communication communication) {
				if(communication.getResponseCode() == 200) {
					byte[] data = communication.getResponseBody();
					// decodeByteArray returns null for data it cannot decode, and that null is
					// turned into a failure below.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if(bitmap == null) {
						onFailure(communication);
					} else {
						callObserversOnSuccess();
					}
				} else {
					onFailure(communication);
				}
			}
		});
		
		communication.run();
	}

}
