/*
 * A fixed-height list row arranged by RelativeLayout rules: the avatar on the left, the time
 * pinned top right, the type icon under the time on the right, and the text between the avatar and
 * the type icon. Every child gets a constant id so the sibling rules can refer to each other and
 * code holding the row can reach them. Nothing is filled in here; the row is only a skeleton.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

/**
 * A row of the notifications list: avatar, text, time at the top right and the type icon under
 * it. The adapter finds the children by these fixed ids.
 */
public class Notification extends RelativeLayout {
    /**
     * Set on the row itself rather than on a child.
     */
    public static final int NOTIFICATION_ID = 300;
    public static final int AVATAR_ID = 301;
    public static final int CONTENT_ID = 302;
    public static final int TIME_ID = 303;
    public static final int TYPE_ID = 304;

    public Notification(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        setId(NOTIFICATION_ID);
        // AbsListView.LayoutParams because the row is a list item. 64 fits the 48 avatar plus 8
        // padding above and below.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(64)));
        // The 8 padding applies inside the 64 height, which leaves exactly 48 for the avatar.
        setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        setBackgroundColor(0xFFFFFFFF);

        LayoutParams avatarLayoutParams = new LayoutParams(scaler.scale(48), scaler.scale(48));
        avatarLayoutParams.rightMargin = scaler.scale(8);
        AvatarImageView avatar = new AvatarImageView(context);
        avatar.setId(AVATAR_ID);
        avatar.setLayoutParams(avatarLayoutParams);
        addView(avatar);

        LayoutParams timeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // No vertical rule is given, so the time sits at the top of the padded area.
        timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView time = new TextView(context);
        time.setId(TIME_ID);
        time.setLayoutParams(timeLayoutParams);
        time.setTextColor(0xFFCFD3D9);
        time.setTextSize(12);
        addView(time);

        LayoutParams typeLayoutParams = new LayoutParams(scaler.scale(32), scaler.scale(24));
        typeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Refers to TIME_ID, so the time view must carry that id; the icon lines up at the right
        // edge directly under it.
        typeLayoutParams.addRule(RelativeLayout.BELOW, TIME_ID);
        ImageView type = new ImageView(context);
        type.setId(TYPE_ID);
        type.setLayoutParams(typeLayoutParams);
        type.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(type);

        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        // Bounded on both sides, the text stops at the 32-wide type icon's left edge rather than
        // running under it.
        contentLayoutParams.addRule(RelativeLayout.LEFT_OF, TYPE_ID);
        TextView content = new TextView(context);
        content.setId(CONTENT_ID);
        content.setLayoutParams(contentLayoutParams);
        content.setTextColor(0xFF323945);
        content.setTextSize(14);
        // Two lines at size 14 keep the text within the 48 left inside the padding; longer text is
        // cut.
        content.setMaxLines(2);
        addView(content);
    }
}
