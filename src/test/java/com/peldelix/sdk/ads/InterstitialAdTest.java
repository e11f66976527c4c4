package com.peldelix.sdk.ads;

import static com.peldelix.sdk.ads.DemoWithAds.find;
import static com.peldelix.sdk.ads.DemoWithAds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.ads.blutrumpet.BluTrumpetProvider;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.resource.ResourceFactory;
import com.peldelix.sdk.resources.AdsSummary;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    private final List<String> told = new ArrayList<String>();

    private final Peldelix.InterstitialAdListener listener = new Peldelix.InterstitialAdListener() {
        @Override
        public void onInterstitialAdShown() {
            told.add("shown");
        }

        @Override
        public void onInterstitialAdFailed() {
            told.add("failed");
        }
    };

    /**
     * Impressions of all the ad network's ads.
     */
    private static int impressions() {
        return DemoWithAds.report("").optInt("impressions");
    }

    /**
     * Shows an interstitial and waits until its creative is in and its impression counted.
     */
    private InterstitialAd show() throws Exception {
        DemoWithAds.start();
        int impressions = impressions();
        Peldelix.getInstance().showInterstitialAd(listener);
        waitFor(() -> !told.isEmpty());
        assertEquals("[shown]", told.toString());
        waitFor(() -> !find(Layer.getInstance(), InterstitialAd.class).isEmpty()
                && ((ImageView) find(Layer.getInstance(), InterstitialAd.class).get(0).getChildAt(1)).getDrawable() != null);
        waitFor(() -> impressions() > impressions);
        return find(Layer.getInstance(), InterstitialAd.class).get(0);
    }

    @Test
    public void interstitialIsShownAndClosed() throws Exception {
        InterstitialAd interstitial = show();
        // After ContentView's own content come the ad view and the close icon.
        interstitial.getChildAt(2).performClick();
        waitFor(() -> find(Layer.getInstance(), InterstitialAd.class).isEmpty());
    }

    @Test
    public void tapOnTheAdFollowsTheRedirectToTheStore() throws Exception {
        InterstitialAd interstitial = show();
        int clicks = DemoWithAds.report("").optInt("clicks");
        interstitial.getChildAt(1).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = DemoWithAds.nextStartedActivity(interstitial.getChildAt(1))) != null);
        waitFor(() -> find(Layer.getInstance(), InterstitialAd.class).isEmpty());

        Intent intent = started[0];
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("market://details?id=com.example."));
        assertEquals(clicks + 1, DemoWithAds.report("").optInt("clicks"));
    }

    @Test
    public void offlineTheListenerIsToldItFailed() throws Exception {
        DemoWithAds.start();
        OperationHandler.connectivity = false;
        try {
            Peldelix.getInstance().showInterstitialAd(listener);
        } finally {
            OperationHandler.connectivity = true;
        }
        assertEquals("[failed]", told.toString());
        assertFalse(find(Layer.getInstance(), InterstitialAd.class).size() > 0);
    }

    @Test
    public void afterAFailedParamsFetchTheNextAdFetchesThemAgain() throws Exception {
        DemoWithAds.start();
        BluTrumpetProvider provider = new BluTrumpetProvider();
        provider.readAdsSummary(DemoWithAds.activity, new ResourceFactory<AdsSummary>(AdsSummary.class,
                new JSONObject().put("uri", "ads/retry").put("bluTrumpetAppId", "retry-app")).get(0));
        List<Object> answers = new ArrayList<Object>();
        OperationHandler.connectivity = false;
        try {
            provider.createAd(DemoWithAds.activity, answers::add);
            waitFor(() -> answers.size() == 1);
        } finally {
            OperationHandler.connectivity = true;
        }
        provider.createAd(DemoWithAds.activity, answers::add);
        waitFor(() -> answers.size() == 2);
        assertNotNull(answers.get(1));
    }

    @Test
    public void adsOffTheListenerIsToldItFailed() throws Exception {
        DemoWithAds.start();
        // A game whose summary has ads off never hands it to the factory: no provider is kept.
        AdProviderFactory adsOn = AdProviderFactory.getInstance();
        ReflectionHelpers.setStaticField(AdProviderFactory.class, "adProvider", null);
        try {
            Peldelix.getInstance().showInterstitialAd(listener);
        } finally {
            ReflectionHelpers.setStaticField(AdProviderFactory.class, "adProvider", adsOn);
        }
        assertEquals("[failed]", told.toString());
        assertFalse(find(Layer.getInstance(), InterstitialAd.class).size() > 0);
    }
}
