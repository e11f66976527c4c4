package com.peldelix.sdk.ads;

/**
 * App wall entry: an Ad with the promoted app's title and text.
 */
public interface AppWallAd extends Ad {

    public String getTitle();

    public String getText();
}
