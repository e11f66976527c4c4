package com.peldelix.sdk;

import com.peldelix.sdk.UI.Layer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A call that notifies before the game has added the Layer (no pop-up can be made yet) still reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyWithoutLayerTest {

    @Test
    public void submitScoreWithNotifyBeforeTheLayerIsSent() throws Exception {
        Peldelix peldelix = Sdk.peldelix();
        final String user = Sdk.login();
        Layer layer = Layer.getInstance();
        ReflectionHelpers.setStaticField(Layer.class, "singleton", null);
        try {
            peldelix.submitScore("highscore", 55, true);
            Sdk.await("the score on the server", () -> String.valueOf(Sdk.read(Sdk.game() + "/leaderboards/highscore", false)).contains(user));
        } finally {
            ReflectionHelpers.setStaticField(Layer.class, "singleton", layer);
        }
    }
}
