/*
 * Contract for an analytics backend: event tracking, counter increments and a per-user id.
 */
package com.peldelix.sdk.analytics;

import org.json.JSONObject;

public interface Analytics {

    public abstract void track(String event, JSONObject properties);

    public abstract void increment(String property);

    public abstract String getDistinctId();

}
