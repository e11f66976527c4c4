/*
 * Keeps a process-wide FIFO of notifications waiting to be shown and owns the thread that shows
 * them. add appends under a lock and wakes the NotificationHandler, which calls getNext from its
 * own thread to take the head.
 */
package com.peldelix.sdk.UI.notification;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

public class NotificationManager extends Handler
{
	private static NotificationManager singleton;

	private NotificationHandler notificationHandler;
	private ArrayList<Notification> notifications;

	public static synchronized NotificationManager getInstance() {
		if(singleton == null) {
			singleton = new NotificationManager();
		}
		return singleton;
	}

	private NotificationManager() {
		// The main looper, because the first caller's thread may have none.
		super(Looper.getMainLooper());
		this.notifications = new ArrayList<Notification>();
		// This dedicated thread's looper runs the NotificationHandler, and it is started before
		// getLooper so that a looper exists.
		HandlerThread handlerThread = new HandlerThread("Peldelix Notification Thread");
		handlerThread.start();
		this.notificationHandler = new NotificationHandler(handlerThread.getLooper(), this);
	}

	public void add(Notification notification)
	{
		if(notification != null) {
			synchronized(notifications) {
				notifications.add(notification);
			}
			notificationHandler.sendEmptyMessage(NotificationHandler.NOTIFICATION_ADDED);
		}
	}

	public Notification getNext()
	{
		synchronized(notifications) {
			return ((notifications.size() > 0) ? notifications.remove(0) : null);
		}
	}
}
