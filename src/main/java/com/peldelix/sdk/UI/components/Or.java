/*
 * A horizontal divider: a thin line, a small grey label and a second thin line, with setText
 * supplying the label.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

/**
 * A "——— OR ———" divider: a word between two thin lines.
 */
public class Or extends LinearLayout {
    private TextView text;

    public Or(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // A new View is made for each side because one View can belong to only one parent.
        addView(createLine(scaler));

        text = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(scaler.scale(8), 0, scaler.scale(8), 0);
        text.setLayoutParams(textParams);
        text.setTextColor(0xFF9EA6B2);
        text.setTextSize(12);
        addView(text);

        addView(createLine(scaler));
    }

    private View createLine(Utilities.Scaler scaler) {
        View line = new View(getContext());
        // Both lines take width 0 and weight 1, so they split the leftover width equally and the
        // label stays centred; each is 1 scaled tall.
        line.setLayoutParams(new LinearLayout.LayoutParams(0, scaler.scale(1), 1));
        line.setBackgroundColor(0xFFCFD3D9);
        return line;
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
