/*
 * Builds the activity feed screen. It has a post box whose submits become Discuss operations for
 * the current game. Below it, a frame stacks an empty view, the activity list and a banner that
 * counts the rows an auto refresh found. Posting without a signed-in user opens a log-in screen
 * first, and the post is retried once that screen closes with a user present. The list calls back
 * into this view to load newer or older pages, to report auto refresh results and to report
 * reaching the top. The auto refresh Runnable is posted on the shared Layer, so start, stop,
 * attach and detach all post or remove it there, and autoRefreshRunning records whether it should
 * resume.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.Screen;
import com.peldelix.sdk.UI.components.EmptyView;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.UI.components.RefreshableListView;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.strings.StringsResource;

/**
 * Lists discussion activities for the current game, with a post box on top, a "new activities"
 * banner, and an auto-refresh timer. The timer runs from the layer state change 1→3 or 2→3 to
 * 3→1 or 3→2, and rests while the view is detached.
 */
@SuppressLint("ViewConstructor")
public class Discussions extends ContentView implements RefreshableListView.OnRefreshListener {
    /**
     * Gap between auto refreshes in milliseconds: 30000 ms is 30 s. It is used both for the first
     * post and for each repost.
     */
    private static final long AUTO_INTERVAL = 30000;

    /**
     * List component that loads the activities. It is built with this view and the empty view, and
     * it reports back through the OnRefreshListener methods below.
     */
    com.peldelix.sdk.UI.components.Discussions activities;
    /**
     * Banner laid over the top of the list, GONE until an auto refresh finds new rows; it loads
     * nothing itself, since a tap only scrolls.
     */
    TextView loadMore;
    Input input;
    FrameLayout frame;
    /**
     * Kept in a field so the same instance is added on attach and removed on detach.
     */
    Peldelix.OnLayerStateChangedListener onLayerStateChangedListener;
    /**
     * Created on the first start and reused after that. It reposts itself, so it keeps firing
     * every AUTO_INTERVAL until it is removed from the Layer.
     */
    private Runnable autoRefresh;
    /** Whether the timer runs, between startAutoRefreshTimer and stopAutoRefreshTimer. */
    private boolean autoRefreshRunning;

    public Discussions(Context context) {
        super(context);

        setTitle(StringsResource.getInstance().get("SocialBarActivitiesTitle"));
        setBackgroundColor(0xFFEAEDF1);

        // Declared before the Input exists so it can be passed to the Input constructor; it uses
        // session and operationHandler from ContentView.
        final Input.OnSubmitListener onSubmitListener = new Input.OnSubmitListener() {
            @Override
            public void onSubmit(final Input input, final String text) {
                // Without a user entity the text is not sent; a log-in screen opens instead and
                // the text is kept for a retry.
                if (!session.has(Session.Entity.Type.USER)) {
                    FloatingScreen screen = new FloatingScreen(getContext());
                    screen.addContentView(new Authenticate(getContext(), StringsResource.getInstance().get("LogInTitle")));
                    screen.setOnCloseListener(new Screen.OnCloseListener() {
                        @Override
                        public void onClose() {
                            // Closing without logging in drops the attempt silently. After a
                            // log-in, the same input and text go through onSubmit again and now
                            // take the send branch.
                            if (session.has(Session.Entity.Type.USER)) {
                                onSubmit(input, text);
                            }
                        }
                    });
                    Layer.getInstance().addFloatingScreen(screen);
                } else {
                    // The spinner stays on until one of the three observer callbacks turns it off.
                    setLoading(true);

                    Discuss discuss = new Discuss();
                    discuss.comment = text;
                    // The comment targets the current game by its guid.
                    discuss.target = session.get(Session.Entity.Type.GAME).getGuid();

                    discuss.setObserver(new QueueableOperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase operation) {
                            setLoading(false);
                            // The text is cleared only on success; when the post is queued or
                            // fails, it stays in the box.
                            input.clear();

                            // Loads up to 15 newer rows, the same call as a pull for newer, so the
                            // new post shows up.
                            activities.loadMore(true, 15);
                        }

                        @Override
                        protected void onQueue(OperationBase operation) {
                            setLoading(false);
                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            setLoading(false);
                            // The static connectivity flag picks the error: NoInternetConnection
                            // when it is false, otherwise a generic error.
                            if (!OperationHandler.connectivity) {
                                ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
                            } else {
                                ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                            }
                        }
                    });

                    operationHandler.sendOperation(discuss);
                }
            }
        };

        input = new Input(getContext(), StringsResource.getInstance().get("SocialBarPostPlaceHolder"), onSubmitListener);
        addStaticView(input);

        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                                    Gravity.CENTER);
        // The frame fills its space and stacks children in add order: empty view, list, then the
        // banner drawn over both.
        frame = new FrameLayout(getContext());
        frame.setLayoutParams(layoutParams);

        EmptyView emptyView = new EmptyView(getContext());
        frame.addView(emptyView);

        activities = new com.peldelix.sdk.UI.components.Discussions(getContext(), this, emptyView);
        frame.addView(activities);

        loadMore = new TextView(getContext());
        loadMore.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scale(32)));
        loadMore.setGravity(Gravity.CENTER);
        loadMore.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        loadMore.setTextColor(Color.WHITE);
        loadMore.setBackgroundColor(0xFFFFC04C);
        loadMore.setVisibility(View.GONE);
        frame.addView(loadMore);

        addStaticView(frame);

        loadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the banner scrolls to the first row. onReachedStart then hides the banner.
                activities.smoothScrollToPosition(0);
            }
        });

        // Pull actions and auto refresh results come back to this view through onLoadNewer,
        // onLoadOlder, onAutoRefreshComplete and onReachedStart.
        activities.setOnRefreshListener(this);

        onLayerStateChangedListener = new Peldelix.OnLayerStateChangedListener() {
            @Override
            public void onLayerStateChanged(int oldState, int newState) {
                // Only the bar opening or closing over the game (states 1 and 2: idle, or a
                // pop-up showing) touches the timer; a floating screen over the bar leaves it.
                if (oldState < Peldelix.LAYER_STATE_SLIDING_WINDOW && newState == Peldelix.LAYER_STATE_SLIDING_WINDOW) {
                    // Checks the list's last update as the bar opens; the first timed refresh
                    // follows 30 s later.
                    activities.checkLastUpdate();
                    startAutoRefreshTimer();
                } else if (oldState == Peldelix.LAYER_STATE_SLIDING_WINDOW && newState < Peldelix.LAYER_STATE_SLIDING_WINDOW) {
                    stopAutoRefreshTimer();
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is registered only while the view is attached, so layer changes made during
        // detachment are not seen.
        Layer.addOnLayerStateChangedListener(onLayerStateChangedListener);
        // The timer a detach paused goes on.
        if (autoRefreshRunning) {
            // Re-arms a full AUTO_INTERVAL, not the time that was left when the timer paused.
            Layer.getInstance().postDelayed(autoRefresh, AUTO_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Layer.removeOnLayerStateChangedListener(onLayerStateChangedListener);
        // The timer reschedules itself on the layer, so it pauses here or keeps a detached view
        // refreshing.
        Layer.getInstance().removeCallbacks(autoRefresh);
    }

    @Override
    public void onLoadNewer() {
        // Each load, newer or older, asks for 15 rows.
        activities.loadMore(true, 15);
    }

    @Override
    public void onLoadOlder() {
        activities.loadMore(false, 15);
    }

    @Override
    public void onAutoRefreshComplete(int count) {
        // A count of 0 or less leaves the banner as it is. For example, count 1 gives "1 new
        // activity" and count 3 gives "3 new activities".
        if (count > 0) {
            loadMore.setText(count + ((count == 1) ? " new activity" : " new activities"));
            loadMore.setVisibility(View.VISIBLE);
            // Hides the banner 15000 ms (15 s) after it is shown, unless onReachedStart hides it
            // first.
            loadMore.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMore.setVisibility(View.GONE);
                }
            }, 15000);
        }
    }

    @Override
    public void onReachedStart() {
        // Reaching the first row brings the new rows into view, so the banner is dropped.
        if (loadMore.getVisibility() == View.VISIBLE) {
            loadMore.setVisibility(View.GONE);
        }
    }

    private void startAutoRefreshTimer() {
        // Built once, so every remove call targets the same instance that was posted.
        if (autoRefresh == null) {
            autoRefresh = new Runnable() {
                @Override
                public void run() {
                    activities.autoRefresh();
                    // Reposts itself after each run, so refreshes keep coming 30 s apart for as
                    // long as it stays posted.
                    Layer.getInstance().postDelayed(this, AUTO_INTERVAL);
                }
            };
        }
        // Taken off first, so a timer a re-attach restarted is not posted twice.
        Layer.getInstance().removeCallbacks(autoRefresh);
        Layer.getInstance().postDelayed(autoRefresh, AUTO_INTERVAL);
        // Set after posting; onAttachedToWindow reads it to decide whether to resume.
        autoRefreshRunning = true;
    }

    private void stopAutoRefreshTimer() {
        // Clears the flag too, so a later attach does not resume a timer that was stopped.
        Layer.getInstance().removeCallbacks(autoRefresh);
        autoRefreshRunning = false;
    }
}
