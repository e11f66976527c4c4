package com.peldelix.sdk.ads;

import android.content.Context;

/**
 * Makes the app wall's list of AppWallAds. The listener is always called back once, with null on
 * failure.
 */
public interface AppWallProvider {

    public void createAppWall(Context context, AdsCreatedListener<?> adsCreatedListener);
}
