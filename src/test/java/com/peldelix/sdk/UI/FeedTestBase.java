package com.peldelix.sdk.UI;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.components.Discussion;
import com.peldelix.sdk.UI.components.Input;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.UI.content.DiscussionAdapter;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.operations.Discuss;

import org.junit.After;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;

/**
 * The feed's players: sign-ups, posts, the network switch, and reading the rows the lists draw.
 */
public abstract class FeedTestBase extends LayerTestBase {
    protected static final String PASSWORD = "secret1";

    /** Leaves the bar on a fresh feed for the next test. */
    @After
    public void backToTheFeed() {
        bar().showContentView(new com.peldelix.sdk.UI.content.Discussions(activity));
    }

    /** Registers and signs in a new player; returns the name. */
    protected static String signUp() throws Exception {
        signOut();
        AuthenticateUserWithRegistration registration = new AuthenticateUserWithRegistration();
        registration.username = "p" + System.nanoTime() % 1000000000L;
        registration.email = registration.username + "@example.com";
        registration.password = PASSWORD;
        registration.passwordRepeated = PASSWORD;
        OperationHandler.getInstance().sendOperation(registration);
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.USER));
        settle();
        return registration.username;
    }

    protected static void signOut() throws Exception {
        Session.getInstance().put(Session.Entity.Type.USER, null, null);
        settle();
    }

    /** Lets what the SDK started (feeds reloading for a new user...) finish. */
    protected static void settle() throws Exception {
        idle(100);
        AtomicBoolean done = new AtomicBoolean();
        OperationHandler.getInstance().post(() -> done.set(true));
        waitFor(done::get);
        idle(100);
    }

    /** Posts pText on pTarget (an activity or the game) as the signed-in player. */
    protected static void post(String pTarget, String pText) throws Exception {
        Discuss discuss = new Discuss();
        discuss.target = pTarget;
        discuss.comment = pText;
        run(discuss);
    }

    protected static String game() {
        return Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
    }

    /** Hands the SDK Android's broadcast that the network went away or came back. */
    protected static void network(boolean pOnline) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !pOnline);
        OperationHandler.getInstance().handleConnectivityBroadcast(intent);
        idle(10);
    }

    /** Opens the bar on a fresh feed, as the menu's Activity row does. */
    protected com.peldelix.sdk.UI.components.Discussions openFeed() throws Exception {
        peldelix.openSocialBar();
        bar().animateMenuIn();
        for (MenuRow row : find(bar(), MenuRow.class)) {
            if (text(row, "Activity") != null) {
                row.performClick();
            }
        }
        return find(page(), com.peldelix.sdk.UI.components.Discussions.class).get(0);
    }

    /** Taps pView or its nearest clickable parent. */
    protected static void click(View pView) {
        while (!pView.isClickable()) {
            pView = (View) pView.getParent();
        }
        assertTrue(pView.performClick());
        idle(300);
    }

    /** Types pText into the page's input and taps its post button. */
    protected static void type(ContentView pPage, String pText) {
        Input input = find(pPage, Input.class).get(0);
        input.getEditText().setText(pText);
        click(text(input, "Post"));
    }

    protected static int rows(ListView pList) {
        return adapter(pList).getCount();
    }

    /** Row pPosition as the list's adapter draws it. */
    protected static View row(ListView pList, int pPosition) {
        return adapter(pList).getView(pPosition, null, pList);
    }

    /** The text of pView's first TextView (a counter's number, a label). */
    protected static String label(View pView) {
        return find(pView, TextView.class).get(0).getText().toString();
    }

    /** The text of row pPosition: the feed's activity, or a discussion's row as its adapter draws it. */
    protected static String content(ListView pList, int pPosition) {
        if (adapter(pList) instanceof DiscussionAdapter) {
            return ((DiscussionAdapter) adapter(pList)).getItem(pPosition).getActivityBasic().getText();
        }
        return ((TextView) row(pList, pPosition).findViewById(Discussion.CONTENT_ID)).getText().toString();
    }

    protected static ListAdapter adapter(ListView pList) {
        ListAdapter adapter = pList.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
