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

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.air.PeldelixFREExtension;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithFacebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import stubs.ads.AdNetwork;
import stubs.server.GameServer;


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
            Hosts.idle(100);
        }
        AuthenticateUserWithFacebook login = new AuthenticateUserWithFacebook();
        login.fbtoken = "air-host-player";
        OperationHandler.getInstance().sendOperation(login);
        while (!Session.getInstance().has(Session.Entity.Type.USER)) {
            Hosts.idle(100);
        }
        System.out.println("player logged in: " + Session.getInstance().get(Session.Entity.Type.USER));

        call(context, "awardAchievement", "ten_rounds", 3);
        call(context, "awardAchievement", "first_round", 1, true);
        call(context, "submitScore", "highscore", 900);
        call(context, "submitScore", "coins", 75, false);
        call(context, "save", "level 5, 3 lives");
        Hosts.idle(2000);
        call(context, "getLastSave", "", 7);
        Hosts.idle(2000);

        call(context, "setSocialBarEnabled", true);
        call(context, "setSocialBarPosition", 3);
        call(context, "setSocialBarHandleVisibility", 2);
        call(context, "setSocialBarHandleColor", "FF336699");
        call(context, "setSocialBarHandleOffsetInPixels", 80);
        call(context, "setSocialBarHandleOffsetInDIP", 40.5);
        call(context, "openSocialBar");
        Hosts.idle(1000);
        call(context, "closeSocialBar");
        Hosts.idle(1000);
        call(context, "showAchievements");
        Hosts.idle(2000);
        call(context, "showLeaderboard", "highscore");
        Hosts.idle(2000);
        call(context, "showLeaderboards");
        Hosts.idle(2000);
        call(context, "showInterstitialAd");
        Hosts.idle(3000);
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

    public static void main(String[] pArgs) {
        Hosts.run(AirHost.class);
    }
}
