/*
 * Drives two players through the game server so that the second one's comment, like and follow
 * create notifications for the first, then checks those notifications in the social bar.
 * notified() builds that state and leaves the first player signed in. openList() moves the bar to
 * the Notifications page and waits for its rows, which rows() collects by view type. badge() reads
 * the unread indicator. signOut clears the session user after each test.
 */
package com.peldelix.sdk.UI.notification;

import android.view.View;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.LayerTestBase;
import com.peldelix.sdk.UI.content.Discussion;
import com.peldelix.sdk.UI.content.Notifications;
import com.peldelix.sdk.UI.content.UserProfile;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithUsernameOrEmail;
import com.peldelix.sdk.operations.Discuss;
import com.peldelix.sdk.operations.GetDiscussions;
import com.peldelix.sdk.operations.GetNotifications;
import com.peldelix.sdk.operations.ToggleFollow;
import com.peldelix.sdk.operations.ToggleLike;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Another player's comment, like and follow reach the notifications list and the unread badge; reading one.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest extends LayerTestBase {

    static boolean badge() {
        // The indicator is a private field of the bar, so it is read by reflection; INVISIBLE and
        // GONE both count as no badge.
        return ((View) ReflectionHelpers.getField(bar(), "indicator")).getVisibility() == View.VISIBLE;
    }

    @After
    public void signOut() {
        Session.getInstance().put(Session.Entity.Type.USER, null, null);
    }

    /**
     * A new player posts; another player comments on it, likes it and follows its author; the first player logs
     * in again. Returns the other player's name.
     */
    private static String notified() throws Exception {
        // login registers a new name on each call, so me and other below are two distinct players.
        String me = PopUpTest.login();
        String myGuid = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
        Discuss post = new Discuss();
        post.comment = "My first post";
        post.target = Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
        run(post);
        // Entry 0 of the discussions read back is taken as the post just made; its guid is what
        // the second player reacts to.
        String posted = run(new GetDiscussions(null, false, 1)).activities.get(0).getActivityBasic().getGuid();

        // Signing in the second player replaces the first in the session, so the three actions
        // below come from other.
        String other = PopUpTest.login();
        Discuss comment = new Discuss();
        comment.comment = "Nice one";
        comment.target = posted;
        run(comment);
        ToggleLike like = new ToggleLike();
        like.id = posted;
        run(like);
        ToggleFollow follow = new ToggleFollow();
        // The follow targets the first player's user guid, not the post.
        follow.entity = myGuid;
        run(follow);

        AuthenticateUserWithUsernameOrEmail login = new AuthenticateUserWithUsernameOrEmail();
        login.usernameOrEmail = me;
        login.password = "secret1";
        OperationHandler.getInstance().sendOperation(login);
        // Until the re-login finishes, the session still holds the other player's guid, so a
        // matching guid shows the first player is back.
        waitFor(() -> myGuid.equals(Session.getInstance().get(Session.Entity.Type.USER).getGuid()));
        return other;
    }

    /** Opens the notifications page from the bar's menu and waits for its three rows. */
    private void openList() throws Exception {
        Layer.openSocialBar();
        idle(300);
        text(bar(), "\u2261").performClick();
        idle(300);
        ((View) text(bar(), "Notifications").getParent()).performClick();
        idle(300);
        assertTrue(page() instanceof Notifications);
        // One row each for the follow, the like and the comment.
        waitFor(() -> rows().size() == 3);
    }

    @Test
    public void anotherPlayersCommentLikeAndFollowReachTheListAndTheBadge() throws Exception {
        String other = notified();
        // All three notifications are still unread here, so the badge must show before the list is
        // opened.
        waitFor(NotificationListTest::badge);

        openList();
        // The follow was the last action and heads the list, and the comment comes last, so rows
        // run newest first.
        assertNotNull(text(rows().get(0), other + " is following you, you're so popular!"));
        assertNotNull(text(rows().get(1), other + " liked your activity, OMG!"));
        assertNotNull(text(rows().get(2), other + " commented on your activity, say something back..."));
        // Opening the list clears the badge.
        waitFor(() -> !badge());
    }

    @Test
    public void readingOneMarksItReadAndOpensWhatItIsAbout() throws Exception {
        String other = notified();
        openList();

        // Row 2 is the comment notification; tapping it leads to the discussion of the first post.
        rows().get(2).performClick();
        idle(600);
        assertTrue(page() instanceof Discussion);
        waitFor(() -> text(page(), "My first post") != null);
        GetNotifications read = run(new GetNotifications(null, false, 3));
        // Joining the three statuses into one string shows all of them on a failure; only the
        // tapped third notification reads 1.
        assertEquals("[0, 0, 1]", "[" + read.notifications.get(0).getNotificationBasic().getStatus() + ", "
                + read.notifications.get(1).getNotificationBasic().getStatus() + ", "
                + read.notifications.get(2).getNotificationBasic().getStatus() + "]");

        // Removing the discussion page brings back the list, so row 0, the follow, can be tapped
        // next.
        bar().removeContentView();
        idle(600);
        rows().get(0).performClick();
        idle(600);
        assertTrue(page() instanceof UserProfile);
        // The follow notification opens the follower's profile, which shows the other player's
        // name.
        assertNotNull(text(page(), other));
    }

    /** The rows of the notifications list on screen. */
    static List<com.peldelix.sdk.UI.components.Notification> rows() {
        // A short idle lets pending layout finish, so the search sees the current page.
        idle(100);
        return find(page(), com.peldelix.sdk.UI.components.Notification.class);
    }
}
