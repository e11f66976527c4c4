/*
 * Checks the pop-ups that the SDK's game calls and error paths raise, including the achievement,
 * score, save, save prompt and error pop-ups, and where a tap on each one leads. Before each test
 * a hierarchy listener on the Layer adds every Notification child to shown. A pop-up that
 * disappears again therefore still counts, and popUp() polls those records for one of a given
 * class, title and text. Each test starts signed out with queued pop-ups dropped, and the listener
 * is detached afterwards. login() is also used by NotificationListTest to make players.
 */
package com.peldelix.sdk.UI.notification;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Sdk;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.LayerTestBase;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.notifications.AchievementNotification;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.UI.notifications.SaveNotification;
import com.peldelix.sdk.UI.notifications.ScoreNotification;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.operations.GetNotificationsCount;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The pop-ups of the game's calls and of the error paths, and where their taps lead, against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class PopUpTest extends LayerTestBase {
    /**
     * Incremented on every registration and appended to the name, so names still differ when the
     * nanoTime remainder repeats.
     */
    private static int users;

    /** Registers and logs in a new player (password secret1); returns the name. */
    static String login() throws Exception {
        AuthenticateUserWithRegistration registration = new AuthenticateUserWithRegistration();
        // nanoTime modulo 100000 keeps names short yet varied between runs against one server;
        // e.g. a nanoTime ending in 04217 with users becoming 3 gives popup4217x3.
        registration.username = "popup" + System.nanoTime() % 100000 + "x" + ++users;
        registration.email = registration.username + "@mail.test";
        registration.password = "secret1";
        registration.passwordRepeated = "secret1";
        // The guid of whoever is signed in now, or null, so the wait below can tell the new player
        // from an earlier one.
        String before = Session.getInstance().has(Session.Entity.Type.USER) ? Session.getInstance().get(Session.Entity.Type.USER).getGuid() : null;
        OperationHandler.getInstance().sendOperation(registration);
        // With no earlier user, equals(null) is false, so any signed-in user ends the wait.
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.USER) && !Session.getInstance().get(Session.Entity.Type.USER).getGuid().equals(before));
        return registration.username;
    }

    /** The pop-ups the Layer has shown since the test began (the fake clock may hide them quickly). */
    private final List<Notification> shown = new ArrayList<Notification>();

    @Before
    public void recordPopUps() throws Exception {
        // Each test begins with no user; tests that need a player call login themselves.
        Session.getInstance().put(Session.Entity.Type.USER, null, null);
        // Clears pop-ups queued by an earlier test, and the idle lets their removal run before
        // recording starts, so shown holds only this test's pop-ups.
        Sdk.dropPopUps();
        idle(300);
        // Only additions are recorded and removals are ignored, so a pop-up stays in shown after
        // it is hidden.
        Layer.getInstance().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View pParent, View pChild) {
                if (pChild instanceof Notification) {
                    shown.add((Notification) pChild);
                }
            }

            @Override
            public void onChildViewRemoved(View pParent, View pChild) {
            }
        });
    }

    @After
    public void stopRecording() {
        // Layer.getInstance returns the same Layer across tests, so the listener is removed to
        // stop it adding to this instance's list.
        Layer.getInstance().setOnHierarchyChangeListener(null);
    }

    /** The pop-ups of pClass shown so far. */
    private <T extends Notification> List<T> shown(Class<T> pClass) {
        List<T> found = new ArrayList<T>();
        // Iterating over a copy means an addition to shown during the loop cannot disturb the
        // iteration.
        for (Notification popUp : new ArrayList<Notification>(shown)) {
            if (pClass.isInstance(popUp)) {
                found.add(pClass.cast(popUp));
            }
        }
        return found;
    }

    /** A save observer that sets pFailed on failure. */
    private static Peldelix.OperationObserver failureTo(final AtomicBoolean pFailed) {
        return new Peldelix.OperationObserver() {
            @Override
            public void onSuccess(String pJson) {
            }

            @Override
            public void onFailure() {
                // onSuccess does nothing; the tests only watch for failure.
                pFailed.set(true);
            }
        };
    }

    /** Waits for a pop-up of pClass with pTitle and pText. */
    private <T extends Notification> T popUp(Class<T> pClass, String pTitle, String pText) throws Exception {
        final List<T> found = new ArrayList<T>();
        waitFor(() -> {
            for (T popUp : shown(pClass)) {
                // contentEquals compares against any CharSequence, so the text views' getText
                // results match plain strings.
                if (pTitle.contentEquals(popUp.title.getText()) && pText.contentEquals(popUp.content.getText())) {
                    found.add(popUp);
                    return true;
                }
            }
            return false;
        });
        // waitFor ends only after the predicate added a match, so found is not empty here.
        return found.get(0);
    }

    @Test
    public void achievementPopUpOpensAchievements() throws Exception {
        login();
        peldelix.awardAchievement("first_round");
        AchievementNotification popUp = popUp(AchievementNotification.class, "Achievement unlocked!", "First round");
        // The badge replaces the trophy (and its padding).
        waitFor(() -> popUp.icon.getPaddingLeft() == 0);
        // Tapping the achievement pop-up opens the social bar on the Achievements page.
        popUp.performClick();
        idle(600);
        assertTrue(bar().isOpen());
        assertTrue(page() instanceof Achievements);
    }

    @Test
    public void scorePopUpOpensThatLeaderboard() throws Exception {
        login();
        peldelix.submitScore("distance", 321);
        popUp(ScoreNotification.class, "New score saved!", "321").performClick();
        idle(600);
        assertTrue(bar().isOpen());
        // The page opened is the leaderboard that received the score.
        assertEquals("distance", ((Leaderboard) page()).devIdString);
    }

    @Test
    public void scorePopUpTapWithTheBarDisabledOpensNothing() throws Exception {
        login();
        // The pop-up still appears with the bar disabled, but tapping it leaves bar() null.
        peldelix.setSocialBarEnabled(false);
        peldelix.submitScore("coins", 7);
        popUp(ScoreNotification.class, "New score saved!", "7").performClick();
        idle(600);
        assertNull(bar());
    }

    @Test
    public void savePopUp() throws Exception {
        login();
        peldelix.save("level 2");
        // The plain save pop-up has no action button, unlike the signed-out prompt below.
        assertNull(popUp(SaveNotification.class, "Gameplay saved", "Your game progress has been saved!").buttonOne);
    }

    @Test
    public void lastSavePromptWhenSignedOutOpensLogin() throws Exception {
        // With no user signed in, the call shows the cross-device prompt.
        peldelix.getLastSave(null);
        SaveNotification prompt = popUp(SaveNotification.class, "Cross device savegames", "This game is trying to access your savegames");
        assertEquals("Log in", prompt.buttonOne.getText().toString());

        prompt.performClick();
        idle(600);
        // The login screen is the Layer's topmost child, a FloatingScreen holding one Authenticate
        // view.
        FloatingScreen login = (FloatingScreen) Layer.getInstance().getChildAt(Layer.getInstance().getChildCount() - 1);
        assertEquals(1, find(login, Authenticate.class).size());
        // Closing the login screen keeps it from staying on the Layer for later tests.
        login.close();
        idle(600);
    }

    @Test
    public void lastSavePromptUnansweredFails() throws Exception {
        final AtomicBoolean failed = new AtomicBoolean();
        peldelix.getLastSave(failureTo(failed));
        popUp(SaveNotification.class, "Cross device savegames", "This game is trying to access your savegames");
        // The prompt is never answered, and the request ends in the observer's onFailure.
        waitFor(failed::get);
    }

    @Test
    public void errorPopUpWhenALeaderboardCannotBeRead() throws Exception {
        peldelix.showLeaderboard("no_such_board");
        // An unknown leaderboard id fails the read, which brings up the generic error pop-up.
        popUp(ErrorNotification.class, "Uh oh!", "There was an error trying to communicate with the Peldelix servers");
    }

    @Test
    public void managerFirstMadeOnAThreadWithoutALooperShowsPopUps() throws Exception {
        // Clearing the singleton makes getInstance build a new manager on the thread below, which
        // has no Looper.
        ReflectionHelpers.setStaticField(NotificationManager.class, "singleton", null);
        final AtomicReference<NotificationManager> made = new AtomicReference<NotificationManager>();
        Thread thread = new Thread(() -> made.set(NotificationManager.getInstance()));
        thread.start();
        // join makes sure made is set before the manager is used here.
        thread.join();
        made.get().add(new ErrorNotification("Uh oh!", "Made off the UI thread"));
        popUp(ErrorNotification.class, "Uh oh!", "Made off the UI thread");
    }

    @Test
    public void noPopUpWithNotifyOff() throws Exception {
        login();
        // The trailing false is the notify flag; none of these three calls may show a pop-up.
        peldelix.awardAchievement("first_round", 1, false);
        peldelix.submitScore("coins", 12, false);
        peldelix.save("level 3", false);
        // Sent after those three, so they have run when it succeeds.
        run(new GetNotificationsCount());
        // Signing out makes getLastSave take the prompt path, which with notify off fails through
        // the observer.
        Session.getInstance().put(Session.Entity.Type.USER, null, null);
        final AtomicBoolean failed = new AtomicBoolean();
        peldelix.getLastSave(failureTo(failed), false);
        waitFor(failed::get);
        // An extra idle gives any late pop-up time to appear before the checks.
        idle(600);
        assertTrue(shown(AchievementNotification.class).isEmpty());
        assertTrue(shown(ScoreNotification.class).isEmpty());
        assertTrue(shown(SaveNotification.class).isEmpty());
    }
}
