package com.peldelix.sdk.ads;

import android.content.Context;

/**
 * Makes interstitial ads. The listener is always called back once, with null on failure.
 */
public interface AdProvider {

    public void createAd(Context context, AdsCreatedListener<?> adsCreatedListener);
}
