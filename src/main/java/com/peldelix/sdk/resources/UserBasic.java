/*
 * Adds an email to the fields the superclass parses, and the superclass parse runs first.
 */
package com.peldelix.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasic extends EntityBasic {
    private String email;

    public String getEmail(){
        return email;
    }

    @Override
    protected void parse(JSONObject jsonObject) throws JSONException {
        super.parse(jsonObject);
        // optString does not throw when email is absent, unlike the getX calls.
        email = jsonObject.optString("email");
    }
}
