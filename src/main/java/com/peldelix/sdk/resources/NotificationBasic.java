/*
 * Holds a notification's ids, creation time, type, origin and subject numbers, and a status
 * string. The status can be changed locally through setStatus, which notifies observers, and
 * isRead interprets it.
 */
package com.peldelix.sdk.resources;

import com.peldelix.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBasic extends Resource {

    private String guid;
    private int id;
    private int id_user;
    /**
     * A boxed Long, so it is null until the first parse.
     */
    private Long created_date;
    private String status;
    private String type;
    private int origin;
    private int subject;

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    public int getId_user() {
        return id_user;
    }

    public Long getCreated_date() {
        return created_date;
    }

    public String getStatus() {
        return status;
    }

    public boolean isRead() {
        // Read only when status is exactly 1; any other value counts as unread. Before a parse,
        // status is null and this throws.
        return status.contentEquals("1");
    }

    public String getType() {
        return type;
    }

    public int getOrigin() {
        return origin;
    }

    public int getSubject() {
        return subject;
    }

    public void setStatus(String status) {
        this.status = status;
        // Observers see the new status at once, without a new parse.
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject pSource) throws JSONException {
        // Every key is required; a missing one throws after the earlier fields were overwritten,
        // and guid is read last.
        id = pSource.getInt("id");
        id_user = pSource.getInt("id_user");
        created_date = pSource.getLong("created_date");
        status = pSource.getString("status");
        type = pSource.getString("type");
        origin = pSource.getInt("origin");
        subject = pSource.getInt("subject");
        guid = pSource.getString("guid");
    }

}
