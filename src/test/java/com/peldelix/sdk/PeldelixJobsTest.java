/*
 * Runs Peldelix's public calls end to end through the Sdk helpers. Session and game must survive
 * the Session singleton being dropped, and a refused CreateSession must be queued. A score and a
 * save made offline must be sent when the network returns, and an achievement awarded without a
 * user must be sent after login. The network receiver must follow onPause and onResume. Queued
 * work is counted by type with Sdk.queued and server state is read back uncached; progress and
 * lastSave turn those reads and getLastSave's callback into plain values.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operations.CreateSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The jobs that run through the core layer, through Peldelix's public calls against the stand-in
 * game server, offline and online.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldelixJobsTest {

    @Test
    public void authenticateGameKeepsSessionAndGameAcrossRestarts() throws Exception {
        Sdk.peldelix();
        String session = Session.getInstance().get(Session.Entity.Type.SESSION).getGuid();
        String game = Session.getInstance().get(Session.Entity.Type.GAME).getGuid();

        Sdk.restart(Session.class);
        // Rebuilding Session from the context means the GUIDs compared below must come from what
        // the old instance stored.
        Session restored = Session.getInstance(Sdk.context());

        assertEquals(session, restored.get(Session.Entity.Type.SESSION).getGuid());
        assertEquals(game, restored.get(Session.Entity.Type.GAME).getGuid());
        // A non-null uncached read shows that the restored session still makes requests the server
        // answers.
        assertNotNull(Sdk.read(Sdk.game(), false));
    }

    @Test
    public void createSessionWhoseGameIsRefusedIsQueued() throws Exception {
        Sdk.peldelix();
        // With a wrong key the server refuses the session, and the operation is kept in the queue
        // as type 0.
        CreateSession.gameKey = "not the game's key";
        try {
            OperationHandler.getInstance().execute(new CreateSession());
            assertEquals(1, Sdk.queued(0));
        } finally {
            CreateSession.gameKey = Sdk.GAME_KEY;
            // The finally removes the refused type-0 rows and runs CreateSession with the right
            // key, so later tests keep a working session.
            Queue.getInstance().getWritableDatabase().delete("queue", "type = 0", null);
            OperationHandler.getInstance().execute(new CreateSession());
        }
    }

    @Test
    public void submitScoreOfflineIsSentOnceOnline() throws Exception {
        Peldelix peldelix = Sdk.peldelix();
        final String user = Sdk.login();

        Sdk.network(false);
        peldelix.submitScore("distance", 4321, false);
        Sdk.await("the score queued", () -> Sdk.queued(3) == 1);

        Sdk.network(true);
        Sdk.await("the score on the server", () -> String.valueOf(Sdk.read(Sdk.game() + "/leaderboards/distance", false)).contains(user));
        // The queued score row is removed once it has been sent.
        assertEquals(0, Sdk.queued(3));
    }

    @Test
    public void awardAchievementWithoutUserIsSentAfterLogin() throws Exception {
        Peldelix peldelix = Sdk.peldelix();
        Sdk.logout();

        // Without a user the award waits in the queue as type 2 instead of reaching the server.
        peldelix.awardAchievement("ten_rounds", 3, false);
        Sdk.await("the award queued", () -> Sdk.queued(2) == 1);

        Sdk.login();
        // Logging in releases the queued award, and the server then reports progress 3.
        Sdk.await("the award sent", () -> progress("ten_rounds") == 3);
        assertEquals(0, Sdk.queued(2));
    }

    @Test
    public void saveAndGetLastSaveOfflineThenOnline() throws Exception {
        Peldelix peldelix = Sdk.peldelix();
        Sdk.login();

        Sdk.network(false);
        // Offline, the save waits in the queue as type 4.
        peldelix.save("level 3", false);
        Sdk.await("the save queued", () -> Sdk.queued(4) == 1);

        Sdk.network(true);
        Sdk.await("the offline save sent", () -> "level 3".equals(lastSave(peldelix)));
        // A second save made online must replace the first, so getLastSave returns the newest.
        peldelix.save("level 4", false);
        Sdk.await("the last save", () -> "level 4".equals(lastSave(peldelix)));
    }

    @Test
    public void onPauseAndOnResumeFollowConnectivity() throws Exception {
        Peldelix peldelix = Sdk.peldelix();
        final AtomicReference<Boolean> told = new AtomicReference<Boolean>();
        // The listener keeps the last status Layer reports; it stays null until the first change.
        Layer.addOnNetworkChangeListener(new Layer.OnNetworkChangeListener() {
            @Override
            public void onNetworkChange(boolean pStatus) {
                told.set(pStatus);
            }
        });

        Sdk.network(false);
        Sdk.await("offline", () -> Boolean.FALSE.equals(told.get()));
        assertFalse(OperationHandler.connectivity);

        peldelix.onPause();
        Sdk.network(true);
        assertFalse(OperationHandler.connectivity);

        peldelix.onResume();
        // The broadcast is sent again after onResume, because the one before it reached no
        // receiver while paused.
        Sdk.network(true);
        Sdk.await("online", () -> Boolean.TRUE.equals(told.get()));
        assertTrue(OperationHandler.connectivity);
    }

    /** The user's progress count of an achievement, read from the server. */
    private static int progress(String pAchievement) throws Exception {
        String answer = Sdk.read(Sdk.game() + "/achievements/" + pAchievement, false);
        // optJSONObject gives null for a user with no progress yet, which counts as 0 where
        // getJSONObject would throw.
        JSONObject progress = new JSONObject(answer).getJSONObject("data").getJSONObject("myProgress").optJSONObject("data");
        return progress == null ? 0 : progress.getInt("count");
    }

    /** The data getLastSave gives, or null when it fails. */
    private static String lastSave(Peldelix pPeldelix) throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        // The done flag is separate from result because a failure leaves result null, and the wait
        // must still end.
        final AtomicReference<Boolean> done = new AtomicReference<Boolean>(false);
        pPeldelix.getLastSave(new Peldelix.OperationObserver() {
            @Override
            public void onSuccess(String pJson) {
                result.set(pJson);
                done.set(true);
            }

            @Override
            public void onFailure() {
                done.set(true);
            }
        }, false);
        Sdk.await("getLastSave", done::get);
        return result.get();
    }
}
