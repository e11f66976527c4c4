/*
 * One dark row holding an icon and a bold white title that takes the rest of the width. The
 * constructor builds both children with fixed ids; setTitle and setIcon fill them in afterwards,
 * and the row shows empty children until they are called.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

/**
 * A menu row: a 24 dp icon and a title, 48 dp tall, in the dark menu look. Lists find the
 * children by their fixed ids.
 */
public class MenuRow extends LinearLayout {
    /**
     * Constant ids, not generated ones, so code that holds the row can reach its children with
     * findViewById.
     */
    public static final int TITLE_ID = 101;
    public static final int ICON_ID = 102;

    private TextView title;
    private ImageView icon;

    public MenuRow(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // The width fills the parent and the height is fixed at 48 scaled, so a long title cannot
        // make the row taller.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48)));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(scaler.scale(16), 0, scaler.scale(16), 0);
        setBackgroundColor(0xFF252525);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(scaler.scale(24), scaler.scale(24));
        iconParams.rightMargin = scaler.scale(16);

        icon = new ImageView(context);
        icon.setId(ICON_ID);
        icon.setLayoutParams(iconParams);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(icon);

        title = new TextView(context);
        title.setId(TITLE_ID);
        // A width of 0 with weight 1 gives the title whatever space is left after the 24 icon and
        // its 16 margin.
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * @param base64 a Base64 PNG
     */
    public void setIcon(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input. Bytes that decode but
        // are not an image make decodeByteArray return null, which leaves the icon blank.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        icon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
