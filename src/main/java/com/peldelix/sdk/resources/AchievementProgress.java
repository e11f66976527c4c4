/*
 * Holds one user's progress on an achievement: whether it is unlocked, a date stored as a long,
 * and a count, all read from required keys.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementProgress extends Resource {

    private boolean unlocked;
    private long date;
    private int count;

    public boolean isUnlocked() {
        return unlocked;
    }

    public long getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        // getBoolean accepts a JSON boolean or the strings true and false; anything else throws.
        unlocked = pSource.getBoolean("unlocked");
        date = pSource.getLong("date");
        count = pSource.getInt("count");
    }

}
