package com.peldelix.sdk.analytics;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics backend that records what it is told; install() hands it to the provider singleton.
 */
public class RecordingAnalytics implements Analytics {

    public final List<String> tracked = new ArrayList<String>();
    public final List<JSONObject> properties = new ArrayList<JSONObject>();
    public final List<String> incremented = new ArrayList<String>();
    public String distinctId = "recorded-distinct-id";

    public static RecordingAnalytics install(Context context) {
        RecordingAnalytics recording = new RecordingAnalytics();
        AnalyticsProvider.getInstance(context, recording).analytics = recording;
        return recording;
    }

    @Override
    public void track(String event, JSONObject properties) {
        tracked.add(event);
        this.properties.add(properties);
    }

    @Override
    public void increment(String property) {
        incremented.add(property);
    }

    @Override
    public String getDistinctId() {
        return distinctId;
    }
}
