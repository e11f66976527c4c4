package com.peldelix.sdk.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.GetAdsSummary;
import com.renbeno.grambledemo.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ads.AdNetwork;
import stubs.server.GameServer;

/**
 * The demo app against the stand-in game server and ad network, once its game's ads summary has
 * been read.
 */
class DemoWithAds {

    static MainActivity activity;

    static void start() throws Exception {
        if (activity == null) {
            AdNetwork.start();
            GameServer.start();
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // An earlier test may have read the game's ads summary before the ad network was up; read
            // it again, as a change of game does. It turns the provider on, which reports the install.
            OperationHandler.getInstance().sendOperation(new GetAdsSummary());
            waitFor(() -> report("app_guid=demo-ads-app").optBoolean("installed"));
        }
    }

    /**
     * The stand-in ad network's report for the query.
     */
    static JSONObject report(String query) {
        try (InputStream in = new URL(System.getProperty("stub.ads.address") + "/report?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, for at most a minute (the machine is shared).
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * The next activity started from the view's context. The SDK keeps the application of the
     * test that made it, and each test gets its own instrumentation, so this asks that context's.
     */
    static Intent nextStartedActivity(View view) {
        Context base = ((ContextWrapper) view.getContext()).getBaseContext();
        ActivityThread thread = ReflectionHelpers.getField(base, "mMainThread");
        return ReflectionHelpers.callInstanceMethod(shadowOf(thread.getInstrumentation()), "getNextStartedActivity");
    }

    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
