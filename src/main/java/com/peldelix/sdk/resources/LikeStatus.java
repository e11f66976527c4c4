/*
 * Holds whether the current user liked something and a date as a long; setLiked lets local code
 * flip the flag and notify observers.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStatus extends Resource {

    private boolean isLiked;
    private long date;

    public boolean isLiked() {
        return isLiked;
    }

    public long getDate() {
        return date;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        isLiked = pSource.getBoolean("isLiked");
        date = pSource.getLong("date");
    }

    public void setLiked(boolean isLiked) {
        // Changes only the flag; date keeps its parsed value.
        this.isLiked = isLiked;
        callOnResourceChanged();
    }
}
