/*
 * Holds an achievement's descriptive fields, read from a flat JSON object with snake_case keys.
 * Every key is required; a missing or mistyped one makes parse throw JSONException, which reaches
 * the caller of update.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AchievementBasic extends Resource {

    private int id;
    private int idGame;
    private String devIdString;
    private String name;
    private String description;
    private int points;
    private String urlBadge;
    private int count;
    private boolean published;

    public int getId() {
        return id;
    }

    public int getIdGame() {
        return idGame;
    }

    public String getDevIdString() {
        return devIdString;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }

    public String getUrlBadge() {
        return urlBadge;
    }

    public int getCount() {
        return count;
    }

    public boolean isPublished() {
        return published;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        // Fields are assigned in order, so a failure midway leaves the earlier fields updated and
        // the later ones holding their previous values.
        id = pSource.getInt("id");
        idGame = pSource.getInt("id_game");
        devIdString = pSource.getString("dev_id_string");
        name = pSource.getString("name");
        description = pSource.getString("description");
        points = pSource.getInt("points");
        urlBadge = pSource.getString("url_badge");
        count = pSource.getInt("count");
        // published arrives as an integer flag; only 1 maps to true, so 0 and 2 both read as
        // false.
        published = pSource.getInt("published") == 1;
    }

}
