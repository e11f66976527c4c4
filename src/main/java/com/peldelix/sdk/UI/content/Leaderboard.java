/*
 * Builds a leaderboard screen with World and Following tabs, a login header, an empty-state row,
 * the player's own score row and a list of score rows. Picking a tab sets suffix and calls
 * refresh, which on the view's queue rebuilds the scrolling content, fetches the signed-in user
 * for the own-score row and sends a GetLeaderboard whose answer fills the list. When Following
 * returns no scores, a second request for "/others" fills the list with unranked rows instead. A
 * session observer re-activates the current tab whenever the user entity changes, so the next
 * request matches the new sign-in state.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.MyScore;
import com.peldelix.sdk.UI.components.SegmentedControl;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetAuthenticatedUser;
import com.peldelix.sdk.operations.GetLeaderboard;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.resources.LeaderboardBasic;
import com.peldelix.sdk.resources.Score;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class Leaderboard extends ContentView {
    /**
     * Set on the first successful answer, so the title is taken from the leaderboard name only
     * once however many refreshes follow.
     */
    private boolean titleSet = false;
    private SegmentedControl segmentedControl;
    /**
     * Base path of every leaderboard request; the tab listener appends "/following" or "/others"
     * to it.
     */
    public String devIdString;
    /**
     * Path sent with the next request: devIdString for World, devIdString plus "/following" or
     * "/others" for Following. It is first assigned by the activate call near the end of the
     * constructor, before refresh or the session observer read it.
     */
    private String suffix;
    private MyScore myScore;

    private LinearLayout login;
    private LinearLayout empty;

    private ProgressBar loading;

    /**
     * The newest leaderboard request. An answer to an older one (a tab left while it was out) is
     * dropped, so two lists never mix.
     */
    private GetLeaderboard latest;

    /**
     * Ids handed to the segmented control and received back in onActivated; an id other than these
     * two leaves suffix unchanged.
     */
    private final static int BUTTON_WORLD = 1;
    private final static int BUTTON_FOLLOWING = 2;

    public Leaderboard(Context context, final String devIdString) {
        super(context);

        this.devIdString = devIdString;

        // Login
        login = new LoginHeader(getContext());
        login.setVisibility(GONE);
        login.setGravity(Gravity.CENTER);

        // Added with addStaticView rather than addScrollingView, so it is not among the views
        // refresh re-adds after clearing scrollingContent.
        addStaticView(login);

        // Empty
        empty = new LinearLayout(getContext());
        empty.setVisibility(GONE);
        empty.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // These scrolling adds only hold until the first refresh, which clears scrollingContent
        // and re-adds myScore, segmentedControl, empty and loading in that order.
        addScrollingView(empty);

        LinearLayout.LayoutParams emptyIconLayoutParams = new LinearLayout.LayoutParams(scale(48), scale(48));
        emptyIconLayoutParams.setMargins(scale(8), 0, 0, 0);
        ImageView emptyImage = new ImageView(getContext());
        // The icon bytes come from an inline Base64 string decoded with DEFAULT flags, then turned
        // into a Bitmap, so no drawable resource is needed.
        byte[] emptyIconData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAAk0lEQVR42u3auxGAMAwEUfdfBCEF0ODSAh9hn44LNvXMy2zJY9uP0bnqA7mYFICXLQNQ3DQAH/cZgMmVAlhUCYDFvQIg0iMAYt0CINo/AIjnDaBJngCaFYAUgKYFEEAAAQQQgAcgd6EACgB5kSkAMpVQAGQypwBoP9y1GK9bLDgsVkwWSz6LNavNotvmq4HNZ4+lnRV+IOmuJA9oAAAAAElFTkSuQmCC", Base64.DEFAULT);
        emptyImage.setImageBitmap(BitmapFactory.decodeByteArray(emptyIconData, 0, emptyIconData.length));
        emptyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        emptyImage.setLayoutParams(emptyIconLayoutParams);
        empty.addView(emptyImage);

        LinearLayout.LayoutParams emptyTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView emptyText = new TextView(getContext());
        emptyText.setLayoutParams(emptyTextLayoutParams);
        // The localized string is parsed as HTML, so any markup in it is rendered rather than
        // shown as text.
        emptyText.setText(Html.fromHtml(StringsResource.getInstance().get("LeaderboardNoFollowers")));
        emptyText.setPadding(scale(8), 0, scale(8), 0);
        emptyText.setTextColor(0xffa1a1a1);
        emptyText.setTextSize(11);
        emptyText.setGravity(Gravity.LEFT);
        empty.addView(emptyText);

        // My Score
        myScore = new MyScore(getContext());
        myScore.setVisibility(GONE);

        RelativeLayout.LayoutParams myScoreLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scale(64));
        // With a height of scale(64) and a top margin of -scale(66), the row is shifted upward by
        // slightly more than its own height.
        myScoreLayoutParams.setMargins(0, -scale(66), 0, 0);

        myScore.setLayoutParams(myScoreLayoutParams);

        addScrollingView(myScore);

        // Segmented Control
        segmentedControl = new SegmentedControl(getContext());
        segmentedControl.addButton(BUTTON_WORLD, StringsResource.getInstance().get("LeaderboardWorldButton"));
        segmentedControl.addButton(BUTTON_FOLLOWING, StringsResource.getInstance().get("LeaderboardFollowingButton"));
        segmentedControl.setOnActivatedListener(new SegmentedControl.OnActivatedListener() {
            // World points suffix at devIdString and hides the empty row; Following picks
            // "/following" when a user is signed in and "/others" otherwise. Both cases then
            // refresh.
            public boolean onActivated(int oldId, int newId) {
                switch (newId) {
                    case BUTTON_WORLD: {
                        suffix = devIdString;

                        if (empty.getVisibility() == View.VISIBLE) {
                            empty.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case BUTTON_FOLLOWING: {
                        if (session.has(Session.Entity.Type.USER)) {
                            suffix = devIdString + "/following";
                        } else {
                            suffix = devIdString + "/others";
                        }
                        break;
                    }
                }

                Leaderboard.this.refresh();
                return false;
            }
        });

        addScrollingView(segmentedControl);

        // Loading Spinner
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(scale(48), scale(48));
        loadingParams.gravity = Gravity.CENTER;

        loading = new ProgressBar(getContext());
        loading.setLayoutParams(loadingParams);
        loading.setIndeterminate(true);

        // Passing true runs the listener above, so suffix gets its first value and the first
        // refresh is queued while the view is still being constructed.
        segmentedControl.activate(BUTTON_WORLD, true);

        // Entity change observer
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            public void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after) {
                // suffix equals devIdString only on World, so for example "dev/others" before
                // sign-in becomes "dev/following" after it.
                if (type == Session.Entity.Type.USER) {
                    // Through the tab's listener, so Following asks for "/following" or "/others"
                    // as the new user allows.
                    segmentedControl.activate(suffix.equals(devIdString) ? BUTTON_WORLD : BUTTON_FOLLOWING, true);
                }
            }
        });
    }

    public void refresh() {
        // Update all the elements
        post(new Runnable() {
            public void run() {
                // The header shows only on a non-following path without a user; for example
                // "dev/others" with no user shows it, while "dev" with a user hides it.
                login.setVisibility(suffix.endsWith("following") || session.has(Session.Entity.Type.USER) ? View.GONE : View.VISIBLE);

                if (suffix.endsWith("following") || suffix.endsWith("others")) {
                    // Passing false here only moves the highlight to match suffix; running the
                    // listener again would call refresh and loop.
                    segmentedControl.activate(BUTTON_FOLLOWING, false);
                } else {
                    segmentedControl.activate(BUTTON_WORLD, false);
                }

                // Rebuilding in a fixed order keeps the own-score row, tabs, empty row and spinner
                // above the score rows the observers append later.
                scrollingContent.removeAllViews();

                addScrollingView(myScore);
                addScrollingView(segmentedControl);
                addScrollingView(empty);
                addScrollingView(loading);


                if (session.has(Session.Entity.Type.USER)) {
                    // Fills the own-score row's avatar and name from data.user.data in the
                    // returned JSON; a missing key is logged and leaves the row as it was.
                    GetAuthenticatedUser getUser = new GetAuthenticatedUser();
                    getUser.setObserver(new OperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase op) {
                            try {
                                JSONObject user = ((GetAuthenticatedUser) op).user;
                                myScore.setAvatar(user.getJSONObject("data").getJSONObject("user").getJSONObject("data").getString("avatar"));
                                myScore.setTag(user.getJSONObject("data").getJSONObject("user").getJSONObject("data").getString("display_name"));
                            } catch (JSONException e) {
                                Log.e("Peldelix", e.getMessage(), e);
                            }
                        }
                        @Override
                        protected void onFailure(OperationBase op) {}
                    });

                    operationHandler.sendOperation(getUser);
                }

                final GetLeaderboard getLeaderboard = new GetLeaderboard();
                getLeaderboard.suffix = suffix;
                // Stored before sending, so observers of earlier requests see they are no longer
                // latest and drop their answers.
                latest = getLeaderboard;
                getLeaderboard.setObserver(new OperationObserver(true) {
                    public void onSuccess(OperationBase op) {
                        if (op != latest) {
                            return;
                        }
                        // The spinner is removed only for the current answer, since stale answers
                        // return above.
                        scrollingContent.removeView(loading);
                        scrollingContent.setGravity(Gravity.CENTER_HORIZONTAL);

                        Session session = Session.getInstance();

                        com.peldelix.sdk.resources.Leaderboard leaderboard = ((GetLeaderboard)op).leaderboard;
                        LeaderboardBasic basic = leaderboard.getLeaderboardBasic();
                        Score me = leaderboard.getMyScore();
                        ResourceFactory<Score> scores = leaderboard.getScores();

                        if (!titleSet) {
                            titleSet = true;
                            setTitle(basic.getName());
                        }

                        // The own-score row appears only with a signed-in user; a null score from
                        // the server shows the no-score state instead of a rank and value.
                        if (session.has(Session.Entity.Type.USER)) {
                            if (!me.isNull()) {
                                myScore.setRank(me.getRank());
                                myScore.setScore(basic.getUnits(), me.getValue());
                            } else {
                                myScore.setNoScoreYet();
                            }

                            myScore.setVisibility(View.VISIBLE);
                        } else {
                            myScore.setVisibility(View.GONE);
                        }

                        // Special case for handling the following scores
                        if (scores.size() == 0 && getLeaderboard.suffix.endsWith("following")) {
                            empty.setVisibility(View.VISIBLE);

                            final GetLeaderboard getOthers = new GetLeaderboard();
                            getOthers.suffix = devIdString + "/others";
                            getOthers.setObserver(new OperationObserver(true) {
                                @Override
                                protected void onSuccess(OperationBase op) {
                                    // getOthers is never stored in latest, so the outer request is
                                    // checked instead; switching tabs while it is out drops its
                                    // rows.
                                    if (getLeaderboard != latest) {
                                        return;
                                    }
                                    ResourceFactory<Score> others = ((GetLeaderboard)op).leaderboard.getScores();

                                    // Rows from "/others" carry no rank and alternate shading by
                                    // index: i=0 gets 0xfff7f7f7, i=1 gets 0xffeeeeee, and so on.
                                    for (int i = 0, l = others.size(); i < l; i++) {
                                        final Score other = others.get(i);
                                        Entity otherEntity = other.getUser();
                                        EntityBasic otherEntityBasic = otherEntity.getEntityBasic();

                                        com.peldelix.sdk.UI.components.Score score = new com.peldelix.sdk.UI.components.Score(getContext());
                                        score.setEntity(otherEntity);
                                        score.setAvatar(otherEntity, Leaderboard.this);
                                        score.setTag(otherEntityBasic.getDisplayName());
                                        score.setScore(other.getValue());
                                        score.hideRank();

                                        score.setBackgroundColor(i % 2 == 0 ? 0xfff7f7f7 : 0xffeeeeee);
                                        score.setEntity(otherEntity);

                                        addScrollingView(score);
                                    }
                                }

                                @Override
                                protected void onFailure(OperationBase op) { }
                            });

                            operationHandler.sendOperation(getOthers);
                        } else {
                            empty.setVisibility(View.GONE);
                            // Ranked rows in server order; even indexes get 0xffeaedf1 and odd
                            // ones white unless the row is the signed-in user.
                            for (int i = 0, l = scores.size(); i < l; i++) {
                                final Score other = scores.get(i);
                                Entity otherEntity = other.getUser();
                                EntityBasic otherEntityBasic = otherEntity.getEntityBasic();

                                com.peldelix.sdk.UI.components.Score score = new com.peldelix.sdk.UI.components.Score(getContext());
                                score.setEntity(otherEntity);
                                score.setRank(other.getRank());
                                score.setAvatar(otherEntity, Leaderboard.this);
                                score.setTag(otherEntityBasic.getDisplayName());
                                score.setScore(other.getValue());

                                // Highlight myself in the list
                                if (session.has(Session.Entity.Type.USER) && session.get(Session.Entity.Type.USER).getGuid().equals(otherEntityBasic.getGuid())) {
                                    score.setBackgroundColor(0xffff7f2a);
                                    score.setTextColor(0xffffffff);
                                } else {
                                    score.setBackgroundColor(i % 2 == 0 ? 0xffeaedf1 : 0xffffffff);
                                }

                                // On a following list the follow control is hidden; otherwise the
                                // entity is set on the row a second time.
                                if (getLeaderboard.suffix.endsWith("following")) {
                                    score.follow.setVisibility(View.GONE);
                                } else {
                                    score.setEntity(otherEntity);
                                }

                                addScrollingView(score);
                            }
                        }
                    }

                    protected void onFailure(OperationBase op) {
                        // Any failure of the main request raises an error notification. The
                        // spinner stays in place, because only onSuccess removes it.
                        NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "There was an error trying to communicate with the Peldelix servers"));
                    }
                });

                // Sent only after latest and the observer are set, so the answer always finds both
                // in place.
                operationHandler.sendOperation(getLeaderboard);
            }
        });
    }
}
