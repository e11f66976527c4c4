package com.peldelix.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;


import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsProviderTest {

    @Test
    public void appSessionIsTrackedFromResumeToPause() throws Exception {
        RecordingAnalytics recording = RecordingAnalytics.install(RuntimeEnvironment.getApplication());
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME);
        SystemClock.sleep(3500);
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE);
        // Back in the foreground, where the other tests (chat among them) expect the app.
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME);

        // Another test may have left the other session running; the pause ends it too.
        int i = recording.tracked.indexOf("app_session");
        assertEquals(3, recording.properties.get(i).getLong("duration"));
        assertTrue(recording.incremented.contains("app_session_count"));
    }

    @Test
    public void socialBarSessionIsTrackedFromOpenToClose() throws Exception {
        RecordingAnalytics recording = RecordingAnalytics.install(RuntimeEnvironment.getApplication());
        Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_OPEN);
        SystemClock.sleep(2000);
        Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_CLOSE);

        int i = recording.tracked.indexOf("social_bar_session");
        assertEquals(2, recording.properties.get(i).getLong("duration"));
        assertTrue(recording.incremented.contains("social_bar_session_count"));
    }
}
