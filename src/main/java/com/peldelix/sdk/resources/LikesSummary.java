/*
 * Holds a like count parsed from JSON and adjustable locally.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesSummary extends Resource {

    private int numberOfLikes;

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        numberOfLikes = pSource.getInt("numberOfLikes");
    }

    public void setNumberOfLikes(int numberOfLikes) {
        // Stored as given with no range check, then observers are notified at once.
        this.numberOfLikes = numberOfLikes;
        callOnResourceChanged();
    }
}
