/*
 * Shows one activity with its comments in a load-more list, growing one rows collection page by
 * page. loadMore picks an anchor guid from the rows and sends a GetComments operation. On the
 * result, it appends newer comments or inserts older ones right after the activity. finish then
 * refreshes the adapter, ends the list's request state and shows the empty footer when only the
 * activity is left.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.View;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.CommentAdapter;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetComments;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.StringsResource;

/**
 * The rows of one discussion: the activity itself at position 0, then its comments oldest to
 * newest, fetched 5 at a time.
 */
public class CommentList extends LoadMoreListView implements LoadMoreListView.OnRefreshListener {
    private Entity activity;
    /**
     * Row 0 is the activity; its comments follow in order, and this collection is the adapter's
     * data.
     */
    private ResourceFactory<Entity> rows = new ResourceFactory<Entity>(Entity.class);
    private CommentAdapter adapter;
    private EmptyView noComments;

    public CommentList(Context context, ContentView host, Entity activity) {
        super(context);

        this.activity = activity;
        rows.add(activity);

        // A footer, so position 0 stays the activity.
        noComments = new EmptyView(context);
        noComments.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noComments.setText(StringsResource.getInstance().get("SocialBarNoCommentsTitle"),
                StringsResource.getInstance().get("SocialBarNoCommentsMessage"));
        noComments.setVisibility(View.GONE);
        addFooterView(noComments, null, false);

        adapter = new CommentAdapter(context, rows, this, host);
        setAdapter(adapter);
        setOnRefreshListener(this);

        loadMore(false);
    }

    /**
     * Loads comments newer than the last one shown, or older than the first; the latest page when
     * none is shown yet.
     */
    public void loadMore(final boolean newer) {
        // A newer load anchors on the last row, an older one on row 1, the oldest comment shown;
        // with only the activity there is no anchor.
        String anchor = null;
        if (rows.size() > 1) {
            anchor = rows.get(newer ? rows.size() - 1 : 1).getActivityBasic().getGuid();
        }

        final boolean first = anchor == null;
        GetComments getComments = new GetComments(activity.getActivityBasic().getGuid(), anchor, newer);
        getComments.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                ResourceFactory<Entity> comments = ((GetComments) operation).activities;

                // Example: with rows [activity, c1, c2], an older page [a, b] goes in at index 1,
                // giving [activity, a, b, c1, c2], while a newer page goes after c2. The first
                // load appends.
                if (newer || first) {
                    rows.append(comments);
                } else {
                    rows.addAll(1, comments);
                }
                finish();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // A failed load still finishes, so the list leaves its loading state.
                finish();
            }
        });
        OperationHandler.getInstance().sendOperation(getComments);
    }

    private void finish() {
        adapter.notifyDataSetChanged();
        requestComplete();
        // Only the activity left means no comments, so the footer shows.
        noComments.setVisibility(rows.size() == 1 ? View.VISIBLE : View.GONE);

        // The adapter hides row 0's spinner only while the load-more link shows.
        View first = getChildAt(-getFirstVisiblePosition());
        if (first != null && first.findViewById(Discussion.PROGRESSBAR_ID) != null) {
            first.findViewById(Discussion.PROGRESSBAR_ID).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadNewer() {
        loadMore(true);
    }

    @Override
    public void onLoadOlder() {
        loadMore(false);
    }

    /**
     * The load-more link fetches older comments, as onLoadOlder does.
     */
    @Override
    public void onLoadMoreClicked() {
        loadMore(false);
    }

    @Override
    public void onLoadMoreFinished() {
    }

    @Override
    public void onRequestComplete() {
    }
}
