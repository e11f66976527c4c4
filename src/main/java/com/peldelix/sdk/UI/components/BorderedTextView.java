/*
 * Preset TextView with small red text on a light grey background, aligned left and centred
 * vertically.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BorderedTextView extends TextView {

    private float scale;

    public BorderedTextView(Context context) {
        super(context);

        scale = getContext().getResources().getDisplayMetrics().density;

        setTextSize(12);
        setTextColor(0xFFFA5A59);

        setBackgroundColor(0xFFF6F6F6);

        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 1.5 gives
     * 15.5, which becomes 15.
     */
    protected int scale(int dip) {
        return (int) (dip * scale + 0.5);
    }
}
