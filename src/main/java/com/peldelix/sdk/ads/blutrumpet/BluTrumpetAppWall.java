/*
 * Gives the image ad a title and text for app-wall lists and swaps the one-click gate for a time
 * window.
 */
package com.peldelix.sdk.ads.blutrumpet;

import android.content.Context;

import com.peldelix.sdk.ads.AppWallAd;

class BluTrumpetAppWall extends BluTrumpetAd implements AppWallAd {
    private String title;
    private String text;

    public BluTrumpetAppWall(Context context, String media, String impression, String click) {
        super(context, media, impression, click);

        // app wall ads should only be clickable at most once every 5 seconds
        setCanClickAgain(new CanClickAgain() {
            // timestamp we have the last time this click was converted
            long timestamp;
            @Override
            public boolean get() {
                long currentTime = System.currentTimeMillis();
                boolean shouldClickAgain = (currentTime - timestamp) > 5000;
                if (shouldClickAgain) {
                    timestamp = currentTime;
                }
                return shouldClickAgain;
            }
        });
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }
}
