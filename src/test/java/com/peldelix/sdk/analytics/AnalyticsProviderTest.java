package com.peldelix.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelix.sdk.UI.LayerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsProviderTest extends LayerTestBase {

    @Test
    public void appSessionIsTrackedFromResumeToPause() throws Exception {
        // Ends whatever session an earlier test left running.
        peldelix.onResume();
        peldelix.onPause();
        RecordingAnalytics recording = RecordingAnalytics.install(activity);

        peldelix.onResume();
        idle(3500);
        peldelix.onPause();
        // Back in the foreground, where the other tests (chat among them) expect the app.
        peldelix.onResume();

        int i = recording.tracked.indexOf("app_session");
        assertEquals(3, recording.properties.get(i).getLong("duration"));
        assertTrue(recording.incremented.contains("app_session_count"));
    }

    @Test
    public void socialBarSessionIsTrackedFromOpenToClose() throws Exception {
        RecordingAnalytics recording = RecordingAnalytics.install(activity);
        peldelix.openSocialBar();
        idle(2500);
        peldelix.closeSocialBar();
        waitFor(() -> recording.tracked.contains("social_bar_session"));

        long duration = recording.properties.get(recording.tracked.indexOf("social_bar_session")).getLong("duration");
        assertTrue("duration " + duration, duration >= 2 && duration <= 3);
        assertTrue(recording.incremented.contains("social_bar_session_count"));
    }
}
