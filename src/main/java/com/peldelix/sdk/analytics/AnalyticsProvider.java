/*
 * Process-wide analytics facade that forwards track, increment and getDistinctId to a wrapped
 * Analytics backend, which is a Mixpanel one by default. The first getInstance call that supplies
 * a Context builds the singleton; later calls return it unchanged and ignore their arguments. The
 * no-argument getInstance returns null until that first call. Construction registers observers on
 * the shared event Bus: one that stops interval timers when the activity pauses and restarts the
 * flagged ones when it resumes, and two IntervalEventObservers that time social bar and app
 * sessions.
 */
package com.peldelix.sdk.analytics;

import android.content.Context;

import com.peldelix.sdk.analytics.mixpanel.MixpanelAnalytics;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EventObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnalyticsProvider implements Analytics {

    public enum Sdk {
        Native,
        Air,
        Unity
    }

    /**
     * Set to Air by the AIR bridge's initialize; defaults to Native.
     */
    public static Sdk sdk = Sdk.Native;

    protected Analytics analytics;

    protected AnalyticsProvider(Context context, Analytics analytics) {
        this.analytics = analytics;

        activityEventObserver = new EventObserver(false) {
            @Override
            public void onReceive(Event.Type type, Object payload) {
                switch (type) {
                    case ACTIVITY_ON_PAUSE: {
                        // Stops every interval and keeps stop()'s result as the flag the resume
                        // branch reads.
                        for (IntervalEventObserver i : intervalEventObservers) {
                            i.intervalEvent.shouldRestart = i.intervalEvent.stop();
                        }
                        break;
                    }
                    case ACTIVITY_ON_RESUME: {
                        for (IntervalEventObserver i : intervalEventObservers) {
                            // Only intervals flagged at pause are reset and started again; the
                            // others stay stopped.
                            if (i.intervalEvent.shouldRestart) {
                                i.intervalEvent.reset();
                                i.intervalEvent.start();
                            }
                        }
                        break;
                    }
                }
            }
        };
        Event.Type[] types = {Event.Type.ACTIVITY_ON_PAUSE, Event.Type.ACTIVITY_ON_RESUME};
        Bus.getInstance().addObserverFor(types, activityEventObserver);

        // Tracking interval events that define session boundaries

        // Track social bar session
        addIntervalEventObserver(Event.Type.SOCIAL_BAR_OPEN, Event.Type.SOCIAL_BAR_CLOSE, "social_bar_session", "social_bar_session_count");
        // Track app session; observes ON_RESUME and ON_PAUSE so will not include background session time
        addIntervalEventObserver(Event.Type.ACTIVITY_ON_RESUME, Event.Type.ACTIVITY_ON_PAUSE, "app_session", "app_session_count");
    }

    protected AnalyticsProvider(Context context) {
        this(context, new MixpanelAnalytics(context));
    }

    private EventObserver activityEventObserver;

    private List<IntervalEventObserver> intervalEventObservers = new ArrayList<IntervalEventObserver>(0);

    /**
     * The new observer reports analyticsEventName with a duration and increments
     * analyticsPropertyName; it is kept in the list the pause/resume observer walks and subscribed
     * to both the start and the stop types.
     */
    private void addIntervalEventObserver(Event.Type eventTypeOnStart, Event.Type eventTypeOnStop, String analyticsEventName, String analyticsPropertyName) {
        Event.Type[] types = {eventTypeOnStart, eventTypeOnStop};

        IntervalEventObserver i = new IntervalEventObserver(types[0], types[1], analyticsEventName, analyticsPropertyName);
        intervalEventObservers.add(i);

        Bus.getInstance().addObserverFor(types, i);
    }

    protected static AnalyticsProvider ourInstance;

    public static AnalyticsProvider getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new AnalyticsProvider(context);
        }

        return ourInstance;
    }

    public static AnalyticsProvider getInstance() {
        if (ourInstance == null) {
        }

        return ourInstance;
    }

    /**
     * Lets a caller inject a backend, but the backend is used only if no instance exists yet.
     */
    protected static AnalyticsProvider getInstance(Context context, Analytics analytics) {
        if (ourInstance == null) {
            ourInstance = new AnalyticsProvider(context, analytics);
        }

        return ourInstance;
    }

    @Override
    public void track(String event, JSONObject properties) {
        analytics.track(event, properties);
    }

    @Override
    public void increment(String property) {
        analytics.increment(property);
    }

    @Override
    public String getDistinctId() {
        return analytics.getDistinctId();
    }

}
