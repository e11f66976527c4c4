/*
 * Builds a centred vertical placeholder with a fixed picture, a bold title, a smaller grey message
 * and a hidden offline button. The constructor lays these out and then calls setText with the
 * default no-activities strings. titleText and messageText keep the online texts, so setOffline
 * can swap the two TextViews between the connection-lost strings and those texts without losing
 * them. Callers set their own texts first and then call setOffline to match connectivity, because
 * setText always returns the view to its online form.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.StringsResource;

/**
 * Placeholder shown where a list has nothing to show: a picture, a title and a message. Offline it
 * says the connection is lost instead.
 */
public class EmptyView extends LinearLayout {
    private TextView title;
    private TextView message;
    private TextView offlineButton;
    private String titleText;
    private String messageText;

    public EmptyView(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);
        StringsResource strings = StringsResource.getInstance();

        // FrameLayout parameters that fill both ways, because the view is added to a FrameLayout
        // and covers the list area there.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(scaler.scale(24), scaler.scale(24), scaler.scale(24), scaler.scale(24));

        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(scaler.scale(64), scaler.scale(64));
        imageParams.bottomMargin = scaler.scale(16);
        image.setLayoutParams(imageParams);
        // Plain placeholder picture.
        byte[] bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAAvElEQVR42u3bMQ7CMBBE0dz/chRUnGYoaRAiYDte+xW/jvS6JDvH7f44dm7kw3Ky8gBpXBmAdG5agAxuGoBc3GUAmayhAJm0IQCZvK4AKVIXgBSrKUCK1gQgxfsLIIv0E0AWC8AZgCwagG8AsngAPgFkkwC8A8hmAQAA4AWQTQMAAAAAAAAAAAAAYHcAb4MAAADwVRiAHyMA/BwF4EACgCMpZ3IOJZ3KOpZ2Lm8wYTJjNGU2ZzhpOms8vXpPOBF3LjTPGScAAAAASUVORK5CYII=", Base64.DEFAULT);
        // Decoded once, here; decodeByteArray returns null for bytes that are not an image, and
        // the ImageView then shows nothing.
        image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        addView(image);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF323945);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title);

        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(0xFF9EA6B2);
        message.setTextSize(14);
        message.setPadding(0, scaler.scale(8), 0, 0);
        addView(message);

        // A TextView styled as a button with no click listener of its own. Only setOffline changes
        // its visibility, and it starts hidden.
        offlineButton = new TextView(context);
        offlineButton.setGravity(Gravity.CENTER);
        offlineButton.setTextColor(0xFFFFFFFF);
        offlineButton.setBackgroundColor(0xFFFA5A59);
        offlineButton.setPadding(scaler.scale(16), scaler.scale(8), scaler.scale(16), scaler.scale(8));
        offlineButton.setText(strings.get("SocialBarNoInternetConnectionButton"));
        offlineButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = scaler.scale(16);
        offlineButton.setLayoutParams(buttonParams);
        addView(offlineButton);

        // Must come after the three TextViews exist, since setText goes through setOffline, which
        // writes to them.
        setText(strings.get("SocialBarNoActivitiesTitle"), strings.get("SocialBarNoActivitiesMessage"));
    }

    /**
     * Texts shown while online.
     */
    public void setText(String title, String message) {
        // Stored because setOffline(true) overwrites the visible texts, and setOffline(false)
        // restores them from these fields.
        titleText = title;
        messageText = message;
        // Calling setText while offline switches the view back to the online texts and hides the
        // button, so call setOffline(true) afterwards to keep the lost-connection message.
        setOffline(false);
    }

    /**
     * Looks up the connection-lost strings on each call. True shows them and the button; false
     * restores the stored texts and hides the button. The view's own visibility is left to the
     * caller.
     */
    public void setOffline(boolean offline) {
        StringsResource strings = StringsResource.getInstance();

        title.setText(offline ? strings.get("SocialBarConnectionLostTitle") : titleText);
        message.setText(offline ? strings.get("SocialBarConnectionLostMessage") : messageText);
        offlineButton.setVisibility(offline ? View.VISIBLE : View.GONE);
    }
}
