/*
 * Shows an icon and the comment count of the activity passed to setResource, and keeps the count
 * current by observing that activity's CommentsSummary. Each rebind moves the single observer from
 * the old summary to the new one.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.ResourceChangedObserver;
import com.peldelix.sdk.resources.CommentsSummary;
import com.peldelix.sdk.resources.Entity;

/**
 * A speech bubble and the number of comments of an activity, kept up to date. Not clickable, so
 * taps reach the row.
 */
public class Comments extends LinearLayout {
    private TextView textView;
    /**
     * The summary being observed, kept so its observer can be removed when the view is rebound.
     */
    private CommentsSummary commentsSummary;
    private ResourceChangedObserver commentsSummaryChangedObserver;

    public Comments(Context context) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp padding on all sides. The view sets LinearLayout params on itself, so it expects a
        // LinearLayout parent, such as Discussion's footer.
        setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(scaler.scale(18), scaler.scale(18));
        imageParams.setMargins(0, 0, scaler.scale(4), 0);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);
        // Plain placeholder bubble.
        byte[] bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABIAAAASCAYAAABWzo5XAAAAPUlEQVR42mOYt2wTAzUwPsn/ODDRBv0nEuM16D+JGKtB/8nEtDHoP4V41KCBMGjwpSOqZhGqZlqqFiNkYQC4bEq2AUjVEQAAAABJRU5ErkJggg==", Base64.DEFAULT);
        // The icon bitmap is decoded from the Base64 text each time a view is built.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        addView(imageView);

        textView = new TextView(context);
        textView.setTextColor(0xFF9EA6B2);
        addView(textView);
    }

    /**
     * Rebinds the counter to another activity, as when a list row is reused.
     */
    public void setResource(Entity activity) {
        // Removing the old observer first stops the previous activity's count from overwriting
        // this view after reuse.
        if (commentsSummaryChangedObserver != null) {
            commentsSummary.removeResourceChangedObserver(commentsSummaryChangedObserver);
        }

        commentsSummary = activity.getCommentsSummary();
        commentsSummaryChangedObserver = new ResourceChangedObserver(true) {
            @Override
            protected void onResourceChanged() {
                textView.setText(Integer.toString(commentsSummary.getNumberOfComments()));
            }
        };
        commentsSummary.addResourceChangedObserver(commentsSummaryChangedObserver);
        // Fires the callback once now, so the text shows the current count without waiting for a
        // change.
        commentsSummaryChangedObserver.callOnResourceChanged();
    }
}
