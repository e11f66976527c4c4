/*
 * Opens the Apps for you page of the demo app's social bar. It checks that the page lists eight ad
 * rows with their text and loaded images, and that a tap on a row starts a store intent and counts
 * as a click at the ad network. DemoWithAds starts the app and the servers once and supplies the
 * view search and the wait loop.
 */
package com.peldelix.sdk.ads;

import static com.peldelix.sdk.ads.DemoWithAds.find;
import static com.peldelix.sdk.ads.DemoWithAds.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.AppWallItem;
import com.peldelix.sdk.UI.components.MenuRow;
import com.peldelix.sdk.UI.content.AppWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

    @Test
    public void appsForYouListsTheAdsAndATapOpensTheStore() throws Exception {
        DemoWithAds.start();
        // Every menu row titled Apps for you is clicked, since the loop does not stop at the first
        // match.
        for (MenuRow row : find(Layer.getInstance().socialBar, MenuRow.class)) {
            if (((TextView) row.findViewById(MenuRow.TITLE_ID)).getText().toString().equals("Apps for you")) {
                row.performClick();
            }
        }
        // Each row shows its image once loaded, over the placeholder in the row's first column.
        waitFor(() -> find(Layer.getInstance().socialBar, AppWall.class).size() == 1
                && find(Layer.getInstance().socialBar, AppWallItem.class).size() == 8
                && find(Layer.getInstance().socialBar, AppWallItem.class).stream()
                        .allMatch(item -> ((FrameLayout) item.getChildAt(0)).getChildCount() == 2));
        List<AppWallItem> items = find(Layer.getInstance().socialBar, AppWallItem.class);

        // Row 1 is the rocket ad, whose title and subtitle follow.
        AppWallItem item = items.get(1);
        List<TextView> texts = find(item, TextView.class);
        assertEquals("Rocket & Moon", texts.get(0).getText().toString());
        assertEquals("Fly further on every launch", texts.get(1).getText().toString());
        ImageView image = (ImageView) ((FrameLayout) item.getChildAt(0)).getChildAt(1);
        // A 96-pixel bitmap shows that the loaded image, not the placeholder, fills the second
        // slot.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // The click count is read before the tap, so the check afterwards is relative and holds
        // when the ad network has counted earlier clicks.
        int clicks = DemoWithAds.report("ad=com.example.rocketmoon").getInt("clicks");
        item.performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the intent it finds back to the test.
        waitFor(() -> (started[0] = DemoWithAds.nextStartedActivity(image)) != null);
        assertEquals("market://details?id=com.example.rocketmoon", started[0].getDataString());
        assertEquals(clicks + 1, DemoWithAds.report("ad=com.example.rocketmoon").getInt("clicks"));
    }
}
