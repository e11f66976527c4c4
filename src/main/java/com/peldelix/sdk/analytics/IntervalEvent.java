package com.peldelix.sdk.analytics;

import android.os.SystemClock;

/**
 * Stopwatch for one kind of session. start() while running does nothing; stop() adds the elapsed
 * time to the interval and tells the listener, which may read getInterval() until reset().
 */
public class IntervalEvent {

    /**
     * Set by AnalyticsProvider on pause to stop()'s result, read on resume.
     */
    public boolean shouldRestart;

    private boolean running;
    private long startedAt;
    private long interval;
    private OnIntervalEventListener onIntervalEventListener;

    public void setOnIntervalEventListener(OnIntervalEventListener listener) {
        onIntervalEventListener = listener;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        startedAt = SystemClock.elapsedRealtime();
        if (onIntervalEventListener != null) {
            onIntervalEventListener.onIntervalEventStarted();
        }
    }

    /**
     * Returns true only if it was running.
     */
    public boolean stop() {
        if (!running) {
            return false;
        }
        running = false;
        interval += SystemClock.elapsedRealtime() - startedAt;
        if (onIntervalEventListener != null) {
            onIntervalEventListener.onIntervalEventStopped();
        }
        return true;
    }

    public void reset() {
        interval = 0;
    }

    /**
     * The time it has run, in ms.
     */
    public long getInterval() {
        return interval;
    }

    public interface OnIntervalEventListener {

        public void onIntervalEventStarted();

        public void onIntervalEventStopped();
    }
}
