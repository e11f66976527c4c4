/*
 * Holds the number of achievements read from JSON.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsSummary extends Resource {

    private int numberOfAchievements;

    public int getNumberOfAchievements() {
        return numberOfAchievements;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        // Parsed from a string value; a non-numeric value throws NumberFormatException.
        numberOfAchievements = Integer.parseInt(pSource.getString("numberOfAchievements"));
    }

}
