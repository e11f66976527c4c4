/*
 * Holds a pair of follow flags read from a JSON object by parse; only isFollowing can be changed
 * afterwards, and its setter then calls the Resource base class change hook.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipStatus extends Resource {
    private boolean isFollowing;
    private boolean isFollower;

    public boolean isFollowing(){
        return isFollowing;
    }

    public boolean isFollower(){
        return isFollower;
    }

    public void setFollowing(boolean isFollowing){
        this.isFollowing = isFollowing;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        // Both keys are required, because getBoolean throws JSONException when one is absent.
        isFollowing = jsonObject.getBoolean("isFollowing");
        isFollower = jsonObject.getBoolean("isFollower");
    }
}
