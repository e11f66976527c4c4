/*
 * The constructor stacks a hidden EmptyView under a ListView inside one frame. It then sends two
 * independent operations: GetNotifications for the latest COUNT and ResetNotificationCounter. A
 * successful fetch fills the list through NotificationAdapter and shows the placeholder only when
 * none came back. A failed fetch shows the placeholder in its offline or online form, depending on
 * connectivity. The page makes one request, with no paging, and a successful reset hides the
 * handle indicator.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetNotifications;
import com.peldelix.sdk.operations.ResetNotificationCounter;
import com.peldelix.sdk.strings.StringsResource;

/**
 * The user's notifications, newest first, through NotificationAdapter. Opening the page resets
 * the unread counter and hides the badge on the bar's handle.
 */
@SuppressLint("ViewConstructor")
public class Notifications extends ContentView {
    /**
     * How many notifications the page reads.
     */
    private static final int COUNT = 20;

    public Notifications(Context context) {
        super(context);

        setTitle(StringsResource.getInstance().get("NotificationTitle"));
        setBackgroundColor(0xFFEAEDF1);

        FrameLayout frame = new FrameLayout(getContext());
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final EmptyView emptyView = new EmptyView(getContext());
        emptyView.setText(StringsResource.getInstance().get("NotificationPlaceholderTitle"),
                StringsResource.getInstance().get("NotificationPlaceholderMessage"));
        emptyView.setVisibility(View.GONE);
        // A FrameLayout draws its children in the order added, so the list added next lies on top
        // of the placeholder.
        frame.addView(emptyView);

        final ListView list = new ListView(getContext());
        list.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(list);
        addStaticView(frame);

        setLoading(true);
        // A null anchor with newer false asks for the newest COUNT, the same call Discussions
        // makes for its first load.
        final GetNotifications getNotifications = new GetNotifications(null, false, COUNT);
        getNotifications.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                list.setAdapter(new NotificationAdapter(getContext(), getNotifications.notifications));
                // Visible only when the result is empty; for example, 0 notifications shows the
                // placeholder and 3 hides it.
                emptyView.setVisibility(getNotifications.notifications.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                // When connectivity is still true, this shows the normal placeholder texts even
                // though the request failed.
                emptyView.setOffline(!OperationHandler.connectivity);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
        operationHandler.sendOperation(getNotifications);

        // Sent without waiting for GetNotifications. The outcome of either operation does not
        // affect the other.
        ResetNotificationCounter reset = new ResetNotificationCounter();
        reset.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                Layer.setIndicatorVisibility(false);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // The badge stays until the next successful reset.
            }
        });
        operationHandler.sendOperation(reset);
    }
}
