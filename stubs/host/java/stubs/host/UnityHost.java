/*
 * Plays a Unity game for the Unity bridge: starts the stand-in game server (stubs.server.GameServer) and ad network (stubs.ads.AdNetwork), starts
 * com.peldelix.sdk.UnitySDKActivity in the stand-in Unity player under Robolectric, then calls UnitySDK as a C# script
 * would and prints what comes back through the listeners. The player's own login (Facebook, in the SDK's UI) is
 * played by sending the SDK's Facebook login with a made-up token.
 *
 * Start: mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.host.UnityHost
 * Not a test: surefire does not pick it up.
 */
package stubs.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UnityOperationObserver;
import com.peldelix.sdk.UnitySDK;
import com.peldelix.sdk.UnitySDKActivity;
import com.peldelix.sdk.UnityStringWrapper;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import stubs.ads.AdNetwork;
import stubs.server.GameServer;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UnityHost {

    @Test
    public void run() throws Exception {
        GameServer.start();
        AdNetwork.start();
        Activity activity = Robolectric.buildActivity(UnitySDKActivity.class).setup().get();
        UnitySDK sdk = UnitySDK.getInstance();

        sdk.setOnLayerStateChangedListener(new Peldelix.OnLayerStateChangedListener() {
            @Override
            public void onLayerStateChanged(int oldState, int newState) {
                System.out.println("onLayerStateChanged " + oldState + " -> " + newState);
            }
        });
        sdk.authenticateGame("YOUR_GAME_ID", "YOUR_GAME_SECRET");
        while (!sdk.IsAuthenticated || !Session.getInstance().has(Session.Entity.Type.GAME)) {
            Hosts.idle(100);
        }
        System.out.println("authenticateGame: IsAuthenticated " + sdk.IsAuthenticated);

        AuthenticateUserWithFacebook login = new AuthenticateUserWithFacebook();
        login.fbtoken = "unity-host-player";
        OperationHandler.getInstance().sendOperation(login);
        while (!Session.getInstance().has(Session.Entity.Type.USER)) {
            Hosts.idle(100);
        }
        System.out.println("player logged in: " + Session.getInstance().get(Session.Entity.Type.USER));

        sdk.awardAchievement("first_round");
        sdk.awardAchievement("coin_collector", 40, Boolean.FALSE);
        sdk.submitScore("highscore", 1200);
        sdk.submitScore("distance", 350, Boolean.FALSE);
        sdk.save("checkpoint 4");
        sdk.save("slot1", "level 3");
        sdk.save("slot2", "level 7", Boolean.FALSE);
        Hosts.idle(2000);
        sdk.getSave("slot1", printer("getSave slot1"));
        sdk.getSaves(printer("getSaves"));
        Hosts.idle(2000);

        sdk.setSocialBarEnabled(true);
        sdk.setSocialBarPosition(Peldelix.POSITION_LEFT);
        sdk.setSocialBarHandleOffset(120);
        sdk.setSocialBarHandleColor(0xFF336699);
        sdk.setSocialBarHandleVisibility(Peldelix.HANDLE_VISIBLE);
        draw(activity);
        System.out.println("hitsLayer(100, 240), bar closed: " + sdk.hitsLayer(100, 240));

        sdk.showAchievements();
        Hosts.idle(2000);
        draw(activity);
        System.out.println("hitsLayer(100, 240), bar open: " + sdk.hitsLayer(100, 240));
        sdk.showLeaderboard("highscore");
        Hosts.idle(2000);
        sdk.showLeaderboards();
        Hosts.idle(2000);
        sdk.showInterstitialAd(new Peldelix.InterstitialAdListener() {
            @Override
            public void onInterstitialAdShown() {
                System.out.println("onInterstitialAdShown");
            }

            @Override
            public void onInterstitialAdFailed() {
                System.out.println("onInterstitialAdFailed");
            }
        });
        Hosts.idle(3000);

        sdk.clearSession();
        Hosts.idle(500);
        System.out.println("clearSession: user " + Session.getInstance().get(Session.Entity.Type.USER));
    }

    /**
     * What a C# AndroidJavaProxy for UnityOperationObserver would do: print the result.
     */
    private static UnityOperationObserver printer(final String pCall) {
        return new UnityOperationObserver() {
            @Override
            public void onSuccess(UnityStringWrapper result) {
                System.out.println(pCall + " onSuccess " + result.getString());
            }

            @Override
            public void onFailure() {
                System.out.println(pCall + " onFailure");
            }
        };
    }

    /**
     * Plays the screen: draws the window, as the display would, so the layer's hit mask follows what it shows.
     */
    private static void draw(Activity pActivity) throws InterruptedException {
        View decor = pActivity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Hosts.idle(1000);
    }

    public static void main(String[] pArgs) {
        Hosts.run(UnityHost.class);
    }
}
