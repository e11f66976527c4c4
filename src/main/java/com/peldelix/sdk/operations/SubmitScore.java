/*
 * Posts a score to one leaderboard of the current game, and queues the submission when the session
 * has no game or user or when the request fails. A negative score is dropped: execute sends and
 * queues nothing, and notify shows nothing. After a successful post, the leaderboard screen is
 * refreshed if it is the view currently shown and its id matches. The score notification opens
 * that leaderboard when clicked. serialize and deserialize round-trip leaderboard and score
 * through a JSON object.
 */
package com.peldelix.sdk.operations;

import android.text.TextUtils;
import android.view.View;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ScoreNotification;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.strings.StringsResource;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitScore extends QueueableOperation {

    public String leaderboard;
    public int score;

    @Override
    public int getOperationType() {
        return 3;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("leaderboard", leaderboard);
        result.put("score", score);

        return result.toString();
    }

    @Override
    public void deserialize(String input) throws JSONException {
        JSONObject data = new JSONObject(input);
        leaderboard = data.getString("leaderboard");
        score = data.getInt("score");
    }

    /**
     * Zero counts as valid; any negative score fails this check.
     */
    private boolean isScoreValid() {
        return score >= 0;
    }

    @Override
    public void notify(NotificationManager manager) {
        if (isScoreValid()) {
            // The score text is built by string concatenation, so 1500 shows as "1500".
            final Notification scoreNotification = new ScoreNotification(StringsResource.getInstance().get("LeaderboardScoreSaved"), "" + score);
            scoreNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Peldelix.getInstance().showLeaderboard(leaderboard);
                }
            });
            manager.add(scoreNotification);
        }
    }

    @Override
    public void execute() {
        if (isScoreValid()) {
            if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
                // For leaderboard "lb1" the path is games/<guid>/leaderboards/lb1/progress, built
                // from the game's guid.
                PeldelixCommunication communication = new PeldelixCommunication("games/" + session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards/" + leaderboard + "/progress");
                communication.setOperation(PeldelixCommunication.Operation.CREATE);

                // Built by hand because score is an int: 150 gives {"score":150}.
                communication.setRequestBody("{\"score\":" + score + "}");

                communication.setObserver(new CommunicationObserver(false) {
                    @Override
                    protected void onComplete(Communication c) {
                        ContentView renderedContentView = Layer.getInstance().getCurrentContentView();
                        // Only the leaderboard view currently on screen is refreshed, and only
                        // when its devIdString equals this submission's leaderboard;
                        // TextUtils.equals treats two nulls as equal.
                        if (renderedContentView != null && renderedContentView instanceof Leaderboard) {
                            Leaderboard lb = (Leaderboard) renderedContentView;
                            if (TextUtils.equals(lb.devIdString, leaderboard)) {
                                lb.refresh();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Communication c) {
                        queue();
                    }
                });
                // Invoked directly rather than submitted to communicator.
                communication.run();
            } else {
                queue();
            }
        }
    }
}
