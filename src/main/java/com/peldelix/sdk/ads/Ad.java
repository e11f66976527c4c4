package com.peldelix.sdk.ads;

import android.view.View;

/**
 * One displayable ad. load() fetches the creative into getView() and reports the outcome to the
 * AdListener, which must be set before load() so no callback is missed.
 */
public interface Ad {

    public View getView();

    public void setAdListener(AdListener adListener);

    public void load();

    /**
     * onAdShown once the creative is in the view, onAdFails if it can't be fetched. A click gives
     * onAdConvertedAndRedirected, then onAdRedirectComplete once the hand-off has ended, whatever
     * its outcome.
     */
    public interface AdListener {

        public void onAdShown();

        public void onAdConvertedAndRedirected();

        public void onAdFails();

        public void onAdRedirectComplete();
    }
}
