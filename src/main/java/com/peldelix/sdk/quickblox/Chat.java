package com.peldelix.sdk.quickblox;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.components.RoundedDrawable;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * One one-to-one chat as a list adapter: its messages are the rows, oldest first. Older ones load on
 * request, new ones arrive through QuickBlox's polling. The rows change only on the UI thread.
 */
public class Chat extends BaseAdapter {

    private static final String TAG = "Chat";
    /**
     * Messages retrieved per retrieveOlder.
     */
    private static final int PAGE_SIZE = 20;

    private QuickBlox quickBlox;
    private String dialogId;
    private ArrayList<JSONObject> messages = new ArrayList<JSONObject>();

    public interface OnOlderRetrievedListener {
        /**
         * Called on the UI thread once the older rows are in and the list is notified.
         */
        void onOlderRetrieved(int retrievedCount);
    }

    Chat(QuickBlox pQuickBlox, String pDialogId) {
        quickBlox = pQuickBlox;
        dialogId = pDialogId;
    }

    /**
     * Loads the page of messages before the oldest one shown, or the newest page when none is. Call
     * on the UI thread; the listener may be null. ChatLoginFailure shows when the load fails.
     */
    public void retrieveOlder(final OnOlderRetrievedListener pListener) {
        final String before = messages.isEmpty() ? "" : "&before=" + messages.get(0).optLong("id");
        quickBlox.post(new Runnable() {
            @Override
            public void run() {
                JSONArray older = new JSONArray();
                try {
                    older = quickBlox.request("GET", "dialogs/" + dialogId + "/messages?limit=" + PAGE_SIZE + before, null).getJSONArray("messages");
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "Could not retrieve older messages", e);
                    quickBlox.showFailure("ChatLoginFailure");
                }
                final JSONArray retrieved = older;
                quickBlox.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        for (int i = 0; i < retrieved.length(); i++) {
                            count += insert(retrieved.optJSONObject(i)) ? 1 : 0;
                        }
                        notifyDataSetChanged();
                        if (pListener != null) {
                            pListener.onOlderRetrieved(count);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a message; it becomes a row once the chat service has it. ChatViewMessageFailure shows
     * when it can't be delivered.
     */
    public void sendMessage(final String pText) {
        quickBlox.post(new Runnable() {
            @Override
            public void run() {
                try {
                    add(quickBlox.request("POST", "dialogs/" + dialogId + "/messages", new JSONObject().put("text", pText)).getJSONObject("message"));
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "Could not send the message", e);
                    quickBlox.showFailure("ChatViewMessageFailure");
                }
            }
        });
    }

    /**
     * Adds a message on the UI thread, unless it is already a row.
     */
    void add(final JSONObject pMessage) {
        quickBlox.postToUi(new Runnable() {
            @Override
            public void run() {
                if (insert(pMessage)) {
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Puts the message in id order; false when a row has its id already.
     */
    private boolean insert(JSONObject pMessage) {
        long id = pMessage.optLong("id");
        int index = messages.size();
        while (index > 0 && messages.get(index - 1).optLong("id") >= id) {
            if (messages.get(index - 1).optLong("id") == id) {
                return false;
            }
            index--;
        }
        messages.add(index, pMessage);
        return true;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public JSONObject getItem(int pPosition) {
        return messages.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return messages.get(pPosition).optLong("id");
    }

    /**
     * A row is the message's text in a bubble: the user's own on the right in blue, the other
     * player's on the left in white.
     */
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        Utilities.Scaler scaler = new Utilities.Scaler(pParent.getContext());
        LinearLayout row = (LinearLayout) pConvertView;
        TextView text;
        if (row == null) {
            row = new LinearLayout(pParent.getContext());
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            row.setPadding(scaler.scale(8), scaler.scale(4), scaler.scale(8), scaler.scale(4));
            text = new TextView(pParent.getContext());
            text.setTextSize(14);
            text.setPadding(scaler.scale(12), scaler.scale(8), scaler.scale(12), scaler.scale(8));
            row.addView(text);
        } else {
            text = (TextView) row.getChildAt(0);
        }

        JSONObject message = messages.get(pPosition);
        boolean own = message.optString("sender").equals(quickBlox.getLogin());
        row.setGravity(own ? Gravity.RIGHT : Gravity.LEFT);
        text.setText(message.optString("text"));
        text.setTextColor(own ? 0xFFFFFFFF : 0xFF323945);
        CompatibilityManager.viewSetBackground(text, new RoundedDrawable(own ? 0xFF41A5EF : 0xFFFFFFFF, scaler.scale(8)));
        return row;
    }
}
