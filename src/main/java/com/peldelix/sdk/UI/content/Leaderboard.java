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
    private boolean titleSet = false;
    private SegmentedControl segmentedControl;
    public String devIdString;
    /**
     * This is the path appended to the leaderboard request. It is devIdString, devIdString +
     * "/following", or devIdString + "/others".
     */
    private String suffix;
    private MyScore myScore;

    private LinearLayout login;
    private LinearLayout empty;

    private ProgressBar loading;

    /**
     * These are the tab ids passed to the segmented control and matched in its listener.
     */
    private final static int BUTTON_WORLD = 1;
    private final static int BUTTON_FOLLOWING = 2;

    public Leaderboard(Context context, final String devIdString) {
        super(context);

        this.devIdString = devIdString;

        // Login
        login = new LoginHeader(getContext());
        // The login header starts hidden, and refresh() decides whether it shows.
        login.setVisibility(GONE);
        login.setGravity(Gravity.CENTER);

        addStaticView(login);

        // Empty
        empty = new LinearLayout(getContext());
        // The empty hint stays hidden until a following request comes back with no scores.
        empty.setVisibility(GONE);
        empty.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        addScrollingView(empty);

        LinearLayout.LayoutParams emptyIconLayoutParams = new LinearLayout.LayoutParams(scale(48), scale(48));
        emptyIconLayoutParams.setMargins(scale(8), 0, 0, 0);
        ImageView emptyImage = new ImageView(getContext());
        byte[] emptyIconData = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAKgAAACWCAYAAABKO8NpAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMDQvMTPdBxBSAAAP60lEQVR4nO2de9SVVZ3HPxxQUNTQUNMs7WflBSlwGHOsUPEWAS6d6Y5rpkxNV17KxpqLtCprVVpRWWFZmiIZNRNokBccHS27UAYsRSDiN7ZWNON1gTdwCt7+2PvF4+s573me5+zbc87+rPWul/Weh72/D3zf/exn79/+/UYMDAzQi6jqXsBU4EjgUOAQYF9gN2CsvewZ4GngYWAdsBb4LXCPiDwRWnPmxYzoJYOq6kHAbOB0YDLQqNjUdmAFsAhYICIPudCXKU/tDaqqI4DpwCXAscAIx10MAHcDVwC3iEi9/8FqRq0NqqozgcuASYG6XAnMEZElgfrre2ppUFV9FXAlMCOShKXABSLyP5H67xuqztGioapnAauJZ05s36utloxHajOCququwLcwL0EpsQA4R0SejS2kF6mFQVV1b2AJcFRsLW1YDswUkUdjC+k1kjeoqh4A3IFZx0yZdcCJIvLH2EJ6iaQNakfOn5K+OQdZB7w5j6TuSPYlyc45l1Afc4LRusRqzzggWYNiXohSnXMOx1EY7RkHJGlQu3yT2tt6GWbnJSg3JDcHtYvwq4FdYmvpki3AhLyY3x0pjqBXUn9zgrmHK2OLqDtJGdTurcfcIXLNDHtPmYok84i3UUm/JVzgRyhWAkfmKKhqpDSCTqf3zAnmnqbHFlFXUjLoJbEFeKSX780rSTzibSS84j7YOBUGAMmR+eVJZQSdTe+aE8y91XldNxqpGPT02AIC0A/36Jzoj3h7+vJR0vll8cV2YO98WrQcKZhiKmno8E0Dc6+ZEqRgjDoGhFSln+7VCSkYdEJsAQHpp3t1QgoGPTi2gID00706YVRsAZh0NP1C9HtV1ZcApwDTgInAa4C9gJHANuAJYD1wP3AncJuIbI6jNo23+O309hpoMwMiEuWppapHARcDpwGjS/zV54DFwJdEZLkPbcORgkHjb2WFpREycERVDwa+DLiIqloCfEhENjhoqxBR56A2ginjCVU9F3gAN+bEtvOAbTcIKYyg+RHvGFUdCVwNvM9jN9cCZ4vINo99JPEW/3hsAQHxfq/WnIvwa05s+4tsf95IwaAPxxYQkBD3ejUwK0A/2H6u9tlBCgYNNuFOAK/3aueGvkfOobzP55w0BYOuji0gIN7u1b6tz/XVfgfm2v6dk4JBg6+tRcTnvX4ZGOOx/eEYY/t3TgoGvQcTitbrbMfcq3PsInzs06MzrQ6nRDeojY9cEVtHAFZ4jAW92FO7ZXGuI7pBLYtiCwiAl3u0e+un+Wi7AqdZPc5IxaALMAfLepUBzD364BTK7a37ZDRGjzOSMKg97Xh3bB0eudvjic5pntqtilM9SRjUcgVsAR7xeW8TPbZdBad6UjLoLZg0Mb3GSsy9+eI1HtuuglM9yRjUhqDNia3DA3M8h9ft5bHtKjjVk4xBAWwFt6WxdThkqc+qdDZc0WuwRgVGqqozXyVlUMsFmOSvdWcL5l68YUdmr+FuFdgmIs42XpIzqM1IfGFsHQ64MFB25dQSQTjVk5xBAUTk2/hbNwzBAnsPIVgfqJ+iONWTpEEt51DPQJLlGO2huD9gX0VwqidZg9ralzMxxbHqwjpMScSQdTvvDNhXEZzqSdagALZi24nUw6SDpRBDV5m7DXM0OAWew+hxRtIGBbC1L99M2o/75ZgSiMHrdNqkCotD99uGxa6TPCRvUNgxkh5Pmi9OC4DjI9fn/FLEvptxriP6seOy2ApuXyV+LaUtmKWkUG/rw6KqPyZu0PISEXF+WK8WI2gz1hATiLvjtBRTRS4Jc1o+BGyN1PdW279zajeCNmOLZF1GuPI1KzF76962L7vBnq6cF6Hr80TkKh8N19qgsGM/ejqm1MuxuM9SMoCJVb0CuCX1glyqeg1hjx5fKyJn+mq89gZtxpazmY0pWDCZ6lOY7ZhzUoswu0IPudAXgqbMIiGSN/wYON1n+pueMmgztjjDVOBI4FDgEEx+zt2AsfayZ4CnMRk/1gFrMeUY76lzsYNeys3UswYdjsGseqk/rrvFzknn4va8/Fbgw77mnEPpS4P2E3XPD5oN2ifkDMuZWpBz1Gdqiao2XEbCuyIbNFMZVR0FHCQiv/fVR7Jbnao6TlUPia2jCqq6X6R+j1PVzwfs8oPAelW9TVVn+ag5kNwIqqoTgIswC+5/BCaKyP/HVVUOVd0IrAG+gjnZ6fXRqaonAZ8B/hbYJCJ7+uzP9rkfZu1496YfrwQ+CdzkagkvGYOq6hTgE8CMIR99TEQuD6+oGqq6My8MIF4DXA7cICJ/cdzX4cAXMFu9zezjO/xPVW8E3tXm43uBD4rIqm77iW5QVT0U+DTwD20ueQo4PEYwcBXstGRti482AJcCC7sdXezc72PAx4GdW1xysogs66aPDv2/Dfhhh8u2YTYJ5ohI5SiraHNQVX2Zqn4HU8ennTnBPEKuDKPKCYe2+fnBwI3Ar1X1TVUbV1UBfoH5pW5lTvBYVVlVDwC+VeDSkcA/A8tV9Yiq/QU3qKo27BbcWuBMimXGOE1V/96vMme0M+ggfwP8VFXnq+o+ZRpW1RnAfcCUDpceU6bdEv03gOuBMnPciRiTvrtKn0ENal+AfoaJWSyb6PQbqvpS96qcUzQ29Qxgnaq+t0Tb/waMK3DdNFX1ceLgk5ijN2XZBfieql5W9k0/iEFVdYSqXoJ5y/u7is3sS5xg3LJMLnHtOOBaVb254Gj68YLtjgFOLqGjI6r6dswcuhsuxQw0hU0aoizfPsBPMG+y3Zb/fruqvqd7VX5Q1T0xYX1lmQWssstFbRGR/6J4ot8zKuhoiaoeA1znqLlzgeuLmtSrQVX1eMyo+RaHzc7zVZPHAVWfDgAvA25V1Tkd/vMuK9je6ar68i70AKCqEzEDjMspwxkUrOnkzaCq+gFgGeB6V2UP4Pt2vTE1qszPmmkAnwIWq+purS6wo2iRRL8jgQ93I0ZVJ2ECRpwWRrBcZKd9w+LcoPYt/QrgKvzlrpwCfNFT293gat53KuZN/4A2nxe99/NV9bVVBKjqNMx0YnyVv1+Qz6nqicNd4NSgqror8B+Y9S/fnF/yDdgrqvoK4HUOm5wE/FJVD2vx2UJgY4E2RgPXlX3aqOoFwK2Yp5VPGsCNw/wiujOojTNcgjmwFoqrfFQ3q4iPWkUvx4ykb2j+oYj8GfhGwTaOxph0p04XquoBqnozJjFGx+sdMR64pt2824lBrTlvp/s5WFlGAzfb05yxabcv3S0vBW4falLgGqDo3v67gDtUtWWBA1XdV1U/h9k8CVXKu5mTaHPAr+u9ePtYX4an3YuCrAGOEZFNMTq38zzfGfieBI4TkR1lI1X1Jsx8tSjbMNnnfmXbG48ZYY8jfq77TcCrReTx5h92NYLauc1i4poT4DDgFvvLEoMPBOhjD8xI2ryVWnZtciTwVsyO0Fzg34ETiG9OMJsWL9qIqDyC2jnDDUBKC+d3AdNFJFi+TFXdHRO36vuFYpA/AG8QkYdVdTTwSMC+ffNn4LDmU6PdjKCfIC1zgpkDLw48kl5IWIMcCCxR1V3tL+J/BuzbNzsxpGJyJYOq6jsovi8cmrcAS11X3W2FzV7ScbHZA1OAwcx6qSSvdcWZqrpj7bW0QW1E0jVOJbnnOOAuVd3fcz+X42eXpQjvVtWLMS+oIXPi+2YMJgwTKGlQVR2LWYgf2+naBJiMCQ4uE11UGFU9GXi/j7ZL8HnMgv4dkXW45p8G/1B2BJ1L54DclNgf+LmNC3CG3TW6wWWbFRmFidJPOX9/FQ5X1SOhhEFV9VTgbG+S/DEGs+O0UFX37rYxVR2Hie7pui1HHEicxXXfnAoFl5lsJPtqTNBwnXkC+Cgm6Wrpo8B25PwJUPmMTaYwvxKRo4sa9NvEn2+5ZA0mrO0HRY1qVy6+jt/onszzbAf26mhQVX0j5hxRL7IRmI/JSLzCBmHswC5VTccUCBi6F57xzwnDGtSe4vsN5c7Z1JXngAeB/8W8fOyH2ULt9phKpjof7fSP/4/0hznBREZNpn/utw5MaDuC2n3e9cArgkrKZJ7nruGWmc4jmzMTl1e2HEFtGN1DuD/wlsmUYXO7EfS9ZHNm4rPbi0ZQG+f5IPXa0sz0KK1G0JPI5sykwUArg54bXEYm05oNL3jE2zxKG8mL05k0mDd0BJ1NNmcmDQaArw016DtjKMlkWjBPRB7cYVBVfSU5ICKTBr/Epk9qHkF7Meg1Uz/uA2aJyBZ4oUFdVMPNZLrhWmCqiDw2+IMRAwMDg1ubm3CbpDSTKcr/AeeKyE1DPxgcQY8imzMTns3AvwLSypzw/JLS1GCSMhlz5GYecJ2IPDnchYMGzW/vGd9sxBytWQjcW7Ta3qBBU0kCm+kdtgA/x+S4Xwb8pkoJyBEbNmwYD3gtPJrpeZ7E5EddhVkmug9Y5aJK9ShMqbpMf/Aw5o15D/u1O+3rfT6DSYe4qenrMcyhwj9hUk7+AVgnIo/4EjwKeLWvxjPJsUpETmn3oaqOcl0yvFsaZIP2E8MWQEvNnGAMemBsEZlg1O4QZANTgi/TH+zcnBy2DjTIh+P6jVI16mPTIF6G4EwcitSbT4YGvVMhIlOMWg1IDXKQSL8xOraAMnitF59JkuFq0SdHNmj/UbsRdGtsEZmgbI4toAwNzH5qpn+o1f93A1jR8apMr/As8LvYIsrQAG6NLSITjGUp7rcPRwMT5fx0bCGZIMyPLaAsDXsm5DuxhWS8o0DLg2kpM7jM9GlMQGqmd/mXuj3ewRrUHpS/MLKWjD8Wi8gPY4uowo6FehGZT/pltjPlUeCs2CKqMnQn6TzMKbxMb/AYMFNEHo8tpCovMKg9hTeL3qs/3o88AkwTkTWxhXTDi/biReRZYAZwfXg5GUesA44WkftjC+mWTrU6zwe+SPujqZn0+AFwlog8FVuIC4pUOz4CuAF4fRBFmapsBi4SketiC3FJx3A7EXkAmAJ8BOiJ38oeZD5wSK+ZEwqMoM3YKiCXYkrV7ORLVKYwd2EW4JfHFuKLUgYdxOaz/whwNvnISAxuAz4rInfHFuKbSgYdRFXHYep6ngMc5khTpjWbge8C36z70lEZujLoILa+57EYo54KjO260QyYWkH3Ynb4FtolwL7CiUGbUdVdgBOBd2DMmo81l2M78N+YMMgficif4sqJi3ODNqOqozHpxU/CmHYSNTtVGIiNmCSvdwC3i0jO12rxatCh2LxAJwBvwmR1nkR/bgKsB5YDvwDu7Kc5ZVmCGnQodoSdhDHrZOAI4HB6Zw67Dfg98CCwEvg1sLzOwRuhiWrQVtgXrgOBCZi69a8CDrJfQnrLWtsw2YYVeMh+/Q5jyrUu0mD3M8kZtBN2s2A/TNrI8cD+9vvewJ6YtNZDvwDG0D5pwXae3yXbav/8FCb3+mbMma3HMemzH7XfH7HfN9YxUr0u/BW/SkorDcvjRQAAAABJRU5ErkJggg==", Base64.DEFAULT);
        emptyImage.setImageBitmap(BitmapFactory.decodeByteArray(emptyIconData, 0, emptyIconData.length));
        emptyImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        emptyImage.setLayoutParams(emptyIconLayoutParams);
        empty.addView(emptyImage);

        LinearLayout.LayoutParams emptyLetterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView emptyText = new TextView(getContext());
        emptyText.setLayoutParams(emptyLetterLayoutParams);
        emptyText.setText(Html.fromHtml(StringsResource.getInstance().get("LeaderboardNoFollowers")));
        emptyText.setPadding(scale(8), 0, scale(8), 0);
        emptyText.setTextColor(0xffa1a1a1);
        emptyText.setTextSize(11);
        emptyText.setGravity(Gravity.LEFT);
        empty.addView(emptyText);

        // My Score
        myScore = new MyScore(getContext());
        // This row stays hidden until a leaderboard loads while a user is signed in.
        myScore.setVisibility(GONE);

        RelativeLayout.LayoutParams myScoreLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scale(64));
        // The top margin is negative and 2 units larger than the height (66 against 64), so this
        // row is pulled up past its own height within the scrolling content.
        myScoreLayoutParams.setMargins(0, -scale(66), 0, 0);

        myScore.setLayoutParams(myScoreLayoutParams);

        addScrollingView(myScore);

        // Segmented Control
        segmentedControl = new SegmentedControl(getContext());
        // World is added first and Following second.
        segmentedControl.addButton(BUTTON_WORLD, StringsResource.getInstance().get("LeaderboardWorldButton"));
        segmentedControl.addButton(BUTTON_FOLLOWING, StringsResource.getInstance().get("LeaderboardFollowingButton"));
        segmentedControl.setOnActivatedListener(new SegmentedControl.OnActivatedListener() {
            public boolean onActivated(int oldId, int newId) {
                switch (newId) {
                    case BUTTON_WORLD: {
                        suffix = devIdString;

                        // Only the following path ever shows the empty hint, so switching back to
                        // World has to hide it.
                        if (empty.getVisibility() == View.VISIBLE) {
                            empty.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case BUTTON_FOLLOWING: {
                        // A signed-in user gets the people they follow. Without a user there is no
                        // following list, so "/others" is requested instead.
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

        // The spinner is not added here. refresh() adds it after the empty hint on every rebuild.
        loading = new ProgressBar(getContext());
        loading.setLayoutParams(loadingParams);
        loading.setIndeterminate(true);

        // This runs only after login, empty, myScore and segmentedControl are assigned, because
        // the World branch of the listener touches empty and refresh() uses all four. refresh()
        // calls suffix.endsWith, so suffix must be set before its posted runnable runs.
        segmentedControl.activate(BUTTON_WORLD, true);

        // Entity change observer
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            public void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after) {
                if (type == Session.Entity.Type.USER) {
                    refresh();
                }
            }
        });
    }

    public void refresh() {
        // Update all the elements
        post(new Runnable() {
            public void run() {
                // The login header is hidden on the following list and whenever a user is signed
                // in. It shows only for a signed-out session on World or "/others".
                login.setVisibility(suffix.endsWith("following") || session.has(Session.Entity.Type.USER) ? View.GONE : View.VISIBLE);

                // This keeps the highlighted tab in step with suffix. For example, "/others" still
                // highlights Following.
                if (suffix.endsWith("following") || suffix.endsWith("others")) {
                    segmentedControl.activate(BUTTON_FOLLOWING, false);
                } else {
                    segmentedControl.activate(BUTTON_WORLD, false);
                }

                // The scrolling content is rebuilt from scratch on every refresh in a fixed order:
                // my score, tabs, empty hint, spinner. Score rows are then appended below them.
                scrollingContent.removeAllViews();

                addScrollingView(myScore);
                addScrollingView(segmentedControl);
                addScrollingView(empty);
                addScrollingView(loading);


                // The authenticated user is fetched only when a session user exists. This request
                // runs alongside the leaderboard request, with no ordering between them.
                if (session.has(Session.Entity.Type.USER)) {
                    GetAuthenticatedUser getUser = new GetAuthenticatedUser();
                    getUser.setObserver(new OperationObserver(true) {
                        @Override
                        protected void onSuccess(OperationBase op) {
                            try {
                                JSONObject user = ((GetAuthenticatedUser) op).user;
                                // The avatar and display name sit under data.user.data. If any key
                                // is missing, the error is logged and my-score keeps whatever it
                                // showed before.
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
                getLeaderboard.setObserver(new OperationObserver(true) {
                    public void onSuccess(OperationBase op) {
                        // The spinner is removed only here, on success. After a failure it stays
                        // in the list until the next refresh rebuilds the content.
                        scrollingContent.removeView(loading);
                        scrollingContent.setGravity(Gravity.CENTER_HORIZONTAL);

                        Session session = Session.getInstance();

                        com.peldelix.sdk.resources.Leaderboard leaderboard = ((GetLeaderboard)op).leaderboard;
                        LeaderboardBasic basic = leaderboard.getLeaderboardBasic();
                        Score me = leaderboard.getMyScore();
                        ResourceFactory<Score> scores = leaderboard.getScores();

                        // The title is taken from the first successful response only. Later
                        // refreshes and tab switches leave it unchanged.
                        if (!titleSet) {
                            titleSet = true;
                            setTitle(basic.getName());
                        }

                        if (session.has(Session.Entity.Type.USER)) {
                            // The server returns a null-object score when the signed-in user has
                            // not scored yet. In that case the row shows the no-score state
                            // instead of a rank.
                            if (!me.isNull()) {
                                myScore.setRank(me.getRank());
                                myScore.setScore(basic.getUnits(), me.getValue());
                            } else {
                                myScore.setNoScoreYet();
                            }

                            myScore.setVisibility(View.VISIBLE);
                        }

                        // Special case for handling the following scores
                        if (scores.size() == 0 && suffix.endsWith("following")) {
                            empty.setVisibility(View.VISIBLE);

                            final GetLeaderboard getOthers = new GetLeaderboard();
                            // The fallback request always uses "/others" under the same
                            // devIdString.
                            getOthers.suffix = devIdString + "/others";
                            getOthers.setObserver(new OperationObserver(true) {
                                @Override
                                protected void onSuccess(OperationBase op) {
                                    // These fallback rows have no rank and use their own pair of
                                    // alternating greys, so they read as suggestions rather than
                                    // standings.
                                    ResourceFactory<Score> others = ((GetLeaderboard)op).leaderboard.getScores();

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

                                        // Even indexes get the lighter grey and odd indexes the
                                        // darker one, e.g. rows 0, 1, 2 are f7, ee, f7.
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
                                    // Standard rows alternate from index 0 with the blue-grey
                                    // first and white second.
                                    score.setBackgroundColor(i % 2 == 0 ? 0xffeaedf1 : 0xffffffff);
                                }

                                // On the following list, the follow control is hidden for every
                                // row.
                                if (suffix.endsWith("following")) {
                                    score.follow.setVisibility(View.GONE);
                                } else {
                                    score.setEntity(otherEntity);
                                }

                                addScrollingView(score);
                            }
                        }
                    }

                    protected void onFailure(OperationBase op) {
                        // Any failure of the leaderboard request shows the same generic error
                        // notification, with nothing from the operation itself.
                        NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "There was an error trying to communicate with the Peldelix servers"));
                    }
                });

                operationHandler.sendOperation(getLeaderboard);
            }
        });
    }
}
