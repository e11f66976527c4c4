/*
 * Holds one score entry parsed from JSON: its rank, its value and the entity it belongs to.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONObject;

public class Score extends Resource{
    private int value;
    private int rank;
    private Entity user;

    public int getRank(){
        return rank;
    }
    public int getValue(){
        return value;
    }
    public Entity getUser(){
        return user;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws Exception {

        rank = jsonObject.getInt("rank");
        value = jsonObject.getInt("value");

        // optJSONObject yields null instead of throwing when "user" is missing; the factory's
        // first element becomes the user.
        user = new ResourceFactory<Entity>(Entity.class, jsonObject.optJSONObject("user")).get(0);

    }
}
