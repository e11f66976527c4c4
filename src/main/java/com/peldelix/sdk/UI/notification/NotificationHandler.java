/*
 * Runs on the notification thread and shows queued notifications one at a time.
 * NOTIFICATION_ADDED, NOTIFICATION_HIDDEN and RETRY fall through one path: it removes the active
 * view, pulls the next from the NotificationManager and posts it to the Layer. activeNotification
 * is touched only inside handleMessage, so only on this looper.
 */
package com.peldelix.sdk.UI.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldelix.sdk.UI.Layer;

import java.lang.ref.WeakReference;

public class NotificationHandler extends Handler
{
	public final static int NOTIFICATION_ADDED  = 1;
	public final static int NOTIFICATION_HIDDEN = 2;
	private final static int RETRY = 10;

	private Notification activeNotification;
	private WeakReference<NotificationManager> weakNotificationManagerReference;

	public NotificationHandler(Looper looper, NotificationManager notificationManager)
	{
		super(looper);
		this.weakNotificationManagerReference = new WeakReference<NotificationManager>(notificationManager);
	}

	public void handleMessage(Message message)
	{
		final NotificationManager notificationManager = weakNotificationManagerReference.get();
		if(notificationManager == null) {
			return;
		}
		switch(message.what) {
			case NOTIFICATION_ADDED:
				// Something is showing or a retry is pending, so the queued one waits for that
				// hide or retry to pick it up.
				if(activeNotification != null || hasMessages(RETRY)) {
					return;
				}
			case NOTIFICATION_HIDDEN:
				if(activeNotification != null) {
					final Notification oldNotification = activeNotification;
					oldNotification.postDelayed(new Runnable()
					{

						public void run()
						{
							Layer viewGroup = (Layer)oldNotification.getParent();
							viewGroup.removeNotification(oldNotification);
						}
					}, 100);
				}
			case RETRY:
				final Layer layer = Layer.getInstance();
				if(layer == null) {
					sendEmptyMessageDelayed(RETRY, 1000);
					return;
				}
				// A null here clears activeNotification, so the next NOTIFICATION_ADDED shows at
				// once.
				activeNotification = notificationManager.getNext();
				if(activeNotification == null) {
					return;
				}
				activeNotification.setNotificationHandler(this);
				// The UI thread adds this one, even if the field has moved on by the time it runs.
				final Notification notification = activeNotification;
				layer.post(new Runnable()
				{

					public void run()
					{
						layer.addNotification(notification);
					}
				});
				break;
		}
	}
}
