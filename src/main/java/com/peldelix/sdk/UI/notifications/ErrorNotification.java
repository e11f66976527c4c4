package com.peldelix.sdk.UI.notifications;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.peldelix.sdk.UI.notification.Notification;

/**
 * A banner telling about an error: red border, no buttons.
 */
@SuppressLint("ViewConstructor")
public class ErrorNotification extends Notification
{
	public ErrorNotification(String title, String message)
	{
		// Plain placeholder icon.
		super(0xFFFA5A59, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAQklEQVR42mP4//8/Ay0xw4izAAaGpgXoYGhZgAsMDQsIgcFtAbFgcFpAKhhcFpALBocFlIKBtYBaYGAsoDYYJpU+AG1vgOLuzya2AAAAAElFTkSuQmCC", Base64.DEFAULT)
			,title,message,null,null);
	}
}
