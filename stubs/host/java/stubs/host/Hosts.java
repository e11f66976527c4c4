package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.time.Duration;

/**
 * What the host programs share: starting one under Robolectric from a main, and letting the
 * device's main looper and the SDK's threads run.
 */
final class Hosts {

    private Hosts() {
    }

    /**
     * Runs pHost's Robolectric-run method as the host program, prints what failed and exits.
     */
    static void run(Class<?> pHost) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(pHost);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Lets the main looper and the SDK's threads run for pMillis.
     */
    static void idle(long pMillis) throws InterruptedException {
        for (long i = 0; i < pMillis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
