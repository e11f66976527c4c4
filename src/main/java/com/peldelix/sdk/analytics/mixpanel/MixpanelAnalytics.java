package com.peldelix.sdk.analytics.mixpanel;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.peldelix.sdk.analytics.Analytics;
import com.peldelix.sdk.analytics.AnalyticsProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics backend on Mixpanel. The library keeps what it is given until it can send it.
 */
public class MixpanelAnalytics implements Analytics {

    private static final String TOKEN = "YOUR_MIXPANEL_TOKEN";

    private MixpanelAPI mixpanel;

    public MixpanelAnalytics(Context context) {
        mixpanel = MixpanelAPI.getInstance(context, TOKEN);
        // Counters go to the People profile, which is sent only once it has an id.
        mixpanel.getPeople().identify(mixpanel.getDistinctId());

        // The host flavour (Native, Air, Unity) goes with every event; the bridges set it before
        // Peldelix makes the provider.
        try {
            mixpanel.registerSuperProperties(new JSONObject().put("sdk", AnalyticsProvider.sdk.name()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void track(String event, JSONObject properties) {
        mixpanel.track(event, properties);
    }

    @Override
    public void increment(String property) {
        mixpanel.getPeople().increment(property, 1);
    }

    @Override
    public String getDistinctId() {
        return mixpanel.getDistinctId();
    }
}
