package com.peldelix.sdk.ads.blutrumpet;

import android.text.TextUtils;

/**
 * What the provider knows of the app and device (from the ads summary) and of the ad units (from
 * the params XML). Invalid until the first XML has been read.
 */
class BluTrumpetParams {
    String appId;
    String deviceId;
    String userOs;
    String userDevice;
    String countryCode;

    String baseServerUrl;
    String interstitialAuid;
    String iconAuid;
    String platform;
    /**
     * How long the XML stays good, in seconds, as the params file states it.
     */
    long fileExpiryInterval;
    /**
     * When the XML was read, epoch ms.
     */
    long created;

    /**
     * True when there is a server and an ad unit for the type.
     */
    boolean areValid(BluTrumpetProvider.Type type) {
        if (TextUtils.isEmpty(baseServerUrl)) {
            return false;
        }
        return !TextUtils.isEmpty(type == BluTrumpetProvider.Type.InterstitialAd ? interstitialAuid : iconAuid);
    }

    boolean areExpired() {
        return created + fileExpiryInterval * 1000L < System.currentTimeMillis();
    }
}
