/*
 * Robolectric tests that open the social bar's content pages through the SDK's show calls and its
 * menu, then inspect the view tree that results. The helpers sign a fresh user in or out with
 * queued operations and block on the Session, or on an observer flag, through the base class's
 * waitFor. Every assertion therefore runs only after the operations it depends on have answered.
 * Checks look up component classes and texts on the current page, and texts flattens a subtree
 * into the strings of its TextViews.
 */
package com.peldelix.sdk.UI;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.components.Achievement;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.MyScore;
import com.peldelix.sdk.UI.components.Score;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.Discussions;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.content.Leaderboards;
import com.peldelix.sdk.UI.content.Settings;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.operations.AwardAchievement;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.operations.GetLeaderboards;
import com.peldelix.sdk.strings.StringsResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The bar's pages: achievements, leaderboards, one leaderboard and the menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-xhdpi")
public class PagesTest extends LayerTestBase {

    /**
     * Queues one operation and blocks until its observer reports either success or failure. The
     * outcome itself is not returned, so callers check the Session or the page afterwards. A
     * one-element array holds the flag because the anonymous class and the lambda can only capture
     * effectively final locals.
     */
    private void send(Operation pOperation) throws InterruptedException {
        final boolean[] done = {false};
        pOperation.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase pBase) {
                done[0] = true;
            }

            @Override
            protected void onFailure(OperationBase pBase) {
                done[0] = true;
            }
        });
        // The observer is attached before the operation is queued, so the reply cannot arrive
        // while nothing is listening for it.
        OperationHandler.getInstance().sendOperation(pOperation);
        waitFor(() -> done[0]);
    }

    /**
     * Afterwards the Session holds a GAME entity and no USER entity, whatever state it started in.
     */
    private void signOut() throws InterruptedException {
        if (Session.getInstance().has(Session.Entity.Type.USER)) {
            OperationHandler.getInstance().sendOperation(new DeleteSession());
            waitFor(() -> !Session.getInstance().has(Session.Entity.Type.USER));
        }
        // This also runs when no user was signed in, so a test that starts signed out still waits
        // for the game session to exist.
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.GAME));
    }

    /**
     * Signs in a new player.
     */
    private void signUp(String pName) throws InterruptedException {
        signOut();
        AuthenticateUserWithRegistration registration = new AuthenticateUserWithRegistration();
        // The nanoTime suffix gives each call a new name, because a username that is already
        // registered is refused, as SignInTest checks.
        registration.username = pName + System.nanoTime();
        registration.email = registration.username + "@example.com";
        registration.password = "secret12";
        registration.passwordRepeated = "secret12";
        send(registration);
        // Fails right here if registration did not leave a user in the Session, rather than later
        // in a confusing page assertion.
        assertTrue(Session.getInstance().has(Session.Entity.Type.USER));
    }

    /**
     * The score goes to the "highscore" board, the same board that showLeaderboard opens in the
     * tests below.
     */
    private void submitScore(int pScore) throws InterruptedException {
        peldelix.submitScore("highscore", pScore, false);
        // SubmitScore tells no observer; operations run one at a time, so the next one's answer follows it.
        send(new GetLeaderboards());
    }

    /**
     * Collects the text of every TextView that find returns under pRoot; an empty list means the
     * subtree has none.
     */
    private static List<String> texts(View pRoot) {
        List<String> texts = new ArrayList<String>();
        for (android.widget.TextView view : find(pRoot, android.widget.TextView.class)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    @Test
    public void showAchievementsSignedOutShowsTheLoginHeader() throws InterruptedException {
        signOut();
        peldelix.showAchievements();
        // The wait also covers the row count, so the assertions run only once all three
        // achievement rows have been filled in, not on an empty page.
        waitFor(() -> page() instanceof Achievements && find(page(), Achievement.class).size() == 3);

        assertTrue(bar().isOpen());
        assertEquals("Achievements", bar().getTitle());
        // When signed out, the page carries exactly one login header above its rows.
        assertEquals(1, find(page(), LoginHeader.class).size());
    }

    @Test
    public void showAchievementsShowsLockedAndUnlockedRows() throws InterruptedException {
        signUp("achiever");
        AwardAchievement award = new AwardAchievement();
        award.id = "first_round";
        award.count = 1;
        award.setNotify(false);
        send(award);

        peldelix.showAchievements();
        waitFor(() -> page() instanceof Achievements && find(page(), Achievement.class).size() == 3);

        assertEquals(0, find(page(), LoginHeader.class).size());
        List<String> states = new ArrayList<String>();
        for (Achievement row : find(page(), Achievement.class)) {
            // A locked row shows the lock over its badge.
            boolean locked = find(row, ImageView.class).size() == 2;
            // get(0) is taken as the row's name, so the first TextView that find returns in a row
            // must be its title.
            states.add(texts(row).get(0) + (locked ? " locked" : " unlocked"));
        }
        // The expected list also fixes the row order, so reordering the achievements breaks this
        // test.
        assertEquals("[First round unlocked, Regular locked, Coin collector locked]", states.toString());
    }

    @Test
    public void showLeaderboardsListsThemAndARowOpensOne() throws InterruptedException {
        peldelix.showLeaderboards();
        // The wait is on the last board's name, so all three names are present by the time
        // containsAll runs.
        waitFor(() -> page() instanceof Leaderboards && text(page(), "Most coins") != null);

        assertTrue(bar().isOpen());
        assertEquals("Leaderboards", bar().getTitle());
        assertTrue(texts(page()).containsAll(java.util.Arrays.asList("High scores", "Longest run", "Most coins")));

        ((View) text(page(), "Longest run").getParent()).performClick();
        waitFor(() -> page() instanceof Leaderboard && "Longest run".equals(bar().getTitle()));
    }

    @Test
    public void showLeaderboardWorldAndFollowingTabsAndMyScore() throws InterruptedException {
        signUp("rival");
        // Two separate users: "rival" scores 500 and "player" scores 1234. "player" stays signed
        // in, so MyScore shows rank 1 for 1234.
        submitScore(500);
        signUp("player");
        submitScore(1234);

        peldelix.showLeaderboard("highscore");
        waitFor(() -> page() instanceof Leaderboard && find(page(), Score.class).size() >= 2
                && find(page(), MyScore.class).size() == 1);

        assertEquals("High scores", bar().getTitle());
        List<String> mine = texts(find(page(), MyScore.class).get(0));
        // Passing the list as the message shows the actual texts if the check fails.
        assertTrue(mine.toString(), mine.contains("Rank 1") && mine.contains("points 1234"));
        List<String> world = texts(page());
        // A lower index means higher on the page. For example, with "1234" at index 3 and "500" at
        // index 7 the check holds; a missing "500" gives -1 and fails it.
        assertTrue(world.toString(), world.indexOf("1234") < world.indexOf("500"));

        // Following: the player and those they follow, here nobody else.
        text(page(), "Following").performClick();
        // Only the player's own 1234 stays, because nobody else is followed.
        waitFor(() -> texts(page()).contains("1234") && !texts(page()).contains("500"));

        // A new player with no score and nobody followed: the hint, then everyone's scores without ranks.
        signUp("watcher");
        // Html.fromHtml removes the markup from the stored string, so the result can match the
        // TextView's plain text.
        String hint = Html.fromHtml(StringsResource.getInstance().get("LeaderboardNoFollowers")).toString();
        waitFor(() -> text(page(), hint) != null && texts(page()).contains("500") && texts(page()).contains("1234"));
        for (Score score : find(page(), Score.class)) {
            // Ranks show as texts such as "1.", so no Score row on the no-followers fallback may
            // contain one.
            assertFalse(texts(score).toString(), texts(score).contains("1."));
        }

        text(page(), "World").performClick();
        // Back on World, the hint is gone and ranked rows return.
        waitFor(() -> text(page(), hint) == null && texts(page()).contains("1."));
        // The World row count, kept as the baseline for the quick tab switch below.
        int rows = find(page(), Score.class).size();

        // A tab left before its list came: only the newest tab's list shows.
        text(page(), "Following").performClick();
        text(page(), "World").performClick();
        // This gives the Following request time to answer after World has already been chosen.
        idle(300);
        waitFor(() -> texts(page()).contains("1."));
        // One more GetLeaderboards reply gives any late answer another chance to redraw. The row
        // count must still equal the World count taken above.
        send(new GetLeaderboards());
        idle(300);
        assertEquals(rows, find(page(), Score.class).size());

        // Signing out on Following: everyone's scores, with the login header.
        text(page(), "Following").performClick();
        waitFor(() -> text(page(), hint) != null);
        signOut();
        // After sign-out the page falls back to everyone's scores and adds a login header.
        waitFor(() -> !find(page(), LoginHeader.class).isEmpty());
    }

    @Test
    public void theMenuLeadsToEachPage() {
        peldelix.openSocialBar();
        idle(300);
        // keys and pages are parallel arrays: the label found through keys[i] must open a page of
        // class pages[i].
        String[] keys = {"MenuItemLeaderboards", "MenuItemAchievmenets", "MenuItemSettings", "MenuItemActivity"};
        Class<?>[] pages = {Leaderboards.class, Achievements.class, Settings.class, Discussions.class};

        for (int i = 0; i < keys.length; i++) {
            // Taps the TextView that shows this glyph on the bar's header, which opens the menu.
            text(bar(), "\u2261").performClick();
            idle(300);
            assertTrue(bar().isMenuShown());
            assertEquals("Social Bar", bar().getTitle());

            String label = StringsResource.getInstance().get(keys[i]);
            // The labels are looked up inside bar().menu only, so a page title with the same text
            // cannot match. The clickable row is the label's parent.
            View row = (View) text(bar().menu, label).getParent();
            assertNotNull(label, row);
            row.performClick();
            idle(300);
            assertFalse(bar().isMenuShown());
            assertTrue(pages[i].isInstance(page()));
            // After each choice, the bar's title follows the page that opened.
            assertEquals(page().getTitle(), bar().getTitle());
        }
    }
}
