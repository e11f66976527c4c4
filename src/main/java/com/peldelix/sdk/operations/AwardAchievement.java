/*
 * Awards progress toward an achievement, and can store itself in the local queue when it cannot be
 * sent. serialize and deserialize convert id and count to and from the JSON kept in the queue.
 * Operation type 2 tags those rows so getQueuedCount can find pending awards. execute sends the
 * count as an UPDATE to the achievement's progress and then submits a READ of the achievement; it
 * queues itself on failure or when the session lacks a game or a user. notify shows an unlock
 * notification only when this award reaches the required count.
 */
package com.peldelix.sdk.operations;

import android.database.Cursor;
import android.view.View;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.AchievementNotification;
import com.peldelix.sdk.communication.Communication;
import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operation.QueueableOperation;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Awards a number of points for an achievement to the current session's user.
 */
public class AwardAchievement extends QueueableOperation {
    /**
     * The ID of the achievement to receive points.
     */
    public String id;

    /**
     * The number of points to award for the specified achievement.
     */
    public int count;

    /**
     * Type tag used to filter queue rows in getQueuedCount; CreateSession uses 0.
     */
    public int getOperationType() {
        return 2;
    }

    /**
     * Only id and count are stored in the queue row.
     */
    public String serialize() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("count", count);
        return json.toString();
    }

    /**
     * Inverse of serialize. A row missing id or count throws JSONException.
     */
    public void deserialize(String queueItem) throws JSONException {
        JSONObject json = new JSONObject(queueItem);
        id = json.getString("id");
        count = json.getInt("count");
    }

    public void notify(NotificationManager notificationManager) {
        // Without a game the achievement URL cannot be built, so no notification is attempted.
        if (!session.has(Session.Entity.Type.GAME)) {
            return;
        }

        PeldelixCommunication communication = new PeldelixCommunication(
            "games/" + session.get(Session.Entity.Type.GAME).getGuid() +
            "/achievements/" + id
        );

        communication.setOperation(PeldelixCommunication.Operation.READ);
        communication.setObserver(new CommunicationObserver(false)
        {
            protected void onComplete(Communication communication)
            {
                try {
                    JSONObject achievementInfo = communication.getResponseBodyAsJSONObject().
                        getJSONObject("data");

                    JSONObject achievement = achievementInfo.getJSONObject("achievement").getJSONObject("data");
                    // optJSONObject yields null when the user has no progress yet, and that case
                    // is treated as count 0 below.
                    JSONObject progress = achievementInfo.getJSONObject("myProgress").optJSONObject("data");

                    // If already unlocked, we obviously can't unlock again so we are done
                    if (progress != null && progress.getBoolean("unlocked")) {
                        return;
                    }

                    int requiredCount = achievement.getInt("count");
                    int currentCount = progress == null ? 0 : progress.getInt("count");
                    int queuedCount = getQueuedCount();

                    // If queued awards already reach the target together with the server count, an
                    // earlier award accounts for the unlock, so none is shown for this one.
                    if (currentCount + queuedCount >= requiredCount) {
                        return;
                    }

                    // For example, with required 10, server count 6, queued 2 and this count 3:
                    // 6+2=8 is below 10, and 6+3+2=11 reaches it, so the notification is added.
                    // With queued 4, the check above would have returned first.
                    if (currentCount + count + queuedCount >= requiredCount) {
                        AchievementNotification achievementNotification = new AchievementNotification(
                                achievement.getString("url_badge"),
                                "Achievement unlocked!",
                                achievement.getString("name")
                        );

                        achievementNotification.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the notification opens the achievements screen.
                                Peldelix.getInstance().showAchievements();
                            }
                        });

                        notificationManager.add(achievementNotification);
                    }
                }
                catch (JSONException e) {
                    Log.e("Peldelix Exception", "JSONException", e);
                }
            }

            protected void onFailure(Communication communication)
            {
                // Failure here is only logged; nothing is shown and observers are not called.
                Log.e("Peldelix", "Unable to show achievement notification, no cached information " +
                        "for " + communication.getUrl());
            }
        });

        communication.run();
    }

    /**
     * Sums count over every queued row of type 2 whose id matches this one. Rows that fail to
     * parse are logged and skipped.
     */
    private int getQueuedCount() {
        // Check the queue if there are unsubmitted achievement awards for this achievement
        Cursor c = Queue.getInstance().query(getOperationType());
        // One scratch instance is reused for every row, because deserialize overwrites both of its
        // fields.
        AwardAchievement op = new AwardAchievement();
        int queuedCount = 0;

        while (c.moveToNext()) {
            try {
                op.deserialize(c.getString(0));

                if (op.id.equals(id)) {
                    queuedCount += op.count;
                }
            } catch (JSONException e) {
                Log.e("Peldelix Exception", "", e);
            }
        }
        // Closes the cursor after iterating through all the rows.
        c.close();

        return queuedCount;
    }

    public void execute() {
        // The URL needs the game, and the award belongs to the user; if either is missing, the
        // award is queued at once.
        if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
            PeldelixCommunication communication = new PeldelixCommunication(
                    "games/" + session.get(Session.Entity.Type.GAME).getGuid() +
                    "/achievements/" + id + "/progress"
            );

            communication.setOperation(PeldelixCommunication.Operation.UPDATE);
            // The count is written as a bare number, so count 3 gives {"count":3}.
            communication.setRequestBody("{\"count\":" + count + "}");
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    // After the update completes, the achievement is read again through the
                    // communicator. Success is reported without waiting for that read.
                    PeldelixCommunication readCommunication = new PeldelixCommunication(
                            "games/" + session.get(Session.Entity.Type.GAME).getGuid() +
                            "/achievements/" + id
                    );
                    readCommunication.setOperation(PeldelixCommunication.Operation.READ);

                    AwardAchievement.this.communicator.submit(readCommunication);

                    callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A failed send is queued instead of being reported to observers.
                    queue();
                }
            });

            communication.run();

        } else {
            queue();
        }
    }
}
