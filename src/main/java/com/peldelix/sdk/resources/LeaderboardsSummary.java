/*
 * Holds the number of leaderboards read from JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardsSummary extends Resource {

    private int numberOfLeaderboards;

    public int getNumberOfLeaderboards() {
        return numberOfLeaderboards;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        // Parsed from a string value; a non-numeric value throws NumberFormatException.
        numberOfLeaderboards = Integer.parseInt(pSource.getString("numberOfLeaderboards"));
    }
}
