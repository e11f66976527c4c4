/*
 * Shows a login header when signed out. When signed in, it asks QuickBlox for the user's chats and
 * adds one row per chat. Each row appears at once with its message and time; a separate GetUser
 * request then fills in the name and avatar and makes the row tappable to open Chat. refresh runs
 * in the constructor and again whenever the session's USER entity changes, and it clears the
 * scrolling content first so rows from a previous user do not remain.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.ChatListRow;
import com.peldelix.sdk.UI.components.LoginHeader;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.GetUser;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.StringsResource;

import org.json.JSONObject;

import java.util.List;

/**
 * Lists the user's chats, the newest message first: the other player, the last message and its
 * time. Tapping a row opens that chat. Signed out, it offers the login header instead.
 */
@SuppressLint("ViewConstructor")
public class ChatList extends ContentView {

    /**
     * A static view kept across refreshes; only its visibility changes.
     */
    private LoginHeader login;

    public ChatList(Context context) {
        super(context);

        setTitle(StringsResource.getInstance().get("ChatListTitle"));

        login = new LoginHeader(getContext());
        addStaticView(login);

        refresh();

        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            @Override
            public void onEntityChanged(Session.Entity.Type type, Session.Entity oldValue, Session.Entity newValue) {
                if (type == Session.Entity.Type.USER) {
                    refresh();
                }
            }
        });
    }

    /**
     * Signed out, only the login header shows; signed in, the user's chats load.
     */
    private void refresh() {
        // Drops old rows and any placeholder. Gravity goes back to NO_GRAVITY because
        // addPlaceholder centres the content.
        scrollingContent.removeAllViews();
        setScrollingContentGravity(Gravity.NO_GRAVITY);
        boolean signedIn = session.has(Session.Entity.Type.USER);
        login.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        if (!signedIn) {
            return;
        }

        // Cleared only in the callback, so the indicator stays on until QuickBlox answers.
        setLoading(true);
        QuickBlox.getInstance().retrieveChats(new QuickBlox.OnChatsRetrievedListener() {
            @Override
            public void onChatsRetrieved(List<JSONObject> chats) {
                setLoading(false);
                // On failure QuickBlox shows ChatLoginFailure and the list stays empty.
                if (chats == null) {
                    return;
                }
                // An empty list gets the placeholder, and the loop below then adds nothing.
                if (chats.isEmpty()) {
                    addPlaceholder();
                }
                // Rows follow the order QuickBlox returns; nothing is sorted here.
                for (JSONObject chat : chats) {
                    addRow(chat);
                }
            }
        });
    }

    private void addRow(JSONObject chat) {
        final ChatListRow row = new ChatListRow(getContext());
        // optString does not throw when the key is missing, so a chat without lastMessage still
        // gets a row.
        row.setLastMessage(chat.optString("lastMessage"));
        // Checked first because optLong returns 0 for a missing key, which would otherwise be
        // shown as a date.
        if (chat.has("lastMessageDate")) {
            row.setDate(chat.optLong("lastMessageDate"));
        }
        addScrollingView(row);

        final GetUser getUser = new GetUser();
        // The other participant's guid, read from occupant, selects the user whose name and avatar
        // fill the row.
        getUser.guid = chat.optString("occupant");
        getUser.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                row.setUsername(getUser.user.getEntityBasic().getDisplayName());
                // A null avatar leaves the row's default image in place.
                if (getUser.user.getEntityBasic().getAvatar() != null) {
                    row.setAvatar(getUser.user.getEntityBasic().getAvatar());
                }
                // The listener is attached only after the user has loaded, because the Chat page
                // needs the fetched user.
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        next(new Chat(getContext(), getUser.user));
                    }
                });
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // The row keeps its message and time, without a name and not clickable.
            }
        });
        // One request goes out per chat. They can finish in any order, and each one updates only
        // the row it captured.
        operationHandler.sendOperation(getUser);
    }

    private void addPlaceholder() {
        setScrollingContentGravity(Gravity.CENTER);

        TextView title = new TextView(getContext());
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setText(StringsResource.getInstance().get("ChatListPlaceHolderTitle"));
        title.setTextColor(0xFF323945);
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addScrollingView(title);

        TextView message = new TextView(getContext());
        message.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        message.setPadding(scale(16), scale(8), scale(16), 0);
        message.setGravity(Gravity.CENTER);
        message.setText(StringsResource.getInstance().get("ChatListPlaceholderMessage"));
        message.setTextColor(0xFF9EA6B2);
        addScrollingView(message);
    }
}
