/*
 * Drives PeldelixFREContext the way ActionScript would: each test looks up a function by name in
 * the context's function map and calls it with its arguments wrapped as FREObjects. It then checks
 * either the SDK's singletons or the status events the context dispatches. Every test starts on a
 * Robolectric activity with the extension initialized, resumed and its game authenticated. Every
 * test ends by closing the social bar and resetting the analytics flavour, because Layer and
 * AnalyticsProvider outlive a test. Events are kept as code and level in one string, so the
 * assertions compare both together as text.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.content.Leaderboards;
import com.peldelix.sdk.air.PeldelixFREContext;
import com.peldelix.sdk.air.PeldelixFREExtension;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.operation.OperationHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The AIR bridge's jobs: each function of the extension's context called by name on the stand-in
 * AIR runtime, as ActionScript would, against the stand-in game server and ad network, with the
 * status events it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldelixFREContextTest {

    /**
     * A CopyOnWriteArrayList, because the status listener may add events from SDK threads while
     * the test thread reads and removes them.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private Activity activity;
    private FREContext context;

    @Before
    public void loadExtension() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new PeldelixFREExtension().createContext("");
        // The context takes its activity and its event listener from these fields, so both must be
        // set before the first call.
        context.activity = activity;
        // An event becomes code, a space, then level; for example getSaveFailure with level
        // {"callback":8}. An empty level leaves a trailing space, as in "interstitialAdFailed ".
        context.statusEventListener = (pCode, pLevel) -> events.add(pCode + " " + pLevel);
        call("initialize");
        // The order matters: onResume registers the network receiver that Sdk.network broadcasts
        // to, and the wait after authenticateGame ensures a GAME entity exists before any test
        // body runs.
        call("onResume");
        call("authenticateGame", Sdk.GAME_ID, Sdk.GAME_KEY);
        Sdk.await("the game", () -> Session.getInstance().has(Session.Entity.Type.GAME));
    }

    @After
    public void closeBar() throws Exception {
        // The flavour the bridge set is process-wide; other tests expect the default.
        AnalyticsProvider.sdk = AnalyticsProvider.Sdk.Native;
        call("closeSocialBar");
        // Layer's private state must drop below LAYER_STATE_SLIDING_WINDOW, so the next test
        // starts with the bar not open.
        Sdk.await("the bar closed", () -> ReflectionHelpers.<Integer>getField(Layer.getInstance(), "state") < Peldelix.LAYER_STATE_SLIDING_WINDOW);
    }

    @Test
    public void initializeAndAuthenticateGameAddTheLayerToTheActivity() {
        // The initialize call switched the process-wide flavour to Air; closeBar puts it back to
        // Native.
        assertSame(AnalyticsProvider.Sdk.Air, AnalyticsProvider.sdk);
        // The Layer's root is the activity window's decor view, which shows the layer was attached
        // to that activity.
        assertSame(activity.getWindow().getDecorView(), Layer.getInstance().getRootView());
    }

    @Test
    public void createContextWithoutAContextType() {
        // A null context type still gives the bridge's context, and creating it leaves debugMode
        // false.
        assertTrue(new PeldelixFREExtension().createContext(null) instanceof PeldelixFREContext);
        assertFalse(PeldelixFREExtension.debugMode);
    }

    @Test
    public void onPauseAndOnResume() throws Exception {
        // After onPause the offline broadcast reaches no receiver, so connectivity stays true;
        // after onResume the same broadcast sets it false.
        call("onPause");
        Sdk.network(false);
        assertTrue(OperationHandler.connectivity);

        call("onResume");
        Sdk.network(false);
        assertFalse(OperationHandler.connectivity);
        // Back online, so later tests do not start offline.
        Sdk.network(true);
    }

    @Test
    public void awardAchievement() throws Exception {
        Sdk.login();
        // The two calls pass two and three arguments, so both forms are accepted; their progress
        // adds up to 2 + 3 = 5.
        call("awardAchievement", "ten_rounds", 2);
        call("awardAchievement", "ten_rounds", 3, false);
        Sdk.await("5 rounds on the server", () -> new JSONObject(Sdk.read(Sdk.game() + "/achievements/ten_rounds", false))
                .getJSONObject("data").getJSONObject("myProgress").getJSONObject("data").getInt("count") == 5);
    }

    @Test
    public void submitScore() throws Exception {
        final String user = Sdk.login();
        // As with awardAchievement, both the two-argument and the three-argument forms must reach
        // the server.
        call("submitScore", "distance", 120);
        call("submitScore", "coins", 30, false);
        Sdk.await("both scores on the server", () -> Sdk.read(Sdk.game() + "/leaderboards/distance", false).contains(user)
                && Sdk.read(Sdk.game() + "/leaderboards/coins", false).contains(user));
    }

    @Test
    public void saveAndGetLastSave() throws Exception {
        Sdk.login();
        call("save", "level 5");
        // The save may not be on the server when getLastSave first runs, so each try asks again
        // with callback 7 and consumes one event, until the data reads "level 5".
        Sdk.await("the save", () -> {
            call("getLastSave", "", 7);
            // Taking the oldest event each time keeps earlier answers from piling up in the list.
            Sdk.await("an answer", () -> !events.isEmpty());
            return events.remove(0).equals("getSaveSuccess {\"callback\":7,\"data\":\"level 5\"}");
        });

        // Without a user the SDK asks the player to log in, and fails when nobody does.
        Sdk.logout();
        // Pop-ups left by earlier tests are dropped first, so this test's login prompt is not held
        // behind them.
        Sdk.dropPopUps();
        call("getLastSave", "", 8);
        Sdk.await("the failure", () -> events.contains("getSaveFailure {\"callback\":8}"));
    }

    @Test
    public void pagesAndLayerStates() throws Exception {
        call("openSocialBar");
        // Opening moves the layer from state 1 to 3, and closing moves it back from 3 to 1, each
        // reported as a layerStateChanged event.
        Sdk.await("open", () -> events.contains("layerStateChanged {\"oldState\":1,\"newState\":3}"));
        call("closeSocialBar");
        Sdk.await("closed", () -> events.contains("layerStateChanged {\"oldState\":3,\"newState\":1}"));
        call("showAchievements");
        // Each show call is checked by the type of the Layer's current content view, one page
        // after another.
        Sdk.await("achievements", () -> Layer.getInstance().getCurrentContentView() instanceof Achievements);
        call("showLeaderboard", "highscore");
        Sdk.await("the leaderboard", () -> Layer.getInstance().getCurrentContentView() instanceof Leaderboard);
        call("showLeaderboards");
        Sdk.await("the leaderboards", () -> Layer.getInstance().getCurrentContentView() instanceof Leaderboards);
    }

    @Test
    public void socialBarSettings() throws Exception {
        call("setSocialBarPosition", Peldelix.POSITION_RIGHT);
        call("setSocialBarHandleVisibility", Peldelix.HANDLE_GONE);
        call("setSocialBarHandleColor", "FF336699");
        call("setSocialBarHandleOffsetInPixels", 80);
        // The pixel setter stores 80 as given and turns scaling off; the DIP setter below stores
        // 40.5 and turns it on, so the flag records which unit the offset holds.
        assertEquals(80.0f, ReflectionHelpers.<Float>getStaticField(Layer.class, "socialBarHandleOffset"), 0.0f);
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(Layer.class, "scaleSocialBarHandleOffset"));
        call("setSocialBarHandleOffsetInDIP", 40.5);
        call("setSocialBarEnabled", false);
        assertEquals(Peldelix.POSITION_RIGHT, (int) ReflectionHelpers.<Integer>getStaticField(Layer.class, "socialBarPosition"));
        assertEquals(Peldelix.HANDLE_GONE, (int) ReflectionHelpers.<Integer>getStaticField(Layer.class, "socialBarHandleVisible"));
        // The colour string is read as ARGB hex, so "FF336699" becomes the int 0xFF336699.
        assertEquals(0xFF336699, (int) ReflectionHelpers.<Integer>getStaticField(Layer.class, "socialBarColor"));
        assertEquals(40.5f, ReflectionHelpers.<Float>getStaticField(Layer.class, "socialBarHandleOffset"), 0.0f);
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(Layer.class, "scaleSocialBarHandleOffset"));
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(Layer.class, "socialBarEnabled"));

        // These Layer fields are static, so the defaults are put back for later tests.
        call("setSocialBarEnabled", true);
        call("setSocialBarPosition", Peldelix.POSITION_DEFAULT);
        call("setSocialBarHandleVisibility", Peldelix.HANDLE_VISIBLE);
        call("setSocialBarHandleColor", "FF41A5EF");
        call("setSocialBarHandleOffsetInDIP", 48.0);
    }

    @Test
    public void showInterstitialAd() throws Exception {
        Sdk.network(false);
        call("showInterstitialAd");
        // Offline, the request fails, and the failure event carries an empty level.
        Sdk.await("the failure", () -> events.contains("interstitialAdFailed "));
        Sdk.network(true);
        // Clearing drops the offline failure so the retries below cannot take it for their answer.
        events.clear();

        // The ads summary may not be read yet: ask until one shows.
        Sdk.await("the interstitial", () -> {
            call("showInterstitialAd");
            // A failure event is removed as soon as it is seen, so each retry waits for an answer
            // of its own.
            Sdk.await("an answer", () -> events.contains("interstitialAdShown ") || events.remove("interstitialAdFailed "));
            return events.contains("interstitialAdShown ");
        });
        // A shown interstitial moves the layer from state 1 to state 5.
        Sdk.await("state 5", () -> events.contains("layerStateChanged {\"oldState\":1,\"newState\":5}"));
        UnitySDKTest.closeInterstitials();
    }

    /**
     * What ExtensionContext.call(pName, ...pArgs) does in ActionScript.
     */
    private void call(String pName, Object... pArgs) {
        // Arguments are wrapped one FREObject each, in order, so the function reads them by
        // position.
        FREObject[] args = new FREObject[pArgs.length];
        for (int i = 0; i < pArgs.length; i++) {
            args[i] = new FREObject(pArgs[i]);
        }
        // A name the context does not register makes get return null, and the call then throws and
        // fails the test.
        context.getFunctions().get(pName).call(context, args);
    }
}
