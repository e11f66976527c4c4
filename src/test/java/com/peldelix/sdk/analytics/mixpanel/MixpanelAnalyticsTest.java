package com.peldelix.sdk.analytics.mixpanel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MixpanelAnalyticsTest {

    /**
     * Mixpanel can't be reached here, so the library keeps the event, with the SDK flavour, in
     * its database until it can send it.
     */
    @Test
    public void trackedEventIsKeptWithTheSdkFlavour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MixpanelAnalytics analytics = new MixpanelAnalytics(context);
        analytics.track("app_session", new JSONObject().put("duration", 7));
        analytics.increment("app_session_count");

        String events = "";
        for (long end = System.currentTimeMillis() + 30000; !events.contains("app_session") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            events = readTable(context, "events");
        }
        assertTrue(events, events.contains("\"duration\":7") && events.contains("\"sdk\":\"Native\""));
        assertTrue(events, events.contains(analytics.getDistinctId()));
    }

    private static String readTable(Context context, String table) {
        // The library makes its database on its own thread; until then there is nothing to read.
        if (!context.getDatabasePath("mixpanel").exists()) {
            return "";
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder rows = new StringBuilder();
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT data FROM " + table, null);
        } catch (SQLiteException e) {
            db.close();
            return "";
        }
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append('\n');
        }
        cursor.close();
        db.close();
        return rows.toString();
    }
}
