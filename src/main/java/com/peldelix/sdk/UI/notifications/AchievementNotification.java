/*
 * Builds a banner from a title and message with a built-in default icon and one button. As soon as
 * it is constructed, before it is queued or shown, it starts fetching a badge image from badgeUrl.
 * The GetImage operation goes through the shared OperationHandler, and its observer swaps the
 * fetched bitmap into the icon slot on success.
 */
package com.peldelix.sdk.UI.notifications;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;

@SuppressLint("ViewConstructor")
public class AchievementNotification extends Notification
{
    public AchievementNotification(String badgeUrl,String title,String message)
	{

		// Embedded icon bytes, decoded from Base64 with default flags. The title heads the banner and
		// the message is the text. The single "View" button sits beside the text.
		super(0xFFFFC04C, Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEgAAABICAYAAABV7bNHAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMDIvMDMvMTSFgaz/AAAEBUlEQVR4nO2cz29URRzAP2/ZLSSlbaK1JTQIgkjxZJoYiSSAaDwQ5KInY8LBi1yUcOQPwAuQgGcPkuCpPXFAfoQUohJuthBsjZRKE7p0F7ulQLvL7j4P39o2sNt5D74z7x3mk7xk3+zMd779ZPbNm3kvDcLB/SGepmSSTiDteEEGvCADXpABL8iAF2TACzLgBRnwggx4QQa8IANekIGsWqTd59RCqXD1M5UwfgQZ8IIMeEEGvCADXpABL8hAugRVn8iRIvTug16VsApDR+Vz3wkI0pFaekbQ/fPweEyO++eTzmaRdAgKqzAxsHQ+MSBlKSAdggq/Q/nh0nn5oZSlgHQImrwQrSwBkhc0n4fSzRfLSzflu4RxP1WEVajMwLNHMqVPXQUaPf0O4d4AdO2GbCvk2qGlw/ns5qa3wm8wNQizd6BcpLGQBkz+IsciAazuhLYt0LUH3tipn+tz2BcUVmH0NNSeagSDckGO6WHo/MD6iLJ/DQqysPUbINAMKjEd/NzcXKS7P4LNB/XibT4oMR3g7oq34XPI5ODOjxDWXy5GkIEtX0PPAd3cVsDtlNBzQC6yf56Eejle28xq2H4EOj+0k1uzbp32BvIHvve9TN1RybZKG8dyIKkbxbVvQViLXj+sSZsESEbQ7N9Qm49evzYvbRIgGUEzt9y0UUBPUOXf6HUfjcSPH6dNnFwM6Al6PB697uzYi2VBFjZ9JUejG8BGbTRyMaA3zT/9B17rM9erP5OlwnLa3oFt30LrRjnv3CHLk9m/luqUC9I2k4uWixJ6I2j6j2j1lm/K59ph6yHoO74kB+Rz33H5LtfeuK1GLhHQG0GlW1CvQKZl5Xq5duj+GNrehnWfwKo1TSoGsH4fdO+F/GWZxZbLaka9IrkooSeoXoHpIXj9/ZXrBRnoPRw97qo10LM/ev3pIclFCd1p/sEV1XBpyEFXUPE6zE2qhozF3KTkoIiuoLAG42dVQ8Zi/Gy8JUwE9O+kp65BaVg9rJHSsPStjIWlRriwxTqnH7oZtTnpM+pedwzsrMXmHywk7IjR09KnBewtVgu/wkS/tfCLTPRLX5awu5ofOyOPe2wxNSh9WMTydkcII6egeEM/dPGGxLZw3VmO/f2gsAq3j0H+kl7M/CWJ6eANEDeb9mEdRn+QR85vfvFqse71w90z2B45/+PwqUYId3+SLYxt38XbtAdZyY+eUr9TNuH+5YXidXmLrPcIdLwbrc3MbRg5aW0qX4kguX8sEMh2x6Yv5VlZI8pFGP9Ztjsc/aSeJ0FBC2RaoGsXrPsUOnqlbGYE8hdl6aC4dfEyJC8o5ST/hlnK8YIMeEEGvCADXpABL8iAF2TACzLgBRnwggx4QQa8IAP/AYyOLTZBWg6pAAAAAElFTkSuQmCC", Base64.DEFAULT)
			,title,message,"View",null);
		// The badge replaces the trophy once loaded, as setIconData does.
		final GetImage badge = new GetImage();
		badge.url = badgeUrl;
		// The observer reads the result from the captured badge operation, not from the operation
		// argument.
		badge.setObserver(new OperationObserver(true) {
			@Override
			protected void onSuccess(OperationBase operation) {
				// Clearing the 7 dp padding lets the badge fill the 36 dp square, hiding the
				// border-coloured frame.
				icon.setPadding(0, 0, 0, 0);
				icon.setImageBitmap(badge.bitmap);
			}

			@Override
			protected void onFailure(OperationBase operation) {
				// The trophy stays.
			}
		});
		// Sent from the constructor, so the fetch may finish before or after the banner is on
		// screen; either way the icon view already exists, since super has built it.
		OperationHandler.getInstance().sendOperation(badge);
	}
}
