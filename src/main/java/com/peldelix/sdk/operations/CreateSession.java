package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first operation that must be executed before any other operations can be performed.
 * This operation will contact the server to acquire a unique session and to associate
 * the session with the particular game indicated by the game ID and game key.
 */
public class CreateSession extends QueueableOperation {
    public static volatile String gameId;
    public static volatile String gameKey;

    @Override
    public int getOperationType() {
        return 0;
    }

    @Override
    public String serialize() throws JSONException {
        return null;
    }

    @Override
    public void deserialize(String jsonString) throws JSONException {
        // Intentionally left blank
    }

    @Override
    public void notify(NotificationManager notificationManager) {
        // Intentionally left blank
    }

    @Override
    public void execute() {
        PeldelixCommunication communication = new PeldelixCommunication("sessions/");
        communication.setOperation(PeldelixCommunication.Operation.CREATE);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    // Load the information the server returned; guid (public) and secret (private)
                    JSONObject responseData = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                    String guid = responseData.getString("id");
                    String secret = responseData.getString("secret");

                    // Save the session guid and secret with the Session instance
                    session.put(Session.Entity.Type.SESSION, guid, secret);

                    // Add game information to session, will queue if necessary
                    addGame();
                } catch (Exception e) {
                    Log.e("Peldelix", e.getMessage(), e);
                    queue();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                queue();
            }
        });
        communication.run();
    }

    /**
     * This operation is used internally to add the game information to the session.
     * It should not be used externally as it assumes a session has already been established.
     */
    public void addGame() {
        String url = "sessions/" + session.get(Session.Entity.Type.SESSION).getGuid();
        PeldelixCommunication communication = new PeldelixCommunication(url);
        communication.setOperation(PeldelixCommunication.Operation.UPDATE);
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("entity", "game");
            requestBody.put("gameId", gameId);
            requestBody.put("signature", session.signString(gameKey));

            communication.setRequestBody(requestBody.toString());
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    JSONObject data = communication.getResponseBodyAsJSONObject()
                        .getJSONObject("data");
                    String guid = data.getJSONObject("game").getJSONObject("data").getString("guid");
                    session.put(Session.Entity.Type.GAME, guid, gameKey);
                } catch (JSONException e) {
                    Log.e("Peldelix", e.getMessage(), e);
                    queue();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                queue();
            }
        });
        communication.run();
    }

    @Override
    public void setObserver(OperationObserver observer) {
        // Observers are not supported for this operation
        throw new UnsupportedOperationException("Sorry, observer not allowed for this queuable operation.");
    }
}
