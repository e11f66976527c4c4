package com.peldelix.sdk.operation;

import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.observers.QueueableOperationObserver;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

/**
 * An operation that is stored in the Queue when it cannot be sent, and sent again when an entity
 * changes or the network comes back. Its type picks the class that Queue re-creates:
 * 0 CreateSession, 2 AwardAchievement, 3 SubmitScore, 4 Save, 5 GetAdsSummary.
 */
public abstract class QueueableOperation extends Operation {

    public abstract int getOperationType();

    /**
     * The state to store in the queue; may be null.
     */
    public abstract String serialize() throws JSONException;

    /**
     * Restores the state stored by serialize; pData may be null.
     */
    public abstract void deserialize(String pData) throws JSONException;

    public void setNotify(boolean pNotify) {
        notifies = pNotify;
    }

    /**
     * Stores this operation in the Queue and tells a QueueableOperationObserver.
     */
    protected void queue() {
        try {
            Queue.getInstance().add(getOperationType(), serialize());
        } catch (JSONException e) {
            Log.e("Peldelix", "Unable to queue operation " + getOperationType(), e);
            return;
        }

        OperationObserver o = getObserver();
        if (o instanceof QueueableOperationObserver) {
            ((QueueableOperationObserver) o).callOnQueue(this);
        }
    }
}
