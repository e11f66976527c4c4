/*
 * Picks an ad provider at startup and sends ad and app-wall requests to it. readAdsSummary builds
 * each class in AVAILABLE_PROVIDERS by reflection and keeps the ones that accept the summary in
 * the providers map. createAd and createAppWall later read that map, so readAdsSummary must run
 * first or both report null. One shared instance is reached through getInstance.
 */
package com.peldelix.sdk.ads;

import android.content.Context;

import com.peldelix.sdk.ads.blutrumpet.BluTrumpetProvider;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.resources.AdsSummary;

import java.util.HashMap;
import java.util.Map;

public class AdProviderFactory implements AdsSummaryReader, AdProvider, AppWallProvider {
    /**
     * Each class listed here needs a public no-argument constructor and must implement
     * AdsSummaryReader, because readAdsSummary instantiates it and casts it.
     */
    private static final Class<?>[] AVAILABLE_PROVIDERS = { BluTrumpetProvider.class };
    private static AdProviderFactory adProvider;

    private Map<Class<?>, AdsSummaryReader> providers = new HashMap<Class<?>, AdsSummaryReader>();

    public static AdProviderFactory getInstance() {
        if (adProvider == null) {
            adProvider = new AdProviderFactory();
        }
        return adProvider;
    }


    private AdsSummaryReadListener adsSummaryReadListener;
    @Override
    public boolean readAdsSummary(Context context, AdsSummary summary) {
        // A class whose reader returns false is not added, but an entry stored for it by an
        // earlier call stays in the map. A later call that succeeds replaces the stored reader for
        // that class.
        for (Class<?> providerClass : AVAILABLE_PROVIDERS) {
            try {
                AdsSummaryReader reader = (AdsSummaryReader) providerClass.newInstance();
                if (reader.readAdsSummary(context, summary)) {
                    providers.put(providerClass, reader);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        if (adsSummaryReadListener != null) {
            adsSummaryReadListener.onAdsSummaryRead();
        }

        // Returns true even when no provider accepted the summary, and the listener is notified in
        // either case.
        return true;
    }

    @Override
    public void createAd(Context context, AdsCreatedListener listener) {
        if (OperationHandler.connectivity && !providers.isEmpty()) {
            // HashMap key order is unspecified, so with several providers the one that serves is
            // not fixed. With the single class listed, it is that provider's reader.
            AdsSummaryReader reader = providers.get(providers.keySet().toArray()[0]);
            if (reader instanceof AdProvider) {
                ((AdProvider) reader).createAd(context, listener);
            } else {
                listener.onAdsCreated(null);
            }
        } else {
            listener.onAdsCreated(null);
        }
    }

    @Override
    public void createAppWall(Context context, AdsCreatedListener listener) {
        if (OperationHandler.connectivity && !providers.isEmpty()) {
            AdsSummaryReader reader = providers.get(providers.keySet().toArray()[0]);
            if (reader instanceof AppWallProvider) {
                ((AppWallProvider) reader).createAppWall(context, listener);
            } else {
                listener.onAdsCreated(null);
            }
        } else {
            listener.onAdsCreated(null);
        }
    }

    public void setAdsSummaryReadListener(AdsSummaryReadListener adsSummaryReadListener) {
        this.adsSummaryReadListener = adsSummaryReadListener;
    }


    public static interface AdsSummaryReadListener {
        public void onAdsSummaryRead();
    }
}
