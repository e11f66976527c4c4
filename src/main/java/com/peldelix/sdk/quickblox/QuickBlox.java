package com.peldelix.sdk.quickblox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ChatNotification;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.EventObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetUser;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chat between players through the chat service, whose address is the system property
 * peldelix.chat. It signs in as the current USER with the chat password Facebook login stores, signs
 * out when the user goes, and while signed in (and the app is not paused) polls for new messages: they
 * go to their Chat, and a message arriving outside its chat shows a ChatNotification. Every request
 * runs on its own thread.
 */
public class QuickBlox {

    private static final String TAG = "QuickBlox";
    /**
     * Milliseconds between two polls for new messages while signed in.
     */
    private static final int POLL_INTERVAL = 1000;

    private static QuickBlox singleton;

    private Handler handler;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile Session.Entity user;
    private volatile String login;
    private String token;
    private long lastMessageId;
    private boolean connected = true;
    private boolean paused;
    private HashMap<String, Chat> chats = new HashMap<String, Chat>();

    public interface OnChatEnsuredListener {
        void onChatEnsured(Chat chat);
    }

    public interface OnChatsRetrievedListener {
        /**
         * Called on the UI thread with the user's chats, newest message first, or null on failure.
         * Each is a JSONObject with "occupant" (the other player's guid), "lastMessage" and
         * "lastMessageDate" (epoch ms; both absent while the chat is empty).
         */
        void onChatsRetrieved(List<JSONObject> chats);
    }

    /**
     * Safe before any Session exists: it only registers for USER changes, which sign in and out.
     */
    public static synchronized QuickBlox getInstance() {
        if (singleton == null) {
            singleton = new QuickBlox();
        }
        return singleton;
    }

    private QuickBlox() {
        HandlerThread handlerThread = new HandlerThread("Peldelix Chat");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        Bus.getInstance().addObserverFor(new Event.Type[] { Event.Type.ACTIVITY_ON_PAUSE, Event.Type.ACTIVITY_ON_RESUME }, new EventObserver(false) {
            @Override
            public void onReceive(final Event.Type pType, Object pPayload) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        paused = pType == Event.Type.ACTIVITY_ON_PAUSE;
                        if (!paused) {
                            poll.run();
                        }
                    }
                });
            }
        });

        Session.addEntityChangedObserver(new EntityChangedObserver(false) {
            @Override
            public void onEntityChanged(Session.Entity.Type pType, Session.Entity pOldValue, final Session.Entity pNewValue) {
                if (pType == Session.Entity.Type.USER) {
                    user = pNewValue;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            signIn();
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops polling when the connection goes and signs in again when it comes back.
     */
    public void handleConnectivityBroadcast(Intent pIntent) {
        final boolean nowConnected = !pIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean wasConnected = connected;
                connected = nowConnected;
                if (connected && !wasConnected) {
                    signIn();
                    poll.run();
                }
            }
        });
    }

    /**
     * Finds or starts the one-to-one chat with the player of the given guid. The listener is called
     * on the UI thread; on failure ChatLoginFailure shows and the listener is not called.
     */
    public void ensureChatForGuid(final String pPeldelixUserGuid, final OnChatEnsuredListener pListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isSignedIn()) {
                    showFailure("ChatLoginFailure");
                    return;
                }
                try {
                    JSONObject dialog = request("POST", "dialogs", new JSONObject().put("occupant", pPeldelixUserGuid)).getJSONObject("dialog");
                    final Chat chat = getChat(dialog.getString("id"));
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pListener.onChatEnsured(chat);
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "Could not open the chat", e);
                    showFailure("ChatLoginFailure");
                }
            }
        });
    }

    /**
     * Retrieves the user's chats for the chat list; ChatLoginFailure shows when that fails.
     */
    public void retrieveChats(final OnChatsRetrievedListener pListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> list = null;
                if (isSignedIn()) {
                    try {
                        JSONArray dialogs = request("GET", "dialogs", null).getJSONArray("dialogs");
                        list = new ArrayList<JSONObject>();
                        for (int i = 0; i < dialogs.length(); i++) {
                            list.add(dialogs.getJSONObject(i));
                        }
                    } catch (IOException | JSONException e) {
                        Log.e(TAG, "Could not retrieve the chats", e);
                        list = null;
                    }
                }
                if (list == null) {
                    showFailure("ChatLoginFailure");
                }
                final List<JSONObject> chats = list;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pListener.onChatsRetrieved(chats);
                    }
                });
            }
        });
    }

    void post(Runnable pRunnable) {
        handler.post(pRunnable);
    }

    void postToUi(Runnable pRunnable) {
        uiHandler.post(pRunnable);
    }

    String getLogin() {
        return login;
    }

    /**
     * Shows the string of the given key as an error banner, if there is a layer to show it on.
     */
    void showFailure(final String pKey) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Layer.getInstance() != null) {
                    NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", StringsResource.getInstance().get(pKey)));
                }
            }
        });
    }

    /**
     * One request to the chat service, on the chat thread. Answers other than 2xx throw.
     */
    JSONObject request(String pMethod, String pPath, JSONObject pBody) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("peldelix.chat", "http://127.0.0.1:8082/") + pPath).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(pMethod);
        if (token != null) {
            connection.setRequestProperty("Token", token);
        }
        if (pBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            Utilities.writeStream(connection.getOutputStream(), pBody.toString());
        }
        try {
            int responseCode = connection.getResponseCode();
            InputStream stream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String answer = stream == null ? "" : new String(Utilities.readStream(stream), "UTF-8");
            if (responseCode / 100 != 2) {
                throw new IOException(pMethod + " " + pPath + ": " + responseCode + " " + answer);
            }
            return new JSONObject(answer);
        } finally {
            connection.disconnect();
        }
    }

    private boolean isSignedIn() {
        if (token == null) {
            signIn();
        }
        return token != null;
    }

    /**
     * Signs out of the chat service, then in as the current user if there is one with a chat password.
     */
    private void signIn() {
        Session.Entity entity = user;
        if (token != null && entity != null && entity.getGuid().equals(login)) {
            return;
        }
        if (token != null) {
            try {
                request("DELETE", "session", null);
            } catch (IOException | JSONException e) {
                Log.e(TAG, "Could not sign out of chat", e);
            }
        }
        token = null;
        login = null;
        chats.clear();
        if (entity == null || entity.getTerribleHackForQuickBlox() == null || !connected) {
            return;
        }
        try {
            JSONObject answer = request("POST", "session", new JSONObject().put("login", entity.getGuid()).put("password", entity.getTerribleHackForQuickBlox()));
            token = answer.getString("token");
            login = entity.getGuid();
            lastMessageId = answer.getLong("lastMessageId");
            handler.postDelayed(poll, POLL_INTERVAL);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Could not sign in to chat", e);
        }
    }

    private Chat getChat(String pDialogId) {
        Chat chat = chats.get(pDialogId);
        if (chat == null) {
            chat = new Chat(this, pDialogId);
            chats.put(pDialogId, chat);
        }
        return chat;
    }

    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (token == null || !connected || paused) {
                return;
            }
            try {
                JSONArray messages = request("GET", "messages?after=" + lastMessageId, null).getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    lastMessageId = Math.max(lastMessageId, message.getLong("id"));
                    Chat chat = getChat(message.getString("dialog"));
                    chat.add(message);
                    if (!message.getString("sender").equals(login)) {
                        notifyOutsideChat(chat, message);
                    }
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "Could not poll for messages", e);
            }
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Shows a ChatNotification for a message unless its chat is the page on top of the open social bar.
     * Accept opens that chat.
     */
    private void notifyOutsideChat(final Chat pChat, final JSONObject pMessage) throws JSONException {
        final String text = pMessage.getString("text");
        final GetUser getUser = new GetUser();
        getUser.guid = pMessage.getString("sender");
        getUser.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase pOperation) {
                final Layer layer = Layer.getInstance();
                if (layer == null || isShowing(layer, pChat)) {
                    return;
                }
                ChatNotification notification = new ChatNotification(getUser.user.getEntityBasic().getDisplayName() + ": " + text, true);
                notification.setOnAcceptRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Context context = layer.getContext();
                        layer.socialBar.showContentView(new com.peldelix.sdk.UI.content.Chat(context, getUser.user));
                        Layer.openSocialBar();
                    }
                });
                NotificationManager.getInstance().add(notification);
            }

            @Override
            protected void onFailure(OperationBase pOperation) {
                Layer layer = Layer.getInstance();
                if (layer != null && !isShowing(layer, pChat)) {
                    NotificationManager.getInstance().add(new ChatNotification(text, false));
                }
            }
        });
        OperationHandler.getInstance().sendOperation(getUser);
    }

    private static boolean isShowing(Layer pLayer, Chat pChat) {
        if (pLayer.socialBar == null || !pLayer.socialBar.isOpen()) {
            return false;
        }
        ContentView contentView = pLayer.getCurrentContentView();
        return contentView instanceof com.peldelix.sdk.UI.content.Chat
                && ((com.peldelix.sdk.UI.content.Chat) contentView).getAdapter() == pChat;
    }
}
