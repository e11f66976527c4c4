/*
 * Parses an achievement record made of its basic description, the current user's progress and a
 * list of progress entries for other users. Each part goes through ResourceFactory, so the
 * sub-objects are the shared per-uri instances.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.ParsingException;
import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Achievement extends Resource {

    private AchievementBasic basic;
    private AchievementProgress myProgress;
    private ResourceFactory<AchievementProgress> othersProgress;

    public AchievementBasic getBasic() {
        return basic;
    }

    public AchievementProgress getMyProgress() {
        return myProgress;
    }

    public ResourceFactory<AchievementProgress> getOthersProgress() {
        return othersProgress;
    }

    @Override
    protected void parse(JSONObject pSource) throws ParsingException, JSONException {
        // get(0) takes the single element; each of these sub-objects must carry its own uri, or
        // parsing fails with ParsingException.
        basic = new ResourceFactory<AchievementBasic>(AchievementBasic.class,
                pSource.getJSONObject("achievement")).get(0);
        myProgress = new ResourceFactory<AchievementProgress>(AchievementProgress.class,
                pSource.getJSONObject("myProgress")).get(0);
        // Kept as a whole factory because othersProgress may hold a data array with many entries.
        othersProgress = new ResourceFactory<AchievementProgress>(AchievementProgress.class,
                pSource.getJSONObject("othersProgress"));
    }

}
