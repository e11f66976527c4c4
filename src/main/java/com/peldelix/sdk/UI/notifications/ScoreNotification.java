package com.peldelix.sdk.UI.notifications;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.peldelix.sdk.UI.notification.Notification;

/**
 * A banner for a saved score, with a "View" button beside the text.
 */
@SuppressLint("ViewConstructor")
public class ScoreNotification extends Notification
{
	public ScoreNotification(String title, String scoreText)
	{
		// Plain placeholder icon.
		super(0xFF41A5EF, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAAXElEQVR42r2VSQoAIAzE+v9P15MHxaVrAj1KQO2MqKp0jvfApEWwUyq4USL4kRJYCQm8uARRTIIsT0EVR0E1i6ALTtB+RcgjI98UWTQkKpCwQ+IaKRykMpHSD80A6rPAohk1M8UAAAAASUVORK5CYII=", Base64.DEFAULT)
			,title,scoreText,"View",null);
	}
}
