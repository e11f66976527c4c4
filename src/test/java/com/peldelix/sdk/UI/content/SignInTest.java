/*
 * Robolectric tests that sign users up, in and out by tapping a real LoginHeader and the floating
 * screens it opens, filling fields found by their hint, then reading the Session and the visible
 * texts. Static helpers find the topmost FloatingScreen, click views by their text, and register
 * fresh users with one shared password so later steps can log them back in. A @Before hook ends
 * any user session, so each test starts with only the game session. Later tests check that an
 * action which asked for a login continues once the user has logged in, and that screens which
 * follow the user refresh on logout.
 */
package com.peldelix.sdk.UI.content;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.LayerTestBase;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.UI.components.RoundedDrawable;
import com.peldelix.sdk.UI.components.TermsConditionsLayout;
import com.peldelix.sdk.UI.notifications.SaveNotification;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.resources.Entity;
import com.peldelix.sdk.strings.StringsResource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in jobs through the real screens against the stand-in game server: registration, login by
 * username and by email, forgot password, Facebook, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends LayerTestBase {
    /**
     * A counter shared by every test in this class, appended to new usernames.
     */
    private static int users;

    /**
     * Waits only when a user was signed in, and then for both the user to be gone and the game
     * session to be present.
     */
    @Before
    public void signOut() throws Exception {
        if (Session.getInstance().has(Session.Entity.Type.USER)) {
            OperationHandler.getInstance().sendOperation(new DeleteSession());
            waitFor(() -> !Session.getInstance().has(Session.Entity.Type.USER) && Session.getInstance().has(Session.Entity.Type.GAME));
        }
    }

    /** The top floating screen, or null. */
    static FloatingScreen floating() {
        // Each later FloatingScreen replaces the earlier one, so the last in child order is
        // returned.
        FloatingScreen top = null;
        for (int i = 0; i < Layer.getInstance().getChildCount(); i++) {
            View child = Layer.getInstance().getChildAt(i);
            top = child instanceof FloatingScreen ? (FloatingScreen) child : top;
        }
        return top;
    }

    static EditText field(View pRoot, String pHint) {
        for (EditText field : find(pRoot, EditText.class)) {
            // contentEquals compares against the CharSequence hint without first converting it to
            // a String.
            if (pHint.contentEquals(field.getHint())) {
                return field;
            }
        }
        // null means no EditText under pRoot has that hint.
        return null;
    }

    /**
     * Arguments come in hint, text pairs, so the count must be even.
     */
    static void fill(View pRoot, String... pHintsAndTexts) {
        for (int i = 0; i < pHintsAndTexts.length; i += 2) {
            field(pRoot, pHintsAndTexts[i]).setText(pHintsAndTexts[i + 1]);
        }
    }

    static void click(View pRoot, String pText) {
        View view = text(pRoot, pText);
        assertNotNull(pText, view);
        // The matching text is often a child of the clickable row or button, so the walk goes up
        // to the first view with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // The idle lets work posted by the click run before the caller continues.
        idle(300);
    }

    /** Taps pText on a LoginHeader; returns the floating screen that opens. */
    static FloatingScreen open(String pText) throws Exception {
        FloatingScreen before = floating();
        // Each call taps a new, unattached LoginHeader; the screen it opens still appears on the
        // Layer.
        click(new LoginHeader(Layer.getInstance().getContext()), pText);
        // The wait requires a different top screen, so a screen left open from earlier cannot
        // satisfy it.
        waitFor(() -> floating() != null && floating() != before);
        return floating();
    }

    /** The sign-up screen from a LoginHeader, filled in and sent. */
    static FloatingScreen signUp(String pName, String pEmail, String pPassword, String pRepeated) throws Exception {
        FloatingScreen screen = open("Sign Up");
        fill(screen, "Username", pName, "Email", pEmail, "Password", pPassword, "Re-enter password", pRepeated);
        click(screen, "Sign up");
        return screen;
    }

    /** The login screen from a LoginHeader, filled in and sent. */
    static FloatingScreen logIn(String pNameOrEmail, String pPassword) throws Exception {
        FloatingScreen screen = open("Log in with Email");
        fill(screen, "Email or username", pNameOrEmail, "Password", pPassword);
        click(screen, "Log in");
        return screen;
    }

    /** Registers a new user (which logs it in); returns its name. */
    static String register() throws Exception {
        // For example "player4213x3". The counter keeps names apart if two calls give the same
        // nanoTime remainder.
        String name = "player" + System.nanoTime() % 100000 + "x" + ++users;
        // Every registered user gets the password "secret1", which logInOnPrompt and the login
        // tests rely on.
        FloatingScreen screen = signUp(name, name + "@mail.test", "secret1", "secret1");
        // A successful sign-up closes its screen.
        waitFor(() -> floating() != screen);
        assertTrue(Session.getInstance().has(Session.Entity.Type.USER));
        return name;
    }

    static String user() {
        // Returns the signed-in user's guid, or null when no user is signed in.
        return Session.getInstance().has(Session.Entity.Type.USER) ? Session.getInstance().get(Session.Entity.Type.USER).getGuid() : null;
    }

    /** Parts of the sign-in screens: the terms bar and a square-cornered box. */
    @Test
    public void termsBarAndSquareBoxDraw() {
        TermsConditionsLayout terms = new TermsConditionsLayout(activity);
        assertEquals(StringsResource.getInstance().get("LoginTC"), terms.getText().toString());
        assertNotNull(new RoundedDrawable(0xFFFFFFFF, RoundedDrawable.ROUND_TYPE.NONE).getShape());
    }

    @Test
    public void registerShowsFieldErrorsThenSignsUp() throws Exception {
        // Empty fields give one error for each of username, email and password.
        FloatingScreen screen = signUp("", "", "", "");
        assertNotNull(text(screen, "What's your new Peldelix username going to be?"));
        assertNotNull(text(screen, "Please enter the email you want to use to log in"));
        assertNotNull(text(screen, "You need to pick a password to keep your account private"));
        // Valid fields with passwords that differ leave only the mismatch error.
        fill(screen, "Username", "someone", "Email", "someone@mail.test", "Password", "secret1", "Re-enter password", "secret2");
        click(screen, "Sign up");
        assertNotNull(text(screen, "The passwords don't match. Try again."));
        screen.close();

        String name = register();
        signOut();
        // The same username with a different email is refused, and no user is signed in.
        FloatingScreen again = signUp(name, "other" + name + "@mail.test", "secret1", "secret1");
        waitFor(() -> text(again, "Sorry, that username is taken!") != null);
        assertNull(user());
    }

    @Test
    public void logInByUsernameAndByEmail() throws Exception {
        String name = register();
        String guid = user();
        signOut();

        FloatingScreen screen = logIn(name, "wrong1");
        waitFor(() -> text(screen, "We don't have an account with that username/password") != null);
        assertNull(user());
        // Only the password is refilled; the username stays in its field.
        fill(screen, "Password", "secret1");
        click(screen, "Log in");
        waitFor(() -> floating() != screen);
        assertEquals(guid, user());

        signOut();
        // Logging in by email reaches the same account as logging in by username.
        FloatingScreen byEmail = logIn(name + "@mail.test", "secret1");
        waitFor(() -> floating() != byEmail);
        assertEquals(guid, user());
    }

    @Test
    public void forgotPasswordConfirmsTheMailIsSent() throws Exception {
        String name = register();
        signOut();
        FloatingScreen screen = open("Log in with Email");
        click(screen, "Forgot your password?");
        // An address that no account uses gets the error instead of a confirmation.
        fill(screen, "Email", "nobody" + name + "@mail.test");
        click(screen, "Send");
        waitFor(() -> text(screen, "There's something wrong with this email address.") != null);

        fill(screen, "Email", name + "@mail.test");
        click(screen, "Send");
        // The Send button disappearing shows that the form was replaced by the confirmation text.
        waitFor(() -> text(screen, "Send") == null);
        assertNotNull(text(screen, StringsResource.getInstance().get("RememberPasswordConfirmationDirections")));
        assertNull(field(screen, "Email"));
    }

    @Test
    public void facebookLoginGivesTheChatPassword() throws Exception {
        FloatingScreen screen = open("Connect with Facebook");
        WebView webView = find(screen, WebView.class).get(0);
        // The Facebook dialog (the stand-in's) answers with a redirect, which the WebView hands to its client.
        HttpURLConnection dialog = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        dialog.setInstanceFollowRedirects(false);
        assertEquals(302, dialog.getResponseCode());
        String redirect = dialog.getHeaderField("Location");
        // A return of true means the client handled the redirect itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        waitFor(() -> floating() != screen);

        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        // The user entity carries the chat password that the test name refers to.
        assertNotNull(user.getTerribleHackForQuickBlox());
        String guid = user.getGuid();
        signOut();
        FloatingScreen again = open("Connect with Facebook");
        WebView second = find(again, WebView.class).get(0);
        dialog = (HttpURLConnection) new URL(shadowOf(second).getLastLoadedUrl()).openConnection();
        dialog.setInstanceFollowRedirects(false);
        // Signing in again with the same social account must return the same user guid.
        shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, dialog.getHeaderField("Location"));
        waitFor(() -> floating() != again);
        assertEquals(guid, user());
    }

    /** A feed page on the bar. */
    static Discussions feed() {
        Discussions feed = new Discussions(Layer.getInstance().getContext());
        // The page is shown on the bar, so the flows below can open their prompts over it.
        bar().showContentView(feed);
        return feed;
    }

    /** The activity of the feed whose text is pText, or null. */
    static Entity item(Discussions pFeed, String pText) {
        ListView list = pFeed.activities;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter entries that are not Entity objects are skipped.
            if (item instanceof Entity && pText.equals(((Entity) item).getActivityBasic().getText())) {
                return (Entity) item;
            }
        }
        return null;
    }

    static void post(Discussions pFeed, String pText) {
        Input input = find(pFeed, Input.class).get(0);
        input.getEditText().setText(pText);
        // The post button is found by its label from the strings resource.
        click(input, StringsResource.getInstance().get("SocialBarPostButton"));
    }

    /** Logs in on the Authenticate screen that an action opened. */
    static void logInOnPrompt(String pName) throws Exception {
        // Waits until the top screen is the one with the login field, since the action opens it
        // asynchronously.
        waitFor(() -> floating() != null && field(floating(), "Email or username") != null);
        FloatingScreen screen = floating();
        fill(screen, "Email or username", pName, "Password", "secret1");
        click(screen, "Log in");
        waitFor(() -> floating() != screen);
    }

    @Test
    public void afterLoginTheActionThatAskedGoesOn() throws Exception {
        // The other user posts, so the test has a profile to open later, and saves "level 3"; then
        // a second user registers and signs out.
        String other = register();
        Discussions feed = feed();
        post(feed, "first from " + other);
        waitFor(() -> item(feed, "first from " + other) != null);
        Entity otherPlayer = item(feed, "first from " + other).getOwner();
        peldelix.save("level 3");
        String name = register();
        signOut();

        // The cross-device save prompt
        final String[] save = new String[1];
        peldelix.getLastSave(new Peldelix.OperationObserver() {
            @Override
            public void onSuccess(String pJson) {
                save[0] = pJson;
            }

            @Override
            public void onFailure() {
                save[0] = "failure";
            }
        });
        // Asking for the last save while signed out shows a SaveNotification; tapping it asks for
        // a login.
        waitFor(() -> !find(Layer.getInstance(), SaveNotification.class).isEmpty());
        find(Layer.getInstance(), SaveNotification.class).get(0).performClick();
        logInOnPrompt(other);
        waitFor(() -> save[0] != null);
        // After logging in as the other user, the pending request completes with that user's save.
        assertEquals("level 3", save[0]);
        signOut();

        // Posting while signed out
        post(feed, "hello from " + name);
        // The post made while signed out asks for a login and is then published under the newly
        // signed-in user.
        logInOnPrompt(name);
        waitFor(() -> item(feed, "hello from " + name) != null);
        signOut();

        // The profile's chat button
        UserProfile profile = new UserProfile(activity, otherPlayer);
        bar().showContentView(profile);
        click(profile, "Send chat message");
        // After login, the chat button goes on to open Chat instead of stopping at the prompt.
        logInOnPrompt(name);
        assertTrue(page() instanceof Chat);
    }

    @Test
    public void settingsOfferTheLoginOnceTheUserIsGone() throws Exception {
        register();
        Settings settings = new Settings(activity);
        ListView rows = find(settings, ListView.class).get(0);
        // The user is removed from the Session directly, with no logout operation.
        Session.getInstance().put(Session.Entity.Type.USER, null, null);
        assertEquals(1, rows.getHeaderViewsCount());
        // The rows gain a login header, and the last item becomes "SettingsPrivacy".
        assertEquals("SettingsPrivacy", rows.getItemAtPosition(rows.getCount() - 1));
    }

    @Test
    public void logOutFromSettingsUpdatesTheScreensThatFollowTheUser() throws Exception {
        String name = register();
        // The current session guid is kept so the wait below can detect that a new session has
        // replaced it.
        String session = Session.getInstance().get(Session.Entity.Type.SESSION).getGuid();
        Discussions feed = feed();
        post(feed, "liked by " + name);
        waitFor(() -> item(feed, "liked by " + name) != null);
        item(feed, "liked by " + name).toggleLike(activity);
        Achievements achievements = new Achievements(activity);
        Leaderboard leaderboard = new Leaderboard(activity, "highscore");
        // These pages are added to container, not to the bar, to show that they refresh even when
        // they are not the shown page.
        container.addView(achievements);
        container.addView(leaderboard);
        idle(300);
        assertTrue(find(achievements, LoginHeader.class).isEmpty());
        assertTrue(find(leaderboard, LoginHeader.class).isEmpty());

        Settings settings = new Settings(activity);
        bar().showContentView(settings);
        ListView rows = find(settings, ListView.class).get(0);
        // With a user signed in, the last settings row logs out.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.GAME) && !session.equals(Session.getInstance().get(Session.Entity.Type.SESSION).getGuid()));
        assertNull(user());
        waitFor(() -> !find(achievements, LoginHeader.class).isEmpty() && !find(leaderboard, LoginHeader.class).isEmpty());
        // The feed refreshes its like status, so the item liked before logout shows as not liked.
        waitFor(() -> item(feed, "liked by " + name) != null && !item(feed, "liked by " + name).getLikeStatus().isLiked());
    }
}
