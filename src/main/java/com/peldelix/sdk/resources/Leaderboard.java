/*
 * Parses a leaderboard as its basic description, the current user's score and a list of scores.
 * Each part goes through ResourceFactory, so the sub-objects are shared per uri.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;
import com.peldelix.sdk.resource.ResourceFactory;

import org.json.JSONObject;

public class Leaderboard extends Resource {

    private LeaderboardBasic leaderboardBasic;
    private Score myScore;
    private ResourceFactory<Score> scores;

    public LeaderboardBasic getLeaderboardBasic() {
        return leaderboardBasic;
    }

    public Score getMyScore() {
        return myScore;
    }

    public ResourceFactory<Score> getScores() {
        return scores;
    }

    @Override
    protected void parse(JSONObject pSource) throws Exception {
        leaderboardBasic = new ResourceFactory<LeaderboardBasic>(LeaderboardBasic.class,
                pSource.getJSONObject("leaderboard")).get(0);
        // myScore is a required key; if it has no data object, the Score still exists but is
        // marked null.
        myScore = new ResourceFactory<Score>(Score.class, pSource.getJSONObject("myScore")).get(0);
        // scores may wrap a data array, giving one Score per element, or be a single element.
        scores = new ResourceFactory<Score>(Score.class, pSource.getJSONObject("scores"));
    }

}
