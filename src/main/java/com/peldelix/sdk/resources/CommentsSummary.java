/*
 * Holds a comment count that is either parsed from JSON or set locally.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsSummary extends Resource {

    private int numberOfComments;

    public int getNumberOfComments() {
        return numberOfComments;
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        numberOfComments = pSource.getInt("numberOfComments");
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
        // Notifies observers at once, so a local change reaches them without a new parse.
        callOnResourceChanged();
    }
}
