/*
 * Holds a follower count and followed counts, split by kind of followed entity, all parsed from a
 * JSON object. Of the seven counters only the follower count has a setter, and that setter calls
 * the base class change hook after storing the value.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipsSummary extends Resource {
    private int numberOfFollowers;
    private int numberOfFollowed;
    private int numberOfUsersFollowed;
    private int numberOfCausesFollowed;
    private int numberOfCharitiesFollowed;
    private int numberOfDevelopersFollowed;
    private int numberOfGamesFollowed;

    public int getNumberOfFollowers(){
        return numberOfFollowers;
    }
    public int getNumberOfFollowed(){
        return numberOfFollowed;
    }
    public int getNumberOfUsersFollowed(){
        return numberOfUsersFollowed;
    }
    public int getNumberOfCausesFollowed(){
        return numberOfCausesFollowed;
    }
    public int getNumberOfCharitiesFollowed(){
        return numberOfCharitiesFollowed;
    }
    public int getNumberOfDevelopersFollowed(){
        return numberOfDevelopersFollowed;
    }
    public int getNumberOfGamesFollowed(){
        return numberOfGamesFollowed;
    }

    /**
     * Changes the follower total without a new parse; callOnResourceChanged runs after the
     * assignment, so anything it triggers sees the new value.
     */
    public void setNumberOfFollowers(int numberOfFollowers){
        this.numberOfFollowers = numberOfFollowers;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        // Every key is required, since getInt throws JSONException on a missing or non-numeric
        // value. Fields are assigned in order, so a failure at numberOfCharitiesFollowed leaves
        // the first four counters already updated from this object.
        numberOfFollowers = jsonObject.getInt("numberOfFollowers");
        numberOfFollowed = jsonObject.getInt("numberOfFollowed");
        numberOfUsersFollowed = jsonObject.getInt("numberOfUsersFollowed");
        numberOfCausesFollowed = jsonObject.getInt("numberOfCausesFollowed");
        numberOfCharitiesFollowed = jsonObject.getInt("numberOfCharitiesFollowed");
        numberOfDevelopersFollowed = jsonObject.getInt("numberOfDevelopersFollowed");
        numberOfGamesFollowed = jsonObject.getInt("numberOfGamesFollowed");
    }

}
