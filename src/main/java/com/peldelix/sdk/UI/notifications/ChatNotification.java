/*
 * Builds a chat banner whose buttons depend on answerable: true gives Accept and Deny on their own
 * row, false gives none and leaves the whole banner as the click target.
 */
package com.peldelix.sdk.UI.notifications;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.view.View;

import com.peldelix.sdk.UI.notification.Notification;

@SuppressLint("ViewConstructor")
public class ChatNotification extends Notification
{
    public ChatNotification(String message,boolean answerable)
    {

		super(0xFF25C86A, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAAqUlEQVR42u3byRXAIAhAQftvmrSQ+IIizi9hTi4whiRJmiheBuRjUG7AisWB6QAVRQJzElQUD05VpDgsOFWQ4vAA7QSKJsHZgQToIpzfkQBdiPMbEiBAcNKQAAEClAYUlwUIECBAgAABAgQIkNO0uxggQD2APLkCApQO5OMQEKR0HEAGqCAtwQFkDNggOaQqOJZZrENZqLOSCepAmNVQo1NQksCGJEma6AEYlAZl1SYFCQAAAABJRU5ErkJggg==", Base64.DEFAULT)
				,"Chat message received",message,answerable ? "Accept": null,answerable ? "Deny":null);
    }

	/**
	 * Call only on an answerable notification, as buttonOne exists only then. The button's own
	 * listener takes its clicks, so it dismisses the banner itself before running the callback.
	 */
	public void setOnAcceptRunnable(final Runnable runnable) {
		buttonOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				runnable.run();
			}
		});
	}

	public void setOnDenyRunnable(final Runnable runnable) {
		buttonTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				runnable.run();
			}
		});
	}
}
