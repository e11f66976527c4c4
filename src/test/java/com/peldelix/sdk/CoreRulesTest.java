/*
 * Checks three rules of the core layer through the shared Sdk helpers. A score submitted offline
 * lands in the Queue table, is still there after the Queue singleton is closed and dropped, and is
 * sent once the network returns. A cached read answers offline without moving the session's
 * "counter". A signed read carries a CAP header and a CAP_SIG hash built from the request line and
 * the session, user and game secrets. The tests share process-wide singletons, so each one that
 * switches the network off switches it back on.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.peldelix.sdk.operation.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules of the core layer: the queue survives a restart and is flushed, the cache answers
 * offline without signing, and signed requests carry the CAP headers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void queueSurvivesRestartAndIsFlushedOnline() throws Exception {
        Peldelix peldelix = Sdk.peldelix();
        final String user = Sdk.login();
        Sdk.network(false);
        peldelix.submitScore("coins", 77, false);
        // Queue type 3 is where this submitted score waits; exactly one row shows it went to the
        // queue instead of the server.
        Sdk.await("the score queued", () -> Sdk.queued(3) == 1);

        // Closing the database before the singleton is dropped means the next count goes through a
        // new Queue instance, so the row must come back from storage.
        Queue.getInstance().close();
        Sdk.restart(Queue.class);
        assertEquals(1, Sdk.queued(3));

        Sdk.network(true);
        // String.valueOf turns a failed read's null into "null", so contains does not throw while
        // the wait repeats.
        Sdk.await("the score on the server", () -> String.valueOf(Sdk.read(Sdk.game() + "/leaderboards/coins", false)).contains(user));
        // Once sent, the row is gone from the queue, so a later flush would not send the score
        // again.
        assertEquals(0, Sdk.queued(3));
    }

    @Test
    public void cacheAnswersOfflineWithoutSigning() throws Exception {
        Sdk.peldelix();
        String online = Sdk.read(Sdk.game() + "/achievements", true);
        SharedPreferences preferences = Sdk.context().getSharedPreferences("Session", 0);
        // The counter is read before the offline reads and compared after them; an unchanged value
        // shows that no signed request was made.
        int counter = preferences.getInt("counter", 0);

        Sdk.network(false);
        assertEquals(online, Sdk.read(Sdk.game() + "/achievements", true));
        // This path was never read, so nothing is cached, the offline Get fails and read returns
        // null.
        assertNull(Sdk.read(Sdk.game() + "/leaderboards/highscore/others", true));
        assertEquals(counter, preferences.getInt("counter", 0));
        Sdk.network(true);
    }

    @Test
    public void signedRequestsCarryCapHeaders() throws Exception {
        Sdk.peldelix();
        Sdk.login();
        // The AtomicReference carries the header map out of the CookieHandler callback, which runs
        // on the thread that sends the request.
        final AtomicReference<Map<String, List<String>>> sent = new AtomicReference<Map<String, List<String>>>();
        // HttpURLConnection shows the request headers to the CookieHandler right before sending.
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI pUri, Map<String, List<String>> pHeaders) {
                // Only the leaderboards request is kept, so other requests sent meanwhile do not
                // overwrite the captured headers.
                if (pUri.getPath().endsWith("/leaderboards")) {
                    sent.set(pHeaders);
                }
                // An empty map adds no cookies, so the request goes out unchanged.
                return Collections.emptyMap();
            }

            @Override
            public void put(URI pUri, Map<String, List<String>> pHeaders) {
            }
        });
        try {
            Sdk.read(Sdk.game() + "/leaderboards", false);
        } finally {
            // Clearing the default in finally keeps later tests in this process from running
            // through this handler.
            CookieHandler.setDefault(null);
        }

        Session session = Session.getInstance();
        Session.Entity user = session.get(Session.Entity.Type.USER);
        Session.Entity game = session.get(Session.Entity.Type.GAME);
        Session.Entity id = session.get(Session.Entity.Type.SESSION);
        String cap = sent.get().get("CAP").get(0);
        assertTrue(cap, cap.matches("CAP \\d+ session:" + id.getGuid() + " user:" + user.getGuid() + " game:" + game.getGuid()));
        // The expected signature is the SHA-1 of "READ", the path, the CAP value and two spaces,
        // followed by the session, user and game secrets in that order; changing any separator or
        // the order breaks the match.
        assertEquals(Utilities.sha1("READ " + Sdk.game() + "/leaderboards " + cap + "  " + id.getSecret() + user.getSecret() + game.getSecret()),
                sent.get().get("CAP_SIG").get(0));
    }
}
