package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

/**
 * Text on a white background whose rounded corners depend on type, such as one half of a pill.
 */
public class RoundedTextView extends TextView {
    public RoundedTextView(Context context, RoundedDrawable.ROUND_TYPE type) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);
        CompatibilityManager.viewSetBackground(this, new RoundedDrawable(0xFFFFFFFF, scaler.scale(3F), type));
    }
}
