/*
 * Keeps queueable operations in a SQLite table so they survive restarts. add stores each one as
 * its type plus serialized text, and query reads back the text of one type. flush reads every row
 * in _id order under the object lock and inside one transaction, rebuilds each operation with
 * create and deserialize, and empties the table. It then posts the rebuilt operations to the
 * OperationHandler with notifying turned off. getInstance can only succeed once
 * OperationHandler.getInstance(Looper, Context) has run, because it needs that handler's
 * application context.
 */
package com.peldelix.sdk.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldelix.sdk.operations.AwardAchievement;
import com.peldelix.sdk.operations.CreateSession;
import com.peldelix.sdk.operations.GetAdsSummary;
import com.peldelix.sdk.operations.Save;
import com.peldelix.sdk.operations.SubmitScore;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Queued operations kept in SQLite across restarts, in the order they were queued. flush() takes
 * them all out and sends them again through the OperationHandler.
 */
public class Queue extends SQLiteOpenHelper {

    private static final String TAG = "Queue";
    private static final String DATABASE = "peldelix_queue.db";
    private static final String TABLE = "queue";
    private static Queue singleton;

    public static synchronized Queue getInstance() {
        if (singleton == null) {
            // When no OperationHandler has been created yet, getInstance() returns null and this
            // line throws NullPointerException.
            singleton = new Queue(OperationHandler.getInstance().getApplicationContext());
        }
        return singleton;
    }

    private Queue(Context pContext) {
        super(pContext, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase pDatabase) {
        // With AUTOINCREMENT, SQLite never reuses an _id, so ordering by _id keeps the queueing
        // order even after rows are deleted.
        pDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase pDatabase, int pOldVersion, int pNewVersion) {
    }

    synchronized void add(int pType, String pData) {
        ContentValues values = new ContentValues();
        values.put("type", pType);
        values.put("data", pData);
        // add is synchronized on the same monitor as the read-and-delete block in flush, so a row
        // added during a flush lands either before the read or after the delete, and is never lost
        // in between.
        getWritableDatabase().insert(TABLE, null, values);
        Log.d(TAG, "Queued operation " + pType + ": " + pData);
    }

    /**
     * The stored data (column 0) of every queued operation of pOperationType, in queue order.
     */
    public synchronized Cursor query(int pOperationType) {
        return getWritableDatabase().rawQuery("SELECT data FROM " + TABLE + " WHERE type = ? ORDER BY _id",
                new String[]{String.valueOf(pOperationType)});
    }

    /**
     * Takes every queued operation out of the queue and sends it again, without notifying and
     * without an observer. An operation that fails again queues itself again.
     */
    public void flush() {
        List<QueueableOperation> operations = new ArrayList<QueueableOperation>();
        // The read and the delete share one lock and one transaction, so a row is deleted only
        // after this flush has read it.
        synchronized (this) {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                Cursor cursor = database.rawQuery("SELECT type, data FROM " + TABLE + " ORDER BY _id", null);
                try {
                    while (cursor.moveToNext()) {
                        QueueableOperation operation = create(cursor.getInt(0));
                        // A row of an unknown type gets no operation, so it is never resent and
                        // the delete below discards it.
                        if (operation == null) {
                            continue;
                        }
                        try {
                            operation.deserialize(cursor.getString(1));
                            operations.add(operation);
                        } catch (JSONException e) {
                            // An unreadable row is logged here and then removed by the same
                            // delete, so it is not retried.
                            Log.e(TAG, "Dropping unreadable queued operation " + cursor.getInt(0), e);
                        }
                    }
                } finally {
                    cursor.close();
                }
                // A null where-clause removes every row, including the ones skipped above.
                database.delete(TABLE, null, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        // Sending happens after the lock is released. Each operation is posted, so they run later
        // on the handler's looper in queue order, and any that fail again can queue themselves
        // through add.
        for (QueueableOperation operation : operations) {
            // A replayed operation shows no pop-up. It is a fresh instance from create, so it has
            // no observer.
            operation.setNotify(false);
            OperationHandler.getInstance().sendOperation(operation);
        }
    }

    private static QueueableOperation create(int pType) {
        switch (pType) {
            case 0:
                return new CreateSession();
            case 2:
                return new AwardAchievement();
            case 3:
                return new SubmitScore();
            case 4:
                return new Save();
            case 5:
                return new GetAdsSummary();
            default:
                Log.e(TAG, "Unknown queued operation type " + pType);
                return null;
        }
    }
}
