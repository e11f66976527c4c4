/*
 * Holds a leaderboard's developer id string, name and units, all required string keys.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardBasic extends Resource {

    private String devIdString;
    private String name;
    private String units;

    public String getDevIdString() {
        return devIdString;
    }

    public String getName() {
        return name;
    }

    public String getUnits() {
        return units;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        // A missing key throws JSONException after the earlier fields were already overwritten.
        devIdString = pSource.getString("dev_id_string");
        name = pSource.getString("name");
        units = pSource.getString("units");
    }

}
