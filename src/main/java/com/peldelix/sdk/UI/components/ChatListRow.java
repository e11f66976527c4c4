/*
 * Lays out a fixed-height chat list row, with the avatar on the left, the username and a one-line
 * last message to its right, and the time pinned to the right edge. The fixed ids let the
 * RelativeLayout rules place siblings against each other. setDate picks a time, "Yesterday" or a
 * day-and-month label. setAvatar sends an image request through OperationHandler and uses the
 * avatar's tag so that when a row is reused, only the newest reply is shown.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatListRow extends RelativeLayout {

    /**
     * Sibling ids that the layout rules refer to; they must differ from one another within the
     * row.
     */
    public static final int AVATAR_ID = 100;
    public static final int TAG_ID = 101;
    public static final int LAST_MESSAGE_ID = 102;
    public static final int TIMESTAMP_ID = 103;

    private Utilities.Scaler scaler;

    private AvatarImageView avatar;
    private TextView tag;
    private TextView lastMessage;
    private TextView timeStamp;

    public ChatListRow(Context context) {
        super(context);

        scaler = new Utilities.Scaler(context);

        // AbsListView parameters suit a list child; a height of 64 less 8 of padding top and
        // bottom leaves 48, the avatar's height.
        AbsListView.LayoutParams mainLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(64));
        setLayoutParams(mainLayoutParams);
        setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        setBackgroundColor(0xFFFFFFFF);

        LayoutParams avatarLayoutParams = new LayoutParams(scaler.scale(48), scaler.scale(48));
        avatarLayoutParams.rightMargin = scaler.scale(8);

        avatar = new AvatarImageView(context);
        avatar.setId(AVATAR_ID);
        avatar.setLayoutParams(avatarLayoutParams);

        addView(avatar);

        LayoutParams tagLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLayoutParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);

        tag = new TextView(context);
        tag.setId(TAG_ID);
        tag.setLayoutParams(tagLayoutParams);
        tag.setTextColor(0xFF323945);
        tag.setTextSize(14);
        tag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tag.setIncludeFontPadding(false);
        addView(tag);

        LayoutParams lastMessageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lastMessageLayoutParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        lastMessageLayoutParams.addRule(RelativeLayout.BELOW, TAG_ID);
        lastMessageLayoutParams.topMargin = scaler.scale(2);

        lastMessage = new TextView(context);
        lastMessage.setId(LAST_MESSAGE_ID);
        lastMessage.setLayoutParams(lastMessageLayoutParams);
        lastMessage.setTextColor(0xFF9EA6B2);
        lastMessage.setTextSize(12);
        lastMessage.setIncludeFontPadding(false);
        lastMessage.setSingleLine();
        // Kept to one line and cut with an ellipsis at the end, so a long message cannot grow the
        // fixed-height row.
        lastMessage.setEllipsize(TextUtils.TruncateAt.END);
        addView(lastMessage);

        LayoutParams timeStampLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With no vertical rule, the timestamp sits at the top, level with the username.
        timeStampLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        timeStamp = new TextView(context);
        timeStamp.setId(TIMESTAMP_ID);
        timeStamp.setLayoutParams(timeStampLayoutParams);
        timeStamp.setTextColor(0xFFCFD3D9);
        timeStamp.setTextSize(12);
        addView(timeStamp);
    }

    public void setUsername(String username) {
        tag.setText(username);
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage.setText(lastMessage);
    }

    /**
     * date is in epoch milliseconds. Day numbers come from integer division, so day boundaries
     * fall at UTC midnight, while the formats below use the default time zone. Example: today is
     * day 19000, so a message on day 18999 shows "Yesterday". A future date gives a negative
     * difference and falls through to the date format.
     */
    public void setDate(long date) {
        // whole days since the epoch (milliseconds per day)
        long today = System.currentTimeMillis() / 86400000L;
        long messageDay = date / 86400000L;

        if (today - messageDay == 0) {
            timeStamp.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(date)));
        } else if (today - messageDay == 1) {
            timeStamp.setText("Yesterday");
        } else {
            // Day of month and short standalone month name in the default locale.
            timeStamp.setText(new SimpleDateFormat("d LLL", Locale.getDefault()).format(new Date(date)));
        }
    }

    public void setAvatar(String url) {
        GetImage getImage = new GetImage();
        getImage.url = url;
        // The avatar's tag holds the latest request; the earlier person's image goes at once,
        // and a reply to an earlier request is ignored.
        avatar.setTag(getImage);
        avatar.setImageDrawable(null);
        getImage.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                GetImage getImage = (GetImage) operation;
                // Identity check against the current tag; if the row has since asked for another
                // URL, this reply is dropped.
                if (avatar.getTag() != getImage) {
                    return;
                }

                // Must come before setImageBitmap, which reads entityType to choose the round
                // drawable.
                avatar.setEntityType("user");
                // Resized to the 48-unit avatar size without filtering, matching the view so the
                // drawable's intrinsic size fits.
                avatar.setImageBitmap(Bitmap.createScaledBitmap(getImage.bitmap, scaler.scale(48),scaler.scale(48), false));
            }

            @Override
            protected void onFailure(OperationBase operation) {

            }
        });
        OperationHandler.getInstance().sendOperation(getImage);
    }
}
