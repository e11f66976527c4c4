package com.peldelix.sdk;

import com.peldelix.sdk.operation.OperationHandler;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric runs the main looper while it sets up a test, before that test's application exists: an answer to
 * the last test's requests, or a hit mask update, posted then would lay out text without one and fail the test.
 * Before each set-up this waits until the SDK's requests are answered and no hit mask is about to post; what they
 * posted is then dropped with the main looper's queue. A Robolectric plug-in (META-INF/services).
 */
public class SettleBetweenTests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        OperationHandler handler = OperationHandler.getInstance();
        if (handler == null) {
            return;
        }
        ThreadPoolExecutor communicator = ReflectionHelpers.getField(handler, "communicator");
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                // The operations sent so far have run once this has.
                CountDownLatch passed = new CountDownLatch(1);
                if (handler.post(passed::countDown)) {
                    passed.await(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                }
                if (communicator.getCompletedTaskCount() == communicator.getTaskCount() && !hitMaskDelaying()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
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
