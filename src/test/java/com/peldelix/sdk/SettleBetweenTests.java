package com.peldelix.sdk;

import android.os.Handler;

import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.quickblox.QuickBlox;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runs the main looper while it sets up a test, before that test's application exists: an answer to
 * the last test's requests, a pop-up or a hit mask update posted then would lay out text without one and fail the
 * test. Before each set-up this waits until the SDK's threads are done with what the last test started and no hit
 * mask is about to post; what they posted is then dropped with the main looper's queue. A Robolectric plug-in
 * (META-INF/services).
 */
public class SettleBetweenTests implements TestEnvironmentLifecyclePlugin {
    private long end;

    @Override
    public void onSetupApplicationState() {
        OperationHandler operations = OperationHandler.getInstance();
        if (operations == null) {
            return;
        }
        ThreadPoolExecutor communicator = ReflectionHelpers.getField(operations, "communicator");
        end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                long requests = communicator.getTaskCount();
                pass(operations);
                QuickBlox chat = ReflectionHelpers.getStaticField(QuickBlox.class, "singleton");
                if (chat != null) {
                    pass(ReflectionHelpers.getField(chat, "handler"));
                }
                NotificationManager popUps = ReflectionHelpers.getStaticField(NotificationManager.class, "singleton");
                if (popUps != null) {
                    pass(ReflectionHelpers.getField(popUps, "notificationHandler"));
                }
                if (communicator.getCompletedTaskCount() == requests && communicator.getTaskCount() == requests && !hitMaskDelaying()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until pHandler's thread has run what was sent to it before. */
    private void pass(Handler pHandler) throws InterruptedException {
        CountDownLatch passed = new CountDownLatch(1);
        if (pHandler.post(passed::countDown)) {
            passed.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
        }
    }

    /** Whether a hit mask's thread is in its 400 ms delay before it posts an update. */
    private static boolean hitMaskDelaying() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(HitMask.class.getName()) && thread.getState() == Thread.State.TIMED_WAITING) {
                return true;
            }
        }
        return false;
    }
}
