/*
 * A Button styled as one equal-width segment of a horizontal bar: 48 scaled units tall, with white
 * bold text and a flat background that is light blue when selected and darker blue otherwise.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

public class SegmentedButton extends Button {
    private Utilities.Scaler scaler;
    ShapeDrawable onDrawable;
    ShapeDrawable offDrawable;

    @SuppressWarnings("deprecation")
    public SegmentedButton(Context context) {
        super(context);

        scaler = new Utilities.Scaler(context);
        LinearLayout.LayoutParams params;
        // A width of 0 with weight 1 makes the parent LinearLayout share the width equally among
        // all segments.
        params = new LinearLayout.LayoutParams(0, scaler.scale(48.0F));
        params.weight = 1;
        setLayoutParams(params);


        StateListDrawable stateListDrawable = new StateListDrawable();
        setTextColor(0xFFFFFFFF);
        setTextSize(16);
        setTypeface(Typeface.DEFAULT_BOLD);

        onDrawable = new ShapeDrawable(new RectShape());
        onDrawable.getPaint().setColor(0xFF67B7F2);

        offDrawable = new ShapeDrawable(new RectShape());
        offDrawable.getPaint().setColor(0xFF2D77A7);

        // StateListDrawable uses the first entry that matches, and the negated state_selected
        // entry covers every unselected case.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, onDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, offDrawable);
        CompatibilityManager.viewSetBackground(this, stateListDrawable);
    }
}
