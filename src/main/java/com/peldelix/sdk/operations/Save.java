/*
 * Uploads a save string for the current game and user, to a named slot when id is set or to the
 * default save path when id is empty. When the session lacks a game or a user, or the request
 * fails, the operation is queued instead. serialize and deserialize round-trip id and data through
 * a JSON object. notify shows a saved-progress notification with no button text.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.SaveNotification;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Save extends QueueableOperation {

    /**
     * An empty string selects the path games/<game>/saves with no slot segment.
     */
    public String id = "";
    public String data = "";

    @Override
    public int getOperationType() {
        return 4;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("id", id);
        result.put("data", data);

        return result.toString();
    }

    @Override
    public void deserialize(String input) throws JSONException {
        // The local name shadows the field, so this.data is needed below; getString throws if
        // either key is absent.
        JSONObject data = new JSONObject(input);
        id = data.getString("id");
        this.data = data.getString("data");
    }

    @Override
    public void notify(NotificationManager manager) {
        manager.add(new SaveNotification(StringsResource.getInstance().get("SaveGameGameplaySaved"), StringsResource.getInstance().get("SaveGameProgressSaved"), null));
    }

    @Override
    public void execute() {
        Session session = Session.getInstance();
        if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
            // With id "2" the path is games/<game>/saves/2, and the body is {"data":...} holding
            // the save string as a JSON string value.
            PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME)+ "/saves" + (id.length() > 0 ? "/" + id : ""));
            communication.setOperation(PeldelixCommunication.Operation.CREATE);
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("data", this.data);

                communication.setRequestBody(requestBody.toString());
            } catch (JSONException e) {
                Log.e("Peldelix", e.getMessage(), e);
                // Returns without queuing and without calling observers when the body cannot be
                // built.
                return;
            }

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication c) {

                }

                @Override
                protected void onFailure(Communication c) {
                    queue();
                }
            });
            communicator.submit(communication);
        } else {
            queue();
        }

    }
}
