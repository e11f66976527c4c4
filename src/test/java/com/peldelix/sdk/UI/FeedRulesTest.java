/*
 * Covers edge cases under the feed UI using FeedTestBase's helpers. These include paging newer
 * activities with loadMore, recycled discussion rows rebound between header and comment layouts,
 * and the feed's Session observer existing only while attached. They also include likes and
 * follows rolled back after the connectivity broadcast reports no network. Every test signs up a
 * fresh player, posts through the operation queue, opens the feed and polls with waitFor until the
 * adapter holds the expected rows. Tests needing a viewer other than the author sign up a second
 * time.
 */
package com.peldelix.sdk.UI;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.components.CommentList;
import com.peldelix.sdk.UI.components.Discussion;
import com.peldelix.sdk.UI.components.Discussions;
import com.peldelix.sdk.UI.content.DiscussionAdapter;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.Entity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The rules under the feed's jobs: paging from the shown rows, comment rows reused as the header and back, and the
 * optimistic like and follow taken back when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-xhdpi")
public class FeedRulesTest extends FeedTestBase {

    @Test
    public void newerActivitiesComeFromTheFirstRowOnWithoutGaps() throws Exception {
        signUp();
        post(game(), "anchor");
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("anchor"));
        // With 17 newer posts, the first call with true fills rows 0..14 with after 15..after 1
        // and keeps anchor at row 15. The second call puts after 17 and after 16 on top, moving
        // after 15 to row 2.
        for (int i = 1; i <= 17; i++) {
            post(game(), "after " + i);
        }
        feed.loadMore(true, 15);
        waitFor(() -> content(feed, 0).equals("after 15"));
        assertEquals("after 1", content(feed, 14));
        assertEquals("anchor", content(feed, 15));
        feed.loadMore(true, 15);
        waitFor(() -> content(feed, 0).equals("after 17"));
        assertEquals("after 15", content(feed, 2));
    }

    @Test
    public void reusedRowsResetHeaderAndCommentParts() throws Exception {
        signUp();
        post(game(), "reuse");
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("reuse"));
        // The first row's activity guid is the target the comments are posted on.
        String discussion = ((DiscussionAdapter) adapter(feed)).getItem(0).getActivityBasic().getGuid();
        // A second player writes the comments, so they are the viewer's own while the header is
        // someone else's.
        signUp();
        for (int i = 1; i <= 6; i++) {
            post(discussion, "own " + i);
        }
        click(find(feed, Discussion.class).get(0));
        CommentList comments = find(page(), CommentList.class).get(0);
        // Six rows: the header plus the five newest of six comments, leaving one older comment for
        // the load-more link.
        waitFor(() -> rows(comments) == 6);
        ListAdapter adapter = adapter(comments);
        // The header's padding as a fresh row draws it, used as the reference for the recycled
        // view.
        int headerPadding = row(comments, 0).findViewById(Discussion.FOOTER_ID).getPaddingLeft();

        // A comment row by the signed-in player hides its follow button. The same view is then
        // rebound as the header and must show the header's padding and button.
        View view = adapter.getView(1, null, comments);
        assertEquals(View.INVISIBLE, view.findViewById(Discussion.FOLLOW_ID).getVisibility());
        adapter.getView(0, view, comments);
        assertEquals(headerPadding, view.findViewById(Discussion.FOOTER_ID).getPaddingLeft());
        assertEquals(View.VISIBLE, view.findViewById(Discussion.FOLLOW_ID).getVisibility());
        // Tapping load more on the rebound header must start its spinner.
        view.findViewById(Discussion.LOADMORE_ID).performClick();
        assertEquals(View.VISIBLE, view.findViewById(Discussion.PROGRESSBAR_ID).getVisibility());
        // Another header row reused while its spinner turns shows the link alone.
        View header = adapter.getView(0, null, comments);
        header.findViewById(Discussion.PROGRESSBAR_ID).setVisibility(View.VISIBLE);
        adapter.getView(0, header, comments);
        assertEquals(View.GONE, header.findViewById(Discussion.PROGRESSBAR_ID).getVisibility());

        // Rebinding that spinning view as a comment row must hide the spinner.
        adapter.getView(1, view, comments);
        assertEquals(View.GONE, view.findViewById(Discussion.PROGRESSBAR_ID).getVisibility());
        // Once the sixth, oldest comment arrives, nothing is left to load, so the header shows
        // neither the link nor the spinner.
        waitFor(() -> rows(comments) == 7);
        adapter.getView(0, view, comments);
        assertEquals(View.GONE, view.findViewById(Discussion.LOADMORE_ID).getVisibility());
        assertEquals(View.GONE, view.findViewById(Discussion.PROGRESSBAR_ID).getVisibility());
    }

    @Test
    public void feedAdapterFollowsTheGameOnlyWhileShownAndTakesNoHost() throws Exception {
        signUp();
        post(game(), "hostless");
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) > 0);
        // Reads Session's private static observers list by reflection. Detaching the feed must
        // drop exactly one entry, and reattaching must add it back.
        java.lang.reflect.Field field = Session.class.getDeclaredField("observers");
        field.setAccessible(true);
        List<?> observers = (List<?>) field.get(null);
        int shown = observers.size();
        ViewGroup parent = (ViewGroup) feed.getParent();
        parent.removeView(feed);
        assertEquals(shown - 1, observers.size());
        parent.addView(feed);
        assertEquals(shown, observers.size());

        ResourceFactory<Entity> items = new ResourceFactory<Entity>(Entity.class);
        items.add(((DiscussionAdapter) adapter(feed)).getItem(0));
        // Built with null as its third argument, the adapter must still handle an avatar tap
        // without throwing.
        new DiscussionAdapter(activity, items, null).getView(0, null, feed).findViewById(Discussion.AVATAR_ID).performClick();
    }

    @Test
    public void likeAndFollowAreTakenBackWhenOffline() throws Exception {
        signUp();
        post(game(), "offline like");
        signUp();
        Discussions feed = openFeed();
        waitFor(() -> rows(feed) > 0 && content(feed, 0).equals("offline like"));
        click(find(feed, Discussion.class).get(0));
        CommentList comments = find(page(), CommentList.class).get(0);
        View header = find(comments, Discussion.class).get(0);
        // The discussion's first load must be in, or its answer could land between the like and
        // its rollback.
        settle();
        // Offline, the like shows 1 at once, then falls back to 0 with an alert. The follow tap
        // must raise a new alert.
        network(false);
        try {
            header.findViewById(Discussion.HI5_ID).performClick();
            assertEquals("1", label(header.findViewById(Discussion.HI5_ID)));
            waitFor(() -> label(header.findViewById(Discussion.HI5_ID)).equals("0"));
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

            // Clears the recorded dialog so the wait below can only be satisfied by the follow's
            // alert.
            ShadowAlertDialog.reset();
            header.findViewById(Discussion.FOLLOW_ID).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests offline.
            network(true);
        }
        header.findViewById(Discussion.AVATAR_ID).performClick();
        idle(300);
        // Zero followers on the author's profile shows the offline follow was not kept.
        assertNotNull(text(page(), "0\nFollowers"));
    }
}
