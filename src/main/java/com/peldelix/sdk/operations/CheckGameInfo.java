/*
 * Loads the current game's details with one READ of games/<game guid> that prefers a cached reply.
 * The four public fields are filled from the reply's data object. Each field is built by a
 * ResourceFactory from its own branch of that object, taking the first resource. Callers read the
 * fields after the success callback. If parsing stops partway, the fields after that point keep
 * their earlier values.
 */
package com.peldelix.sdk.operations;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Operation;
import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.AchievementsSummary;
import com.peldelix.sdk.resources.EntityBasic;
import com.peldelix.sdk.resources.LeaderboardsSummary;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

/**
 * See {@link CheckUserInfo}
 */
public class CheckGameInfo extends Operation {

    /**
     * This will be set to the loaded game info, if successful
     */
    public EntityBasic game;

    /**
     * This will be set to the loaded developer info, if successful
     */
    public EntityBasic developer;

    /**
     * This will be set to the loaded leaderboards summary, if successful
     */
    public LeaderboardsSummary leaderboardsSummary;

    /**
     * This will be set to the loaded achievements summary, if successful
     */
    public AchievementsSummary achievementsSummary;

    @Override
    public void notify(NotificationManager notificationManager) {}

    /**
     * Fails at once, without any request, when no game is held in the session, so the URL is never
     * built from a missing entity.
     */
    @Override
    public void execute() {
        // We need to have a game loaded otherwise we should not execute
        Session session = Session.getInstance();

        if (session.has(Session.Entity.Type.GAME)) {
            PeldelixCommunication communication = new PeldelixCommunication(
                    "games/" + session.get(Session.Entity.Type.GAME).getGuid()
            );
            communication.setOperation(PeldelixCommunication.Operation.READ);
            // Asks for a cached reply where one is available, instead of always reaching the
            // server.
            communication.setPreferCache(true);

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // game is parsed from data.game itself, while developer below comes from
                        // data.developer.data, one level deeper.
                        game = (new ResourceFactory<EntityBasic>(EntityBasic.class,
                                communication.getResponseBodyAsJSONObject()
                                        .getJSONObject("data")
                                        .getJSONObject("game")))
                                .get(0);

                        developer = (new ResourceFactory<EntityBasic>(EntityBasic.class,
                                communication.getResponseBodyAsJSONObject()
                                        .getJSONObject("data")
                                        .getJSONObject("developer")
                                        .getJSONObject("data")))
                                .get(0);

                        // Both summaries are parsed directly from their own branches under data.
                        leaderboardsSummary = (new ResourceFactory<LeaderboardsSummary>(
                                LeaderboardsSummary.class,
                                communication.getResponseBodyAsJSONObject()
                                        .getJSONObject("data")
                                        .getJSONObject("leaderboardsSummary")))
                                .get(0);

                        achievementsSummary = (new ResourceFactory<AchievementsSummary>(
                                AchievementsSummary.class,
                                communication.getResponseBodyAsJSONObject()
                                        .getJSONObject("data")
                                        .getJSONObject("achievementsSummary")))
                                .get(0);

                        // Reached only after all four fields have been parsed.
                        callObserversOnSuccess();
                    } catch (JSONException e) {
                        // A missing JSON key and a resource parsing error are handled alike: each
                        // is logged and the operation fails.
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        callObserversOnFailure();
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage(), e);
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });

            // Submitted through the communicator rather than run directly.
            communicator.submit(communication);
        } else {
            // The same failure callback as a failed request, so callers cannot tell a missing game
            // from a network error.
            callObserversOnFailure();
        }
    }
}
