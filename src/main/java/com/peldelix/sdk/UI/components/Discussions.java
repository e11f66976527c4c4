package com.peldelix.sdk.UI.components;

import android.content.Context;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.content.DiscussionAdapter;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

/**
 * The activity feed of the current game, newest first. Pulling down loads newer activities,
 * dragging up at the end loads older ones. The first load waits until the session has a game.
 */
public class Discussions extends RefreshableListView {
    /**
     * Activities fetched per request.
     */
    private static final int COUNT = 15;

    private ResourceFactory<Entity> activities = new ResourceFactory<Entity>(Entity.class);
    private DiscussionAdapter adapter;
    private EmptyView emptyView;
    private boolean loaded = false;

    public Discussions(Context context, ContentView host, EmptyView empty) {
        super(context);

        emptyView = empty;
        // The placeholder shows only once a first answer has come back.
        emptyView.setVisibility(GONE);

        adapter = new DiscussionAdapter(context, activities, host);
        setAdapter(adapter);

        if (Session.getInstance().has(Session.Entity.Type.GAME)) {
            loadMore(false, COUNT);
        }

        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            @Override
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldEntity, Session.Entity entity) {
                // A new user sees the feed afresh (likes are the user's own).
                if (type == Session.Entity.Type.USER) {
                    activities.clear();
                    adapter.notifyDataSetChanged();
                }
                if (activities.size() == 0 && Session.getInstance().has(Session.Entity.Type.GAME)) {
                    loadMore(false, COUNT);
                }
            }
        });
    }

    /**
     * Loads activities newer than the first or older than the last one shown; the latest ones
     * when the list is empty.
     */
    public void loadMore(final boolean newer, int count) {
        load(newer, count, false);
    }

    /**
     * Runs when the bar opens: fetches what is new, or everything if nothing is shown yet.
     */
    public void checkLastUpdate() {
        if (activities.size() == 0) {
            loadMore(false, COUNT);
        } else {
            autoRefresh();
        }
    }

    /**
     * Silently prepends newer activities and reports how many came to the refresh listener.
     */
    public void autoRefresh() {
        if (activities.size() == 0) {
            loadMore(false, COUNT);
        } else {
            load(true, COUNT, true);
        }
    }

    private void load(final boolean newer, int count, final boolean auto) {
        if (!Session.getInstance().has(Session.Entity.Type.GAME)) {
            requestComplete();
            return;
        }

        String anchor = null;
        if (activities.size() > 0) {
            anchor = activities.get(newer ? 0 : activities.size() - 1).getActivityBasic().getGuid();
        }

        final boolean first = anchor == null;
        GetDiscussions getDiscussions = new GetDiscussions(anchor, !first && newer, count);
        getDiscussions.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                ResourceFactory<Entity> result = ((GetDiscussions) operation).activities;

                if (first) {
                    activities.clear();
                    activities.append(result);
                } else if (newer) {
                    activities.prepend(result);
                } else {
                    activities.append(result);
                }

                loaded = true;
                // An answer came: the placeholder no longer says the connection is lost.
                emptyView.setOffline(!OperationHandler.connectivity);
                finish();

                if (auto && getOnRefreshListener() != null) {
                    getOnRefreshListener().onAutoRefreshComplete(result.size());
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                finish();
                emptyView.setOffline(!OperationHandler.connectivity);
            }
        });
        OperationHandler.getInstance().sendOperation(getDiscussions);
    }

    private void finish() {
        adapter.notifyDataSetChanged();
        requestComplete();

        if (getEmptyView() == null && (loaded || !OperationHandler.connectivity)) {
            emptyView.setOffline(!OperationHandler.connectivity);
            setEmptyView(emptyView);
        }
    }
}
