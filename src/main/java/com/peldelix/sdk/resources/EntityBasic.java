package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is a part of Entity resource<br>
 * <p/>
 * {@linkplain com.peldelix.sdk.resources.Entity#getEntityBasic() getEntityBasic()}
 */
public class EntityBasic extends Resource {

    private String guid;
    private String avatar;
    private String displayName;

    /**
     * The entity's guid
     *
     * @return the entity's guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * The entity's avatar url
     *
     * @return the entity's avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * The entity's display name
     *
     * @return the entity's display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * All three keys are required, and the display name comes from "display_name".
     */
    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        guid = pSource.getString("guid");
        avatar = pSource.getString("avatar");
        displayName = pSource.getString("display_name");
    }
}
