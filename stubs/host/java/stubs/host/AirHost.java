/*
 * Plays the AIR runtime and an ActionScript app for the AIR bridge: starts the stand-in game server
 * (stubs.server.GameServer) and ad network (stubs.ads.AdNetwork), loads com.peldelix.sdk.air.PeldelixFREExtension over
 * an activity under Robolectric, calls each function of its context by name with arguments as ActionScript's
 * ExtensionContext.call would, and prints the status events that come back. The player's own login (Facebook, in the
 * SDK's UI) is played by sending the SDK's Facebook login with a made-up token.
 *
 * Start: mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.host.AirHost
 * Not a test: surefire does not pick it up.
 */
package stubs.host;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.air.PeldelixFREExtension;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithFacebook;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.ads.AdNetwork;
import stubs.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirHost {

    @Test
    public void run() throws Exception {
        GameServer.start();
        AdNetwork.start();
        FREExtension extension = new PeldelixFREExtension();
        extension.initialize();
        FREContext context = extension.createContext("");
        context.activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.statusEventListener = new FREContext.StatusEventListener() {
            @Override
            public void onStatusEvent(String code, String level) {
                System.out.println("StatusEvent " + code + " " + level);
            }
        };

        call(context, "initialize");
        call(context, "onResume");
        call(context, "authenticateGame", "YOUR_GAME_ID", "YOUR_GAME_SECRET");
        while (!Session.getInstance().has(Session.Entity.Type.GAME)) {
            idle(100);
        }
        AuthenticateUserWithFacebook login = new AuthenticateUserWithFacebook();
        login.fbtoken = "air-host-player";
        OperationHandler.getInstance().sendOperation(login);
        while (!Session.getInstance().has(Session.Entity.Type.USER)) {
            idle(100);
        }
        System.out.println("player logged in: " + Session.getInstance().get(Session.Entity.Type.USER));

        call(context, "awardAchievement", "ten_rounds", 3);
        call(context, "awardAchievement", "first_round", 1, true);
        call(context, "submitScore", "highscore", 900);
        call(context, "submitScore", "coins", 75, false);
        call(context, "save", "level 5, 3 lives");
        idle(2000);
        call(context, "getLastSave", "", 7);
        idle(2000);

        call(context, "setSocialBarEnabled", true);
        call(context, "setSocialBarPosition", 3);
        call(context, "setSocialBarHandleVisibility", 2);
        call(context, "setSocialBarHandleColor", "FF336699");
        call(context, "setSocialBarHandleOffsetInPixels", 80);
        call(context, "setSocialBarHandleOffsetInDIP", 40.5);
        call(context, "openSocialBar");
        idle(1000);
        call(context, "closeSocialBar");
        idle(1000);
        call(context, "showAchievements");
        idle(2000);
        call(context, "showLeaderboard", "highscore");
        idle(2000);
        call(context, "showLeaderboards");
        idle(2000);
        call(context, "showInterstitialAd");
        idle(3000);
        call(context, "onPause");
        context.dispose();
        extension.dispose();
    }

    /**
     * What ExtensionContext.call(pName, ...pArgs) does on the ActionScript side.
     */
    private static void call(FREContext pContext, String pName, Object... pArgs) {
        FREObject[] args = new FREObject[pArgs.length];
        for (int i = 0; i < pArgs.length; i++) {
            args[i] = new FREObject(pArgs[i]);
        }
        System.out.println("call " + pName);
        pContext.getFunctions().get(pName).call(pContext, args);
    }

    /**
     * Lets the main looper and the SDK's threads run for pMillis.
     */
    private static void idle(long pMillis) throws InterruptedException {
        for (long i = 0; i < pMillis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    public static void main(String[] pArgs) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AirHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
