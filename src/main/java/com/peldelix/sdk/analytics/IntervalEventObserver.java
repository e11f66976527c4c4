/*
 * Times the span between a start event type and a stop event type received from the Bus, and
 * reports it through the AnalyticsProvider singleton. onReceive starts the IntervalEvent on the
 * start type and stops it on the stop type. The stop listener then tracks the named event with
 * getInterval() divided by 1000 as "duration" and increments the named counter.
 */
package com.peldelix.sdk.analytics;

import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervalEventObserver extends EventObserver {

    private static final String INTERVAL_PROPERTY_NAME = "duration";

    protected IntervalEvent intervalEvent = new IntervalEvent();
    private Event.Type eventTypeOnStart;
    private Event.Type eventTypeOnStop;

    public IntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop,
                                 final String analyticsEventName, final String analyticsPropertyName) {
        super(false);

        this.eventTypeOnStart = eventTypeOnStart;
        this.eventTypeOnStop = eventTypeOnStop;

        intervalEvent.setOnIntervalEventListener(new IntervalEvent.OnIntervalEventListener() {
            @Override
            public void onIntervalEventStarted() {
                return;
            }

            @Override
            public void onIntervalEventStopped() {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put(INTERVAL_PROPERTY_NAME, intervalEvent.getInterval() / 1000L);
                    // The no-argument getInstance returns the singleton only after an
                    // AnalyticsProvider has been built.
                    AnalyticsProvider.getInstance().track(analyticsEventName, properties);
                    AnalyticsProvider.getInstance().increment(analyticsPropertyName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReceive(Event.Type type, Object payload) {
        // Serialises start and stop calls that may arrive from different threads.
        synchronized (intervalEvent) {
            // Types are compared by identity, so if one type were both start and stop, it would
            // only start the interval.
            if (type == this.eventTypeOnStart) {
                intervalEvent.start();
            } else if (type == this.eventTypeOnStop) {
                // Here a true result from stop() leads straight to a reset, whereas the pause path
                // in AnalyticsProvider keeps it as a restart flag.
                boolean shouldRestart = intervalEvent.stop();
                if (shouldRestart) {
                    intervalEvent.reset();
                }
            }
        }
    }

}
