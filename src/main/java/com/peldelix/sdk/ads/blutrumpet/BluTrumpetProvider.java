/*
 * Links the SDK to an ad server. It records device details from the summary, fetches an XML params
 * file, then requests JSON ads and builds them into BluTrumpetAd or BluTrumpetAppWall lists.
 * readAdsSummary fills params and sends an install-tracking hit. create checks those params,
 * fetches the params file when they are missing or expired and calls itself again; requestAds then
 * builds the ad URL and readJsonAd turns the reply into ads. create reports failures to the
 * AdsCreatedListener as null and a parsed reply as a list that may be empty.
 */
package com.peldelix.sdk.ads.blutrumpet;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.ads.AdProvider;
import com.peldelix.sdk.ads.AdsCreatedListener;
import com.peldelix.sdk.ads.AdsSummaryReader;
import com.peldelix.sdk.ads.AppWallProvider;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Get;
import com.peldelix.sdk.resources.AdsSummary;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class BluTrumpetProvider implements AdsSummaryReader, AdProvider, AppWallProvider {
    private static final String TAG = BluTrumpetProvider.class.getCanonicalName();

    /**
     * These parsers can be replaced. The defaults come from getDefaultXMLParamsProvider and
     * getDefaultJSONAdProvider, which are protected so that a subclass can override them.
     */
    protected XMLParamsProvider xmlParamsProvider;
    protected JSONAdProvider jsonAdProvider;

    /**
     * Holds the device details from readAdsSummary and the server settings from the XML params;
     * create and requestAds read from it.
     */
    protected BluTrumpetParams params;
    protected boolean shouldRetry;
    /**
     * Becomes true after the first app-wall reply arrives, even if that reply fails to parse. From
     * then on, app-wall requests may be served from the cache.
     */
    protected boolean appWallAdLoaded;

    public BluTrumpetProvider() {
        super();
        this.params = new BluTrumpetParams();

        this.xmlParamsProvider = getDefaultXMLParamsProvider();
        this.jsonAdProvider = getDefaultJSONAdProvider();

        this.shouldRetry = true;
    }

    @Override
    public boolean readAdsSummary(Context context, AdsSummary adsSummary) {
        // Returns false when the summary has no app id, so AdProviderFactory does not register
        // this provider. Otherwise each call refreshes the device fields and sends the
        // install-tracking request again.
        boolean readComplete = true;
        if (!TextUtils.isEmpty(adsSummary.getBluTrumpetAppId())) {
            params.appId = adsSummary.getBluTrumpetAppId();
            // The app id and this device id go into the tracking URL and into the c.app_id and xid
            // values of ad requests.
            params.deviceId = Settings.Secure.getString(context.getContentResolver(), 
                    Settings.Secure.ANDROID_ID);
            params.userOs = Build.VERSION.RELEASE;
            params.userDevice = Build.MODEL;
            params.countryCode = Locale.getDefault().getCountry();
            requestInstallationTracking();
        } else {
            readComplete = false;
        }
        return readComplete;
    }

    @Override
    public void createAd(Context context, AdsCreatedListener adsCreatedListener) {
        create(context, adsCreatedListener, Type.InterstitialAd);
    }

    @Override
    public void createAppWall(Context context, AdsCreatedListener adsCreatedListener) {
        create(context, adsCreatedListener, Type.AppWallAd);
    }

    protected void create(final Context context, final AdsCreatedListener adsCreatedListener, final Type type) {
        // Params missing for this type or expired trigger one XML params fetch, then a retry.
        // shouldRetry is false only while a fetch is under way; a failed fetch sets it back, so a
        // later create fetches again.
        if (!params.areValid(type) || params.areExpired()) {
            if (shouldRetry) {
                shouldRetry = false;
                requestParams(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase op) {
                        try {
                            Document paramsDocument = xmlParamsProvider.getParams(op);
                            readXmlParams(paramsDocument);
                            // The nested create runs before shouldRetry is restored. If the fresh
                            // params are still invalid or expired, that call takes the no-retry
                            // branch and reports null instead of fetching again.
                            create(context, adsCreatedListener, type);
                            shouldRetry = true;
                        } catch (Exception ex) {
                            Log.d(TAG, "An error occurred while retrieving params", ex);
                            shouldRetry = true;
                            adsCreatedListener.onAdsCreated(null);
                        }
                    }

                    @Override
                    protected void onFailure(OperationBase op) {
                        Log.d(TAG, "Something went wrong while retrieving params " +
                              "because of a connectivity problem");
                        shouldRetry = true;
                        adsCreatedListener.onAdsCreated(null);
                    }
                });
            } else {
                Log.d(TAG, "Something went wrong and you cannot load new params");
                adsCreatedListener.onAdsCreated(null);
            }
        } else {
            requestAds(new OperationObserver(true) {
                @Override
                protected void onSuccess(OperationBase op) {
                    try {
                        JSONObject jsonObject = jsonAdProvider.getAds(op);
                        List<Ad> adsList = readJsonAd(context, jsonObject, type);
                        adsCreatedListener.onAdsCreated(adsList);
                    } catch (Exception e) {
                        Log.d(TAG, "An error occurred while creating Ads", e);
                        adsCreatedListener.onAdsCreated(null);
                    } finally {
                        // This is set in finally so that a reply that fails to parse still counts
                        // as the first load; onFailure leaves it unchanged.
                        if (type == Type.AppWallAd && !appWallAdLoaded) {
                            appWallAdLoaded = true;
                        }
                    }
                }

                @Override
                protected void onFailure(OperationBase op) {
                    Log.d(TAG, "Something went wrong while creating Ads " +
                          "because of a connectivity problem");
                    adsCreatedListener.onAdsCreated(null);
                }
            }, type);
        }
    }

    /**
     * Returns the index of the creative whose width is closest to the display width, among
     * creatives with the display's orientation only, or -1 if none qualifies. A square display or
     * a square creative matches neither branch. Example: on a 720x1280 portrait screen, creatives
     * of 320x480, 768x1024 and 1024x768 give diffs of 400 and 48 for the first two, and the
     * landscape one is skipped, so the result is 1. Ties keep the earlier index because the
     * comparison is strict.
     */
    protected int getCreativeIndex(Point displaySize, JSONArray creatives) throws JSONException {
        int bestIndex = -1;
        int bestDiff = Integer.MAX_VALUE;
        final int width = displaySize.x;
        final int height = displaySize.y;
        for (int i = 0; i < creatives.length(); i++) {
            JSONObject creative = creatives.getJSONObject(i);
            int diff = Math.abs(width - creative.getInt("width"));
            if (diff < bestDiff) {
                if (width > height &&
                    creative.getInt("width") > creative.getInt("height")) {
                    bestIndex = i;
                    bestDiff = diff;
                } else if (width < height &&
                        creative.getInt("width") < creative.getInt("height")) {
                    bestIndex = i;
                    bestDiff = diff;
                }
            }
        }
        return bestIndex;
    }
    
    private void requestParams(final OperationObserver observer) {
        StringBuilder urlBuilder = new StringBuilder();
        // Setting: where the params files are, today's address the default.
        urlBuilder.append(System.getProperty("blutrumpet.params", "https://params.blutrumpet.com/"));
        // Nothing is inserted between the base and the encoded app id, so the base must carry its
        // own trailing slash before '.params.xml' is appended.
        urlBuilder.append(Uri.encode(params.appId));
        urlBuilder.append(".params.xml");

        Get getOperation = new Get();
        // The cache is bypassed so that a refetch after expiry gets a fresh file rather than a
        // stored one.
        getOperation.preferCache = false;
        getOperation.url = urlBuilder.toString();
        getOperation.setObserver(observer);
        OperationHandler.getInstance().sendOperation(getOperation);
    }

    private void requestInstallationTracking() {
        StringBuilder urlBuilder = new StringBuilder();
        // Setting: the install tracker, today's address the default.
        urlBuilder.append(System.getProperty("blutrumpet.tracker", "https://tracker.blutrumpet.com/conversion"));
        urlBuilder.append("?app_guid=" + Uri.encode(params.appId));
        urlBuilder.append("&udid=" + Uri.encode(params.deviceId));

        // Sent without an observer, so its result is never checked. preferCache is false, so each
        // call reaches the tracker.
        Get getOperation = new Get();
        getOperation.preferCache = false;
        getOperation.url = urlBuilder.toString();
        OperationHandler.getInstance().sendOperation(getOperation);
    }

    private void requestAds(final OperationObserver observer, final Type type) {
        // When params are not valid for this type, nothing is sent and the observer is never
        // called. create only calls this method after the same check has passed.
        if (params.areValid(type)) {
            boolean preferCache = false;
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(params.baseServerUrl);
            urlBuilder.append("/ma/1.0/arj?");

            // add the ad unit id and the ads count, based on the type
            if (type == Type.InterstitialAd) {
                urlBuilder.append("auid=");
                urlBuilder.append(Uri.encode(params.interstitialAuid));
                urlBuilder.append("&");

                urlBuilder.append("count=1");
                urlBuilder.append("&");
            } else if (type == Type.AppWallAd) {
                urlBuilder.append("auid=");
                urlBuilder.append(Uri.encode(params.iconAuid));
                urlBuilder.append("&");

                urlBuilder.append("count=8");
                urlBuilder.append("&");

                // the first load of the app wall ads goes to the webservice,
                // later loads may use the cache
                preferCache = appWallAdLoaded;
            }

            // Each value taken from params goes through Uri.encode, while the fixed pairs are
            // written as they stand. country_code comes last, with no trailing '&'.
            urlBuilder.append("c.useros=");
            urlBuilder.append(Uri.encode(params.userOs));
            urlBuilder.append("&");

            urlBuilder.append("c.sdk_version=api-1.0");
            urlBuilder.append("&");

            urlBuilder.append("c.app_wall_type=external");
            urlBuilder.append("&");

            urlBuilder.append("c.userdevice=");
            urlBuilder.append(Uri.encode(params.userDevice));
            urlBuilder.append("&");

            urlBuilder.append("c.app_id=");
            urlBuilder.append(Uri.encode(params.appId));
            urlBuilder.append("&");

            urlBuilder.append("c.userplatform=");
            urlBuilder.append(Uri.encode(params.platform));
            urlBuilder.append("&");

            urlBuilder.append("xid=");
            urlBuilder.append(Uri.encode(params.deviceId));
            urlBuilder.append("&");

            urlBuilder.append("country_code=");
            urlBuilder.append(Uri.encode(params.countryCode));

            Get getOperation = new Get();
            getOperation.preferCache = preferCache;
            getOperation.url = urlBuilder.toString();
            getOperation.setObserver(observer);

            OperationHandler.getInstance().sendOperation(getOperation);
        }
    }

    /**
     * Reads the first element of each tag. A missing tag makes item(0) null and a non-numeric
     * expiry makes parseLong throw; create's catch handles both. Fields assigned before the
     * failure keep their new values, and created is stamped only after every field has been read.
     */
    private void readXmlParams(Document document) {
        params.baseServerUrl = document.getElementsByTagName("base-server-url").item(0).getTextContent();
        params.interstitialAuid = document.getElementsByTagName("interstitial-auid").item(0).getTextContent();
        params.iconAuid = document.getElementsByTagName("icon-auid").item(0).getTextContent();
        params.platform = document.getElementsByTagName("platform").item(0).getTextContent();
        params.fileExpiryInterval = Long.parseLong(document.getElementsByTagName("file-expiry-interval").item(0).getTextContent());
        params.created = System.currentTimeMillis();
    }

    /**
     * Returns an empty list, never null. A missing or non-positive count gives no ads, an entry
     * that fails to parse is skipped while the others are kept, and entries whose type is not
     * 'image' (in any case) are ignored.
     */
    protected List<Ad> readJsonAd(Context context, JSONObject object, Type type) {
        List<Ad> ads = new ArrayList<Ad>();
        try {
            int count = object.getInt("count");
            if (count > 0) {
                JSONArray jsonArray = object.getJSONArray("ad");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject ad = jsonArray.getJSONObject(i);
                        String adType = ad.getString("type");
                        if ("image".equalsIgnoreCase(adType)) {
                            switch (type) {
                                case InterstitialAd:
                                    final JSONArray creativeJsonArray = ad.getJSONArray("creative");
                                    final Point displaySize = CompatibilityManager.getDisplaySize(context);
                                    final int creativeIndex = getCreativeIndex(displaySize, creativeJsonArray);
                                    // An interstitial whose creatives have no match for the screen
                                    // orientation adds no ad.
                                    if (creativeIndex != -1) {
                                        JSONObject creative = (JSONObject) creativeJsonArray.get(creativeIndex);
                                        ads.add(new BluTrumpetAd(context,
                                                                 creative.getString("media"),
                                                                 creative.getJSONObject("tracking").getString("impression"),
                                                                 creative.getJSONObject("tracking").getString("click")));
                                    }
                                    break;
                                case AppWallAd:
                                    JSONArray creativeArray = ad.getJSONArray("creative");
                                    // App-wall entries use their first creative whatever the
                                    // screen size, and HTML entities in the title and text are
                                    // decoded.
                                    JSONObject creative = creativeArray.getJSONObject(0);
                                    BluTrumpetAppWall appWallAd = new BluTrumpetAppWall(context,
                                                                                        creative.getString("media"),
                                                                                        creative.getJSONObject("tracking").getString("impression"),
                                                                                        creative.getJSONObject("tracking").getString("click"));
                                    appWallAd.setTitle(decodeHtmlEntities(creative.getString("title")));
                                    appWallAd.setText(decodeHtmlEntities(creative.getString("text")));
                                    ads.add(appWallAd);
                                    break;
                            }
                        }
                    } catch (JSONException e2) { }
                }
            }
        } catch (JSONException e1) { }
        return ads;
    }

    protected XMLParamsProvider getDefaultXMLParamsProvider() {
        return new XMLParamsProvider() {
            @Override
            public Document getParams(OperationBase op) throws Exception {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // Rejecting DOCTYPE declarations and turning off entity expansion stop the
                    // downloaded params file from pulling in a DTD or expanding entities. If the
                    // parser lacks this feature, only entity expansion is turned off.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // not every parser supports this feature
                }
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                byte[] responseBody = ((Get) op).communication.getResponseBody();
                return builder.parse(new ByteArrayInputStream(responseBody));
            }
        };
    }

    protected JSONAdProvider getDefaultJSONAdProvider() {
        return new JSONAdProvider() {
            @Override
            public JSONObject getAds(OperationBase op) throws Exception {
                // The reply must be a JSON object that holds an 'ads' object; anything else
                // throws, and create reports null.
                return ((Get) op).communication.getResponseBodyAsJSONObject().getJSONObject("ads");
            }
        };
    }

    /**
     * Html.fromHtml turns entities into characters and drops markup; for example, 'Tom &amp;
     * Jerry' becomes 'Tom & Jerry'.
     */
    protected static String decodeHtmlEntities(String string) {
        return Html.fromHtml(string).toString();
    }


    /**
     * Selects the ad unit id, the ad count, the cache use in requestAds and the JSON handling in
     * readJsonAd.
     */
    public enum Type {
        InterstitialAd,
        AppWallAd
    }

    interface JSONAdProvider {
        public JSONObject getAds(OperationBase op) throws Exception;
    }

    interface XMLParamsProvider {
        public Document getParams(OperationBase op) throws Exception;
    }
}
