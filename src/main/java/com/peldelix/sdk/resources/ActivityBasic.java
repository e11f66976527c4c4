/*
 * Holds an activity's guid, creation time, text and comment flag from JSON, where the text sits
 * inside a nested properties object.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBasic extends Resource {

    private String guid;
    private Long date;
    private String text;
    /**
     * Kept as the raw string so getIsComment can compare it.
     */
    private String isComment;

    public String getGuid() {
        return guid;
    }

    public Long getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public Boolean getIsComment() {
        // True only for the exact string 1. Before the first parse the field is null, and this
        // throws NullPointerException.
        return isComment.contentEquals("1");
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        guid = pSource.getString("guid");
        date = pSource.getLong("created_date");
        text = pSource.getJSONObject("properties").getString("text");
        isComment = pSource.getString("is_comment");
    }

}
