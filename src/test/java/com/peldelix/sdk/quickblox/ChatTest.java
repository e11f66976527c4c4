package com.peldelix.sdk.quickblox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.ChatListRow;
import com.peldelix.sdk.UI.content.ChatList;
import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.UI.notifications.ChatNotification;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithFacebook;
import com.peldelix.sdk.operations.DeleteSession;
import com.peldelix.sdk.operations.GetUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubs.chat.ChatServer;
import stubs.server.GameServer;

/**
 * Chat between two players through the stand-in game server and chat service. The other player
 * talks to the chat service over HTTP, as its own device would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Activity activity;
    private Chat chat;
    private int olderCount = -1;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        ChatServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Peldelix peldelix = Peldelix.getInstance(activity);
        peldelix.authenticateGame("YOUR_GAME_ID", "YOUR_GAME_SECRET");
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        peldelix.addLayerTo(frame);
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.GAME));
    }

    @Test
    public void playersExchangeMessagesBothWays() throws Exception {
        String[] other = facebookUser();
        String[] user = facebookUser();
        GetUser getUser = new GetUser();
        getUser.guid = other[0];
        run(getUser);
        com.peldelix.sdk.UI.content.Chat page = new com.peldelix.sdk.UI.content.Chat(activity, getUser.user);
        Layer.getInstance().socialBar.showContentView(page);
        Layer.openSocialBar();
        waitFor(() -> page.getAdapter() != null);
        Chat chat = page.getAdapter();
        chat.sendMessage("Hello there");
        waitFor(() -> chat.getCount() == 1);

        String token = signIn(other);
        String dialog = dialog(token, user);
        JSONArray received = call("GET", "dialogs/" + dialog + "/messages", null, token).getJSONArray("messages");
        assertEquals("Hello there", received.getJSONObject(0).getString("text"));
        call("POST", "dialogs/" + dialog + "/messages", "{\"text\":\"Hi back\"}", token);

        waitFor(() -> chat.getCount() == 2);
        assertEquals("Hi back", chat.getItem(1).getString("text"));
        Layer.closeSocialBar();
    }

    @Test
    public void olderMessagesLoad() throws Exception {
        String[] user = facebookUser();
        String[] other = facebookUser();
        String token = signIn(other);
        String dialog = dialog(token, user);
        for (int i = 0; i < 25; i++) {
            call("POST", "dialogs/" + dialog + "/messages", "{\"text\":\"m" + i + "\"}", token);
        }
        facebookUser(user[2]);

        Chat chat = ensureChat(other[0]);
        chat.retrieveOlder(null);
        waitFor(() -> chat.getCount() == 20);
        assertEquals("m5", chat.getItem(0).getString("text"));
        chat.retrieveOlder(retrievedCount -> olderCount = retrievedCount);
        waitFor(() -> olderCount == 5);
        assertEquals("m0", chat.getItem(0).getString("text"));
        assertEquals("m24", chat.getItem(24).getString("text"));
    }

    @Test
    public void chatListShowsTheLastMessage() throws Exception {
        String[] user = facebookUser();
        String[] other = facebookUser();
        String token = signIn(other);
        call("POST", "dialogs/" + dialog(token, user) + "/messages", "{\"text\":\"See you later\"}", token);
        facebookUser(user[2]);

        ChatList chatList = new ChatList(activity);
        waitFor(() -> find(chatList, ChatListRow.class) != null);
        ChatListRow row = find(chatList, ChatListRow.class);
        assertEquals("See you later", ((TextView) row.findViewById(ChatListRow.LAST_MESSAGE_ID)).getText().toString());
        waitFor(() -> ((TextView) row.findViewById(ChatListRow.TAG_ID)).getText().length() > 0);
    }

    @Test
    public void chatRowShowsNoEarlierPersonsAvatar() throws Exception {
        ChatListRow row = new ChatListRow(activity);
        ImageView avatar = row.findViewById(ChatListRow.AVATAR_ID);
        row.setAvatar(Peldelix.API + "images/avatars/" + facebookUser()[0] + ".png");
        waitFor(() -> avatar.getDrawable() != null);
        // The row now shows someone whose avatar the server doesn't have.
        row.setAvatar(Peldelix.API + "images/avatars/nobody.png");
        assertNull(avatar.getDrawable());
    }

    @Test
    public void incomingMessagePopsUp() throws Exception {
        String[] other = facebookUser();
        String[] user = facebookUser();
        String token = signIn(other);
        call("POST", "dialogs/" + dialog(token, user) + "/messages", "{\"text\":\"Are you there?\"}", token);

        waitForNotification(ChatNotification.class, "Are you there?");
    }

    @Test
    public void signedOutChatLoginFailureShows() throws Exception {
        String[] other = facebookUser();
        facebookUser();
        OperationHandler.getInstance().sendOperation(new DeleteSession());
        waitFor(() -> !Session.getInstance().has(Session.Entity.Type.USER));

        QuickBlox.getInstance().ensureChatForGuid(other[0], chat -> this.chat = chat);
        waitForNotification(ErrorNotification.class, "Chat is currently unavailable");
        assertEquals(null, chat);
    }

    private String[] facebookUser() throws Exception {
        return facebookUser("fb-" + UUID.randomUUID());
    }

    /**
     * Signs in by Facebook with the token and returns the user's guid, chat password and token.
     */
    private String[] facebookUser(String pToken) throws Exception {
        AuthenticateUserWithFacebook login = new AuthenticateUserWithFacebook();
        login.fbtoken = pToken;
        run(login);
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        return new String[] { user.getGuid(), user.getTerribleHackForQuickBlox(), pToken };
    }

    private static void run(OperationBase pOperation) throws Exception {
        final boolean[] done = new boolean[1];
        pOperation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase pOperation) {
                done[0] = true;
            }

            @Override
            protected void onFailure(OperationBase pOperation) {
            }
        });
        OperationHandler.getInstance().sendOperation(pOperation);
        waitFor(() -> done[0]);
    }

    private Chat ensureChat(String pGuid) throws Exception {
        chat = null;
        QuickBlox.getInstance().ensureChatForGuid(pGuid, chat -> this.chat = chat);
        waitFor(() -> chat != null);
        return chat;
    }

    private static String signIn(String[] pUser) throws Exception {
        return call("POST", "session", new JSONObject().put("login", pUser[0]).put("password", pUser[1]).toString(), null).getString("token");
    }

    private static String dialog(String pToken, String[] pWith) throws Exception {
        return call("POST", "dialogs", "{\"occupant\":\"" + pWith[0] + "\"}", pToken).getJSONObject("dialog").getString("id");
    }

    private static JSONObject call(String pMethod, String pPath, String pBody, String pToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("peldelix.chat") + pPath).openConnection();
        connection.setRequestMethod(pMethod);
        if (pToken != null) {
            connection.setRequestProperty("Token", pToken);
        }
        if (pBody != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(pBody.getBytes("UTF-8"));
            }
        }
        assertTrue(pMethod + " " + pPath, connection.getResponseCode() / 100 == 2);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    private static void waitFor(Callable<Boolean> pCondition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!pCondition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Waits for a banner of the class with the text, dismissing each banner shown as a player would.
     */
    private static void waitForNotification(Class<? extends Notification> pClass, String pText) throws Exception {
        List<View> dismissed = new ArrayList<>();
        waitFor(() -> {
            boolean found = false;
            for (int i = 0; i < Layer.getInstance().getChildCount(); i++) {
                View shown = Layer.getInstance().getChildAt(i);
                found |= pClass.isInstance(shown) && text(shown).contains(pText);
                if (shown instanceof Notification && !dismissed.contains(shown)) {
                    dismissed.add(shown);
                    ((Notification) shown).dismiss();
                }
            }
            return found;
        });
    }

    private static <T extends View> T find(View pView, Class<T> pClass) {
        if (pClass.isInstance(pView)) {
            return pClass.cast(pView);
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                T found = find(((ViewGroup) pView).getChildAt(i), pClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View pView) {
        StringBuilder text = new StringBuilder(pView instanceof TextView ? ((TextView) pView).getText() : "");
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                text.append(' ').append(text(((ViewGroup) pView).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
