package com.peldelix.sdk.ads;

import java.util.List;

/**
 * Called back exactly once per create request. ads is null when there are no ads (offline, no
 * provider, error); a non-null list may be empty.
 */
public interface AdsCreatedListener<T extends Ad> {

    public void onAdsCreated(List<T> ads);
}
