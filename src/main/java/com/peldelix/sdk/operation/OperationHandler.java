package com.peldelix.sdk.operation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs operations: sendOperation posts them to the looper it was made with ("Peldelix Main"), so
 * they run one at a time; execute runs one at once on the caller's thread. Owns the pool that
 * operations submit communications to, and follows the network connectivity.
 */
public class OperationHandler extends Handler {

    private static final String TAG = "OperationHandler";
    private static OperationHandler singleton;

    /**
     * Whether the device has a network connection.
     */
    public static volatile boolean connectivity = true;

    public static synchronized OperationHandler getInstance(Looper pLooper, Context pApplicationContext) {
        if (singleton == null) {
            singleton = new OperationHandler(pLooper, pApplicationContext);
        }
        return singleton;
    }

    public static synchronized OperationHandler getInstance() {
        return singleton;
    }

    private final Context applicationContext;
    private final ExecutorService communicator = Executors.newCachedThreadPool();

    private OperationHandler(Looper pLooper, Context pApplicationContext) {
        super(pLooper);
        applicationContext = pApplicationContext;
        ConnectivityManager connectivityManager = (ConnectivityManager) pApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        connectivity = networkInfo != null && networkInfo.isConnected();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Runs pOperation later on this handler's looper, after the operations sent before it.
     */
    public void sendOperation(final OperationBase pOperation) {
        post(new Runnable() {
            @Override
            public void run() {
                execute(pOperation);
            }
        });
    }

    /**
     * Runs pOperation now on the caller's thread: notify first when notifying is on, then execute.
     */
    public void execute(OperationBase pOperation) {
        try {
            Session session = null;
            try {
                session = Session.getInstance();
            } catch (NullPointerException e) {
                // No session yet (authenticateGame not called); the operation sees session == null.
            }
            pOperation.attach(this, session, communicator);
            if (pOperation.notifies) {
                try {
                    pOperation.notify(NotificationManager.getInstance());
                } catch (RuntimeException e) {
                    // A pop-up needs the Layer (none before addLayerTo); the operation still runs.
                    Log.e(TAG, "No notification for " + pOperation.getClass().getSimpleName(), e);
                }
            }
            pOperation.execute();
        } catch (RuntimeException e) {
            Log.e(TAG, "Operation " + pOperation.getClass().getSimpleName() + " failed", e);
            pOperation.callObserversOnFailure();
        }
    }

    /**
     * Follows a CONNECTIVITY_ACTION broadcast. When the network comes back the Queue is flushed;
     * network listeners of the Layer are told of every change on the main thread.
     */
    public void handleConnectivityBroadcast(Intent pIntent) {
        final boolean status = !pIntent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        boolean changed = status != connectivity;
        connectivity = status;
        if (!changed) {
            return;
        }
        Log.i(TAG, "Network connectivity: " + status);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Layer.notifyOnNetworkChangeListeners(status);
            }
        });
        if (status) {
            post(new Runnable() {
                @Override
                public void run() {
                    Queue.getInstance().flush();
                }
            });
        }
    }
}
