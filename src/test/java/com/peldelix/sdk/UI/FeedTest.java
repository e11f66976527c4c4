/*
 * Drives the social bar's feed as a player would. Players register and post through the operation
 * queue, the bar is opened, and taps, synthesized drags and typed text act on the views. waitFor
 * then polls until the lists' adapters show the expected rows. Each test signs up a fresh player
 * and tells rows apart by unique texts. The tests cover paging (15 feed rows and 5 comments per
 * load), the new-activities banner, auto refresh only while attached, and the offline view. They
 * also cover posting while signed out through the login screen, likes, follows from discussion and
 * leaderboard rows, and profiles.
 */
package com.peldelix.sdk.UI;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.components.CommentList;
import com.peldelix.sdk.UI.components.Discussion;
import com.peldelix.sdk.UI.components.Discussions;
import com.peldelix.sdk.UI.components.Follow;
import com.peldelix.sdk.UI.components.Score;
import com.peldelix.sdk.UI.content.DiscussionAdapter;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.UI.notification.NotificationHandler;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ScoreNotification;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.operations.GetUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The activity feed, a discussion, likes, follows and profiles, as a player uses them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-xhdpi")
public class FeedTest extends FeedTestBase {

    /**
     * A vertical drag at x=100: a down at pFromY, ten moves 16 ms apart in even steps, and an up
     * at 200 ms. From 50 to 400, the fifth move lands at 50 + 350*5/10 = 225.
     */
    private static void drag(View pView, int pFromY, int pToY) {
        long now = SystemClock.uptimeMillis();
        pView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, pFromY, 0));
        for (int i = 1; i <= 10; i++) {
            pView.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, 100, pFromY + (pToY - pFromY) * i / 10, 0));
        }
        pView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, pToY, 0));
        // Gives the list's scroll and any load the drag started time to run.
        idle(300);
    }

    /** The first row the list shows on screen. */
    private static View firstRow(View pList) {
        // find keeps child order and skips hidden views, so index 0 is the topmost visible
        // Discussion view.
        return find(pList, Discussion.class).get(0);
    }

    @Test
    public void readFeedPullNewerAndOlder() throws Exception {
        signUp();
        for (int i = 1; i <= 17; i++) {
            post(game(), "read " + i);
        }
        Discussions feed = openFeed();
        // Seventeen posts but one page of 15, newest first: read 17 down to read 3.
        waitFor(() -> rows(feed) == 15);
        assertEquals("read 17", content(feed, 0));
        assertEquals("read 3", content(feed, 14));

        post(game(), "read 18");
        // Pulling down from near the top loads read 18 above the existing rows.
        drag(feed, 50, 400);
        waitFor(() -> rows(feed) == 16);
        assertEquals("read 18", content(feed, 0));

        // Scrolls to the last row, so the next drag asks for older rows. That adds read 2 and read
        // 1 after row 15.
        feed.setSelection(15);
        idle(300);
        // A short drag up from the bottom, ending below where the pull at the top started.
        drag(feed, 400, 200);
        waitFor(() -> rows(feed) > 16);
        assertEquals("read 2", content(feed, 16));
        assertEquals("read 1", content(feed, 17));
    }

    @Test
    public void newActivitiesBannerWhileBarIsOpen() throws Exception {
        signUp();
        for (int i = 1; i <= 6; i++) {
            post(game(), "banner " + i);
        }
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) >= 6);
        // Leaves the list scrolled away from the top before the bar closes.
        feed.setSelection(4);
        peldelix.closeSocialBar();
        post(game(), "banner 7");
        post(game(), "banner 8");
        // The bar opens while a pop-up shows (its hide timer left out: the test takes it away).
        ScoreNotification popUp = new ScoreNotification("New score saved!", "1");
        // A handler that ignores every message keeps the pop-up shown until finally removes it.
        popUp.setNotificationHandler(new NotificationHandler(Looper.getMainLooper(), NotificationManager.getInstance()) {
            @Override
            public void handleMessage(Message pMessage) {
            }
        });
        Layer.getInstance().addNotification(popUp);
        idle(300);
        try {
            peldelix.openSocialBar();
            // The two posts made while closed are announced as 2 new activities, yet are already
            // in the list with banner 8 on top.
            waitFor(() -> text(page(), "2 new activities") != null);
        } finally {
            Layer.getInstance().removeNotification(popUp);
        }
        assertEquals("banner 8", content(feed, 0));

        post(game(), "banner 9");
        // Advances the looper clock by 30 s so any timed refresh scheduled in that span runs.
        idle(30000);
        waitFor(() -> text(page(), "1 new activity") != null);
        // Tapping the banner dismisses it, with banner 9 at the top.
        click(text(page(), "1 new activity"));
        waitFor(() -> text(page(), "1 new activity") == null);
        assertEquals("banner 9", content(feed, 0));
    }

    @Test
    public void autoRefreshRestsWhileTheFeedIsDetached() throws Exception {
        signUp();
        post(game(), "rest 1");
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("rest 1"));
        int shown = rows(feed);
        ContentView page = page();
        ViewGroup parent = (ViewGroup) page.getParent();
        // Detaches the whole page. Neither 30 s of looper time nor settle may change the row count
        // while it is detached.
        parent.removeView(page);
        post(game(), "rest 2");
        idle(30000);
        settle();
        assertEquals(shown, rows(feed));

        // Once reattached, the next 30 s bring rest 2 to the top.
        parent.addView(page);
        idle(30000);
        waitFor(() -> content(feed, 0).equals("rest 2"));
    }

    @Test
    public void emptyAndOfflineViews() throws Exception {
        signUp();
        post(game(), "offline");
        // Drops the cached recent-activities answer so the offline open cannot be served from the
        // cache.
        Cache.getInstance().purge(Peldelix.API + "games/" + game() + "/activities/recent");
        network(false);
        Discussions feed;
        try {
            feed = openFeed();
            waitFor(() -> text(page(), "Connection Lost") != null);
            assertNotNull(text(page(), "No internet connection!"));
        } finally {
            network(true);
        }
        // Closing and reopening the bar while online reloads the feed, which then shows the post
        // and no offline message.
        peldelix.closeSocialBar();
        idle(300);
        peldelix.openSocialBar();
        waitFor(() -> rows(feed) > 0);
        assertEquals("offline", content(feed, 0));
        assertNull(text(page(), "Connection Lost"));
    }

    @Test
    public void postToTheFeedSignedInAndSignedOut() throws Exception {
        String name = signUp();
        Discussions feed = openFeed();
        type(page(), "signed in");
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("signed in"));
        // A successful post clears the input.
        assertEquals("", find(page(), EditText.class).get(0).getText().toString());

        signOut();
        // Signed out, posting brings up a floating login screen, whose first two fields take the
        // name and password.
        type(page(), "signed out");
        waitFor(() -> !find(Layer.getInstance(), FloatingScreen.class).isEmpty());
        FloatingScreen login = find(Layer.getInstance(), FloatingScreen.class).get(0);
        List<EditText> fields = find(login, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(PASSWORD);
        click(text(login, "Log in"));
        // After logging in, the post typed while signed out appears.
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("signed out"));
    }

    @Test
    public void discussionCommentsFiveAtATime() throws Exception {
        signUp();
        post(game(), "discuss");
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("discuss"));
        String discussion = ((DiscussionAdapter) adapter(feed)).getItem(0).getActivityBasic().getGuid();
        signUp();
        for (int i = 1; i <= 7; i++) {
            post(discussion, "comment " + i);
        }

        click(firstRow(feed));
        CommentList comments = find(page(), CommentList.class).get(0);
        // Header plus comments 3 to 7, oldest first.
        waitFor(() -> rows(comments) == 6);
        assertEquals("discuss", content(comments, 0));
        assertEquals("comment 3", content(comments, 1));
        assertEquals("comment 7", content(comments, 5));

        // The link loads the remaining two, putting comment 1 at row 1, and disappears once none
        // are left.
        click(text(comments, "See older comments..."));
        waitFor(() -> rows(comments) == 8);
        assertEquals("comment 1", content(comments, 1));
        idle(300);
        assertNull(text(comments, "See older comments..."));

        type(page(), "comment 8");
        waitFor(() -> rows(comments) == 9);
        assertEquals("comment 8", content(comments, 8));
        // The header's comment counter includes the new comment.
        assertEquals("8", label(firstRow(comments).findViewById(Discussion.COMMENT_ID)));
    }

    @Test
    public void likeFollowAndOpenProfile() throws Exception {
        String author = signUp();
        post(game(), "like me");
        signUp();
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("like me"));
        View like = firstRow(feed).findViewById(Discussion.HI5_ID);
        click(like);
        // The like shows at once. A freshly opened feed shows 1 too, so the like reached the
        // server.
        assertEquals("1", label(like));
        Discussions reread = openFeed();
        waitFor(() -> rows(reread) > 0);
        assertEquals("1", label(firstRow(reread).findViewById(Discussion.HI5_ID)));

        click(firstRow(reread));
        CommentList comments = find(page(), CommentList.class).get(0);
        waitFor(() -> rows(comments) == 1);
        // A second tap in the discussion takes the like back to 0.
        click(firstRow(comments).findViewById(Discussion.HI5_ID));
        assertEquals("0", label(firstRow(comments).findViewById(Discussion.HI5_ID)));
        click(firstRow(comments).findViewById(Discussion.FOLLOW_ID));
        // Gives the follow request time to finish before the profile is opened.
        idle(1000);

        click(firstRow(comments).findViewById(Discussion.AVATAR_ID));
        assertTrue(page() instanceof UserProfile);
        assertNotNull(text(page(), author));
        assertNotNull(text(page(), "1\nFollowers"));
        assertNotNull(text(page(), "0\nFollowing"));
    }

    @Test
    public void followButtonReboundFromOwnEntityShows() throws Exception {
        signUp();
        // other holds the first player's guid and me the second's. Both are fetched after the
        // second sign-up, so the session user is me.
        GetUser other = new GetUser();
        other.guid = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        signUp();
        GetUser me = new GetUser();
        me.guid = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        run(other);
        run(me);
        Follow follow = new Follow(activity);
        follow.setEntity(me.user);
        // The same Follow view hides for the signed-in player's own entity and must show again
        // when rebound to another player.
        assertEquals(View.INVISIBLE, follow.getVisibility());
        follow.setEntity(other.user);
        assertEquals(View.VISIBLE, follow.getVisibility());
    }

    @Test
    public void followFromLeaderboardRow() throws Exception {
        String author = signUp();
        // 2000000000 plus at most 999 stays below Integer.MAX_VALUE (2147483647) and differs
        // between runs.
        peldelix.submitScore("distance", 2000000000 + (int) (System.nanoTime() % 1000));
        // Operations run one at a time, so the score is in once this post is.
        post(game(), "scored");

        signUp();
        peldelix.openSocialBar();
        page().next(new Leaderboard(activity, "distance"));
        waitFor(() -> text(page(), author) != null);
        // The author's name sits directly inside the Score row, so its parent gives the row and
        // its follow button.
        Score row = (Score) text(page(), author).getParent();
        click(row.follow);
        idle(1000);
        // Reopens the leaderboard to read the row anew. The author's profile must then count the
        // one follower.
        page().next(new Leaderboard(activity, "distance"));
        waitFor(() -> text(page(), author) != null);
        click(((Score) text(page(), author).getParent()).findViewById(Score.AVATAR_ID));
        assertNotNull(text(page(), "1\nFollowers"));
    }
}
