/*
 * Exercises UnitySDK, the entry point a Unity C# script calls, with UnitySDKActivity running under
 * Robolectric. Each test checks what a call does to the session, the server data, the Layer or the
 * interstitials. startGame builds the activity and authenticates the game again before every test,
 * so each test has a layer on that activity. closeBar restores the analytics flavour and waits for
 * the bar to close. result() collects what a C# observer would get, private Layer fields are read
 * by reflection, and hits() draws the layer before it asks hitsLayer.
 */
package com.peldelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.content.Leaderboards;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.operation.OperationHandler;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * The Unity bridge's jobs: UnitySDKActivity runs in the stand-in Unity player and each test calls
 * UnitySDK as a C# script would, against the stand-in game server and ad network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class UnitySDKTest {

    /**
     * The bridge is a shared singleton, so startGame resets IsAuthenticated to make the wait see
     * this test's authentication.
     */
    private final UnitySDK sdk = UnitySDK.getInstance();
    private ActivityController<UnitySDKActivity> unity;

    @Before
    public void startGame() throws Exception {
        unity = Robolectric.buildActivity(UnitySDKActivity.class).setup();
        // A new game start: authenticateGame adds the layer to this activity.
        sdk.IsAuthenticated = false;
        sdk.authenticateGame(Sdk.GAME_ID, Sdk.GAME_KEY);
        // Both must hold: the bridge flag and a GAME entity in the session.
        Sdk.await("the game", () -> sdk.IsAuthenticated && Session.getInstance().has(Session.Entity.Type.GAME));
    }

    @After
    public void closeBar() throws Exception {
        // The flavour the bridge set is process-wide; other tests expect the default.
        AnalyticsProvider.sdk = AnalyticsProvider.Sdk.Native;
        Peldelix.getInstance().closeSocialBar();
        // Any state below LAYER_STATE_SLIDING_WINDOW counts as closed here.
        Sdk.await("the bar closed", () -> state() < Peldelix.LAYER_STATE_SLIDING_WINDOW);
    }

    @Test
    public void authenticateGameAddsTheLayerToTheUnityActivity() {
        // The bridge's activity becomes UnityPlayer.currentActivity, and the layer sits in that
        // activity's window.
        assertSame(unity.get(), UnityPlayer.currentActivity);
        assertSame(unity.get().getWindow().getDecorView(), Layer.getInstance().getRootView());
    }

    @Test
    public void activitiesForwardCreatePauseAndResume() throws Exception {
        // Setting up the native activity switches the analytics flavour to Unity.
        ActivityController<UnitySDKNativeActivity> unityNative = Robolectric.buildActivity(UnitySDKNativeActivity.class).setup();
        assertSame(AnalyticsProvider.Sdk.Unity, AnalyticsProvider.sdk);
        unityNative.pause();
        // While the activity is paused, a network loss leaves connectivity true; after resume the
        // same loss sets it false.
        Sdk.network(false);
        assertTrue(OperationHandler.connectivity);

        unityNative.resume();
        Sdk.network(false);
        assertFalse(OperationHandler.connectivity);
        // Restores the network for later tests.
        Sdk.network(true);
    }

    @Test
    public void proxyActivityStartsTheNativeActivity() {
        UnitySDKProxyActivity proxy = Robolectric.buildActivity(UnitySDKProxyActivity.class).setup().get();
        // The proxy starts the native activity and finishes itself.
        assertEquals(UnitySDKNativeActivity.class.getName(), shadowOf(proxy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void awardAchievement() throws Exception {
        Sdk.login();
        sdk.awardAchievement("ten_rounds");
        sdk.awardAchievement("ten_rounds", 2);
        sdk.awardAchievement("ten_rounds", Boolean.FALSE);
        sdk.awardAchievement("ten_rounds", 3, Boolean.FALSE);
        // The calls add up to 1 + 2 + 1 + 3 = 7, so calls without a count add 1 each, and progress
        // counts even with notify FALSE.
        Sdk.await("7 rounds on the server", () -> new JSONObject(Sdk.read(Sdk.game() + "/achievements/ten_rounds", false))
                .getJSONObject("data").getJSONObject("myProgress").getJSONObject("data").getInt("count") == 7);
    }

    @Test
    public void submitScore() throws Exception {
        final String user = Sdk.login();
        sdk.submitScore("distance", 120);
        sdk.submitScore("coins", 30, Boolean.FALSE);
        // A leaderboard response that contains the user's name shows that the score was recorded.
        Sdk.await("both scores on the server", () -> Sdk.read(Sdk.game() + "/leaderboards/distance", false).contains(user)
                && Sdk.read(Sdk.game() + "/leaderboards/coins", false).contains(user));
    }

    @Test
    public void saveAndGetSaveById() throws Exception {
        Sdk.login();
        sdk.save("slot1", "level 3");
        sdk.save("slot2", "level 7", Boolean.FALSE);
        // Each poll makes fresh getSave calls until both slots read back; the slot saved with
        // notify FALSE is stored too.
        Sdk.await("both slots", () -> "level 3".equals(result(pObserver -> sdk.getSave("slot1", pObserver)))
                && "level 7".equals(result(pObserver -> sdk.getSave("slot2", pObserver))));
    }

    @Test
    public void saveAndGetSaves() throws Exception {
        Sdk.login();
        sdk.save("checkpoint");
        sdk.save("slot1", "level 3");
        Sdk.await("every slot", () -> {
            JSONObject saves = new JSONObject(result(sdk::getSaves));
            // The slotless save and slot1 must be the only two entries, each holding its own data.
            return saves.length() == 2 && saves.optString("").equals("checkpoint") && saves.optString("slot1").equals("level 3");
        });
    }

    @Test
    public void showPagesAndLayerStates() throws Exception {
        final List<String> states = new ArrayList<String>();
        // Each transition is recorded as old>new.
        sdk.setOnLayerStateChangedListener((pOld, pNew) -> states.add(pOld + ">" + pNew));
        sdk.showAchievements();
        Sdk.await("achievements", () -> Layer.getInstance().getCurrentContentView() instanceof Achievements);
        sdk.showLeaderboard("highscore");
        Sdk.await("the leaderboard", () -> Layer.getInstance().getCurrentContentView() instanceof Leaderboard);
        sdk.showLeaderboards();
        Sdk.await("the leaderboards", () -> Layer.getInstance().getCurrentContentView() instanceof Leaderboards);
        // Three page changes record one transition, so switching pages inside the open bar leaves
        // the state unchanged.
        assertEquals("[1>3]", states.toString());
    }

    @Test
    public void showInterstitialAd() throws Exception {
        final AtomicBoolean shown = new AtomicBoolean();
        sdk.showInterstitialAd(new Peldelix.InterstitialAdListener() {
            @Override
            public void onInterstitialAdShown() {
                shown.set(true);
            }

            @Override
            public void onInterstitialAdFailed() {
                // The ads summary may not be read yet: ask again.
                sdk.showInterstitialAd(this);
            }
        });
        Sdk.await("the interstitial", shown::get);
        // A second interstitial without a listener; the layer's counter reaches two while both are
        // up.
        sdk.showInterstitialAd();
        Sdk.await("two interstitials", () -> ReflectionHelpers.<Integer>getField(Layer.getInstance(), "interstitials") == 2);
        assertEquals(Peldelix.LAYER_STATE_INTERSTITIALS, state());
        // Closing the interstitials frees the layer for closeBar and later tests.
        closeInterstitials();
    }

    /** Taps the close icon of every interstitial on the layer. */
    static void closeInterstitials() {
        // The loop runs from the last child down, so removing a closed interstitial cannot shift a
        // child that is still to be visited.
        for (int i = Layer.getInstance().getChildCount() - 1; i >= 0; i--) {
            View child = Layer.getInstance().getChildAt(i);
            if (child instanceof InterstitialAd) {
                ((InterstitialAd) child).onClick(child);
            }
        }
    }

    @Test
    public void socialBarSettingsReachTheLayer() throws Exception {
        // Each bridge setter is checked through the static Layer field where it ends up.
        sdk.setSocialBarPosition(Peldelix.POSITION_RIGHT);
        sdk.setSocialBarHandleOffset(120);
        sdk.setSocialBarHandleColor(0xffff0000);
        sdk.setSocialBarHandleVisibility(Peldelix.HANDLE_GONE);
        sdk.setSocialBarEnabled(false);
        // The wait is on the last setting sent, and the checks below expect the earlier ones to be
        // in place by then.
        Sdk.await("the settings", () -> !ReflectionHelpers.<Boolean>getStaticField(Layer.class, "socialBarEnabled"));
        assertEquals(Peldelix.POSITION_RIGHT, (int) ReflectionHelpers.<Integer>getStaticField(Layer.class, "socialBarPosition"));
        assertEquals(120.0f, ReflectionHelpers.<Float>getStaticField(Layer.class, "socialBarHandleOffset"), 0.0f);
        // After an offset set through the bridge, the offset is stored unscaled.
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(Layer.class, "scaleSocialBarHandleOffset"));
        assertEquals(0xffff0000, (int) ReflectionHelpers.<Integer>getStaticField(Layer.class, "socialBarColor"));
        assertEquals(Peldelix.HANDLE_GONE, (int) ReflectionHelpers.<Integer>getStaticField(Layer.class, "socialBarHandleVisible"));

        // Resets the static bar settings so they do not carry into later tests.
        Peldelix peldelix = Peldelix.getInstance();
        peldelix.setSocialBarEnabled(true);
        peldelix.setSocialBarPosition(Peldelix.POSITION_DEFAULT);
        peldelix.setSocialBarHandleVisibility(Peldelix.HANDLE_VISIBLE);
        peldelix.setSocialBarHandleColor(0xff41a5ef);
        peldelix.setSocialBarHandleOffset(48.0f);
    }

    @Test
    public void hitsLayerWhereTheOpenBarDraws() throws Exception {
        // Before the bar opens, the layer draws nothing at (100, 240), so hitsLayer does not claim
        // the point.
        assertFalse(hits(100, 240));
        sdk.showAchievements();
        Sdk.await("the bar open", () -> state() == Peldelix.LAYER_STATE_SLIDING_WINDOW);
        assertTrue(hits(100, 240));
    }

    @Test
    public void clearSession() throws Exception {
        Sdk.login();
        // clearSession removes the signed-in user from the session.
        sdk.clearSession();
        Sdk.await("no user", () -> !Session.getInstance().has(Session.Entity.Type.USER));
    }

    private static int state() {
        // state is private to Layer and is read by reflection.
        return ReflectionHelpers.<Integer>getField(Layer.getInstance(), "state");
    }

    /**
     * What pCall hands to a C# observer: the string, or null on failure.
     */
    private static String result(Consumer<UnityOperationObserver> pCall) throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        final AtomicBoolean done = new AtomicBoolean();
        // done is set on both paths, so a failure ends the wait and the result stays null.
        pCall.accept(new UnityOperationObserver() {
            @Override
            public void onSuccess(UnityStringWrapper pResult) {
                result.set(pResult.getString());
                done.set(true);
            }

            @Override
            public void onFailure() {
                done.set(true);
            }
        });
        Sdk.await("the observer", done::get);
        return result.get();
    }

    /**
     * hitsLayer once the screen has drawn the layer (its hit mask follows 400 ms after a draw).
     */
    private boolean hits(int pX, int pY) throws Exception {
        Layer layer = Layer.getInstance();
        // Draws into an offscreen bitmap of the layer's size, as a screen refresh would.
        layer.draw(new Canvas(Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888)));
        // 600 ms outlasts the 400 ms delay, and the idle then runs the queued mask update on the
        // main looper.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        return sdk.hitsLayer(pX, pY);
    }
}
