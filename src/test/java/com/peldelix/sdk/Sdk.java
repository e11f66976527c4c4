package com.peldelix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operations.Get;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.GameServer;

/**
 * What the core tests share: the stand-in game server, an authenticated Peldelix, a registered user,
 * the network switch and waiting for the SDK's threads.
 */
public class Sdk {

    static final String GAME_ID = "YOUR_GAME_ID";
    static final String GAME_KEY = "YOUR_GAME_SECRET";
    private static int users;

    /**
     * Peldelix on the stand-in server, resumed, with a session and a game.
     */
    static Peldelix peldelix() throws Exception {
        GameServer.start();
        Peldelix peldelix = Peldelix.getInstance(RuntimeEnvironment.getApplication());
        peldelix.authenticateGame(GAME_ID, GAME_KEY);
        peldelix.onResume();
        network(true);
        await("a game in the session", () -> Session.getInstance().has(Session.Entity.Type.GAME));
        return peldelix;
    }

    /** The context Peldelix and the core singletons were made with (they outlive a test). */
    static Context context() {
        return OperationHandler.getInstance().getApplicationContext();
    }

    /** Registers and logs in a new user. */
    static String login() throws Exception {
        logout();
        AuthenticateUserWithRegistration registration = new AuthenticateUserWithRegistration();
        registration.username = "player" + System.nanoTime() % 100000000 + (++users);
        registration.email = registration.username + "@example.com";
        registration.password = "secret1";
        registration.passwordRepeated = "secret1";
        OperationHandler.getInstance().sendOperation(registration);
        await("a user in the session", () -> Session.getInstance().has(Session.Entity.Type.USER));
        return Session.getInstance().get(Session.Entity.Type.USER).getGuid();
    }

    /**
     * Reads pPath of the API through the Get operation, fresh from the server unless pCache;
     * the answer's body, or null when the operation fails.
     */
    static String read(String pPath, boolean pCache) throws Exception {
        final Get get = new Get();
        get.url = Peldelix.API + pPath;
        get.preferCache = pCache;
        get.useCacheRead = pCache;
        final AtomicReference<String> result = new AtomicReference<String>();
        final AtomicBoolean done = new AtomicBoolean();
        get.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase pOperation) {
                result.set(new String(get.communication.getResponseBody(), StandardCharsets.UTF_8));
                done.set(true);
            }

            @Override
            protected void onFailure(OperationBase pOperation) {
                done.set(true);
            }
        });
        OperationHandler.getInstance().sendOperation(get);
        await("the answer for " + pPath, done::get);
        return result.get();
    }

    static String game() {
        return "games/" + Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
    }

    /** How many operations of pType are queued. */
    static int queued(int pType) {
        Cursor cursor = Queue.getInstance().query(pType);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Logs the user out locally, keeping session and game. */
    static void logout() {
        Session.getInstance().put(Session.Entity.Type.USER, null, null);
    }

    /** Broadcasts the network state to the receiver Peldelix.onResume registered. */
    static void network(boolean pOnline) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !pOnline);
        context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets a process singleton, as a restart of the app would. */
    static void restart(Class<?> pClass) {
        ReflectionHelpers.setStaticField(pClass, "singleton", null);
    }

    /**
     * Drops the pop-ups of earlier tests: the queued ones go, the one showing (maybe on an earlier
     * test's Layer, where nothing hides it) is dismissed.
     */
    public static void dropPopUps() {
        NotificationManager manager = NotificationManager.getInstance();
        List<Notification> queued = ReflectionHelpers.getField(manager, "notifications");
        synchronized (queued) {
            queued.clear();
        }
        Notification active = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "notificationHandler"), "activeNotification");
        if (active != null) {
            active.dismiss();
        }
    }

    static void await(String pWhat, Callable<Boolean> pCondition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pCondition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + pWhat);
    }
}
