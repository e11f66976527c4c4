package com.peldelix.sdk.UI.notifications;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.peldelix.sdk.UI.notification.Notification;

/**
 * A banner about saved games, with one optional button beside the text.
 */
@SuppressLint("ViewConstructor")
public class SaveNotification extends Notification
{
	public SaveNotification(String title, String message, String buttonText)
	{
		// Plain placeholder icon. A null buttonText shows no button.
		super(0xFF25C86A, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAKklEQVR42mP4//8/Ay0xAz0toDYYtWDUglELRi0YtWDUglELyLNgaLYqADk3SCnN9SYqAAAAAElFTkSuQmCC", Base64.DEFAULT)
			,title,message,buttonText,null);
	}
}
