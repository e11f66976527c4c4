/*
 * A Screen shown as a centered box, with the header above the content on a light gray background.
 * On each dimension change it sizes itself to the width and height arguments minus a scaled margin
 * on both sides, capped at maximumWidth and maximumHeight. It then gives every content view that
 * width and calls updatePosition. On the first change only, it plays a scale-and-fade entrance.
 */
package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Base class for floating screens
 */
@SuppressLint("ViewConstructor")
public class FloatingScreen extends Screen {
    boolean animate = true;

    public FloatingScreen(Context context) {
        super(context, null, true);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xffeaedf1);
        addView(getHeader());
        addView(getContent());
    }

    @Override
    protected void onDimensionsChanged(int w, int width, int h, int height) {
        // Example: a width argument of 1000 with a scaled margin of 20 leaves 960; with
        // maximumWidth 800 the box is 800 wide.
        float availableWidth = width - (scaler.scale(margin) * 2);
        float availableHeight = height - (scaler.scale(margin) * 2);

        this.width = (int) (availableWidth < maximumWidth ? availableWidth : maximumWidth);
        this.height = (int) (availableHeight < maximumHeight ? availableHeight : maximumHeight);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.width, this.height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);

        for (ContentView contentView : contentViews) {
            contentView.setLayoutParams(new LinearLayout.LayoutParams(this.width, LayoutParams.MATCH_PARENT));
        }

        updatePosition();

        if (animate) {
            animate = false;

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(new AccelerateInterpolator(1.0f));
            animationSet.setDuration(256);
            animationSet.setFillAfter(true);
            // Grows from zero around the box center in pixels; fill-after keeps the final full
            // size and opacity.
            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, this.width / 2, this.height / 2);
            animationSet.addAnimation(scale);

            AlphaAnimation fade = new AlphaAnimation(0, 1);
            animationSet.addAnimation(fade);

            startAnimation(animationSet);
        }
    }
}
