/*
 * Holds whether ads are enabled and an app id, both optional in the parsed JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsSummary extends Resource {

    private boolean enabled = false;
    private String bluTrumpetAppId = new String();

    public boolean isEnabled() {
        return enabled;
    }

    public String getBluTrumpetAppId() {
        return bluTrumpetAppId;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        // A missing key falls back to false or an empty string, so a later update without the key
        // clears a value set by an earlier one.
        enabled = pSource.has("enabled") ? pSource.getBoolean("enabled") : false;
        bluTrumpetAppId = pSource.has("bluTrumpetAppId") ? pSource.getString("bluTrumpetAppId") : "";
    }

}
