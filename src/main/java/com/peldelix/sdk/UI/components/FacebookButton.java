/*
 * Builds a horizontal button view entirely in code: a fixed-size icon, a thin white divider and a
 * bold white label that fills the rest of the width. The background comes from a state list, so
 * what is drawn depends on whether the view is pressed. Every layout size except the text size is
 * passed through scaler.scale before use.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.CompatibilityManager;

public class FacebookButton extends LinearLayout {
    RoundedDrawable offDrawable;
    RoundedDrawable onDrawable;
    StateListDrawable stateListDrawable;

    public FacebookButton(Context context){
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);


        stateListDrawable = new StateListDrawable();
        offDrawable = new RoundedDrawable(0xff3b5998, scaler.scale(3.0f)).generate();

        // StateListDrawable uses the first entry whose states match, so a pressed view gets the
        // null entry and shows no background, and any unpressed view falls through to offDrawable.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, null);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, offDrawable);
        CompatibilityManager.viewSetBackground(this, stateListDrawable);


        String encodedImage = "iVBORw0KGgoAAAANSUhEUgAAAJAAAACQCAYAAADnRuK4AAAABmJLR0QA/wD/AP+gvaeTAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAB3RJTUUH3QYMEScQfXSEDwAAAuBJREFUeNrt3D9rFEEAxuF3QqL4DxFRsBAVgiA2MaCVFkERrQUhYCnY2xgRbdJYaZFvoKCFoGihARH9BDY2KUUsLCKmMpLCsUjqeLe54/Yuz1OHvZ2ZX2Y3y14SgEEppqB7tdaJJMeTTCY5lmR/kn1Jxvv80YullE9tmotxOXQUzO4kV5JcTHI+yakkEwM4lZUkAhqSaMaSXEpyK8nVJLvMioA6DedGkvsblygE1HE8M0kWkpw2G50ZMwVJrXVPrXUhyQfx2IG6jWcyyZuNG2ME1FU8Z5O8S3JQCgLqNp7pJO+z/gwH90BdxXM0yaJ4BNQknh1JXic5ZPkF1MR8kjOWXkBNdp+pJLctu4CaehSPLgTUcPeZSTJjyQXU1B3LLaCmu8+JJJctt4Camo2X5wS0BdcstYCaXr6OxHMfAW3BBZcvAW3FOcssoK2Yssz9sx2eyp5s+fn9yvq3LWoHP7vStpMf6XuDWuvOJKstG+fPJM+TvEryuZSyMsxzPOo70OEWxVOTPE4yP+zRbLeA2mAtyWwp5aWb6OHSli8D3hzFeLZDQG14ZfVZKeWpP+Np4m+Se6M8QAH119tSylcB0dSTUR+ggPrro4Bo6kcpZVlANPVtOwxSQP2zJiAQEAJCQAgIBERvtep9oFrrgR4fcu8g57YP41ktpfxp05qVlgVU/U5v6m4p5aFLGO6BQEAICAEhIAQEAkJACAgBgYAQEAJCQCAgBISAEBAICAEhIIZd2/5P9PUeH286ydyAxrKU5EGPj/lFQJsopbzo5fFqrb8HOJzlXo/HJQwBgYAQEAJCQAgIBISAEBACAgEhIASEgEBACAgBISAQEAJCQAgIBISAEBACQkAgIASEgBAQCAgBISAEBAJCQAgIAYGAEBACQkAICASEgBAQAgIBISAEhIBAQAgIASEgEBACQkAICAGZAgSEgBAQAgIBISAEhIDgf8ZHfHxLSeYG9Nnf5QUArfUPGrl4QP6UP+EAAAAASUVORK5CYII=";
        // The image bytes are carried inline, so the view needs no drawable resource and decodes
        // them to a bitmap when it is built.
        byte[] decodedImage = Base64.decode(encodedImage, Base64.DEFAULT);

        ImageView imageView = new ImageView(context);
        // A 42-unit box with 8 units of padding on each side leaves a 26-unit area, and
        // CENTER_INSIDE shrinks the bitmap to fit that area without cropping or distortion.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(42.0f), scaler.scale(42.0f)));
        imageView.setPadding(scaler.scale(8.0f), scaler.scale(8.0f), scaler.scale(8.0f), scaler.scale(8.0f));
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.addView(imageView);

        // With MATCH_PARENT height and 4-unit margins above and below, the divider spans the row
        // height minus 8 units.
        LinearLayout.LayoutParams verticalLineLp = new LinearLayout.LayoutParams(scaler.scale(1.0f), ViewGroup.LayoutParams.MATCH_PARENT);
        verticalLineLp.topMargin = scaler.scale(4.0f);
        verticalLineLp.bottomMargin = scaler.scale(4.0f);

        View verticalLine = new View(context);
        verticalLine.setLayoutParams(verticalLineLp);
        verticalLine.setBackgroundColor(Color.WHITE);
        this.addView(verticalLine);


        // A width of zero with weight 1 gives the label all horizontal space left after the icon
        // and the divider.
        LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        textViewLP.weight = 1.0f;
        TextView textView = new TextView(context);
        textView.setLayoutParams(textViewLP);
        // The English phrase serves as the lookup key for the displayed text.
        textView.setText(StringsResource.getInstance().get("Connect with Facebook"));
        // The single-argument setTextSize is in sp, so this size is not passed through the scaler.
        textView.setTextSize(16.0f);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        this.addView(textView);

    }
}
