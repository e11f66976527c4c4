package com.peldelix.sdk.ads;

import android.content.Context;

import com.peldelix.sdk.resources.AdsSummary;

/**
 * Takes the game's ads summary from the Peldelix server. Returns true when the reader accepts it
 * and is now active.
 */
public interface AdsSummaryReader {

    public boolean readAdsSummary(Context context, AdsSummary adsSummary);
}
