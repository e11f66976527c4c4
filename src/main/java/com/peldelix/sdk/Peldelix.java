package com.peldelix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.Achievements;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.UI.content.Leaderboard;
import com.peldelix.sdk.UI.content.Leaderboards;
import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.ads.AdProviderFactory;
import com.peldelix.sdk.ads.AdsCreatedListener;
import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operation.Queue;
import com.peldelix.sdk.operations.AwardAchievement;
import com.peldelix.sdk.operations.CreateSession;
import com.peldelix.sdk.operations.GetAdsSummary;
import com.peldelix.sdk.operations.GetNotificationsCount;
import com.peldelix.sdk.operations.GetSave;
import com.peldelix.sdk.operations.GetSaves;
import com.peldelix.sdk.operations.ManageGameCache;
import com.peldelix.sdk.operations.ManageUserCache;
import com.peldelix.sdk.operations.Save;
import com.peldelix.sdk.operations.SubmitScore;
import com.peldelix.sdk.quickblox.QuickBlox;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.Log;

import java.util.List;

import org.json.JSONException;

/**
 * The main singleton class through which interaction with Peldelix should be done.
 */
public class Peldelix {

    /**
     * The version of the SDK in the form of a string.
     */
    public static final String VERSION = "2.4.0";
    /**
     * The API endpoint used by the SDK in the form of a string, ending with '/'. Set with the
     * system property peldelix.api.
     */
    public static final String API = System.getProperty("peldelix.api", "http://api2.peldelix.com/").replaceFirst("/*$", "/");
    /**
     * Indicates that the SocialBar handle is not visible, but functionality is enabled.
     *
     * @see #setSocialBarHandleVisibility(int)
     */
    public static final int HANDLE_GONE = 0;
    /**
     * Indicates that the SocialBar is only visible while it is open.
     *
     * @see #setSocialBarHandleVisibility(int)
     */
    public static final int HANDLE_VISIBLE_WHEN_OPEN = 1;
    /**
     * Indicates that the SocialBar handle is always visible.
     *
     * @see #setSocialBarHandleVisibility(int)
     */
    public static final int HANDLE_VISIBLE = 2;
    /**
     * Specifies that the SocialBar should get placed on the default side of the screen.
     *
     * @see #setSocialBarPosition(int)
     */
    public static final int POSITION_DEFAULT = 1;
    /**
     * Specifies that the SocialBar should get placed on the left side of the screen.
     *
     * @see #setSocialBarPosition(int)
     */
    public static final int POSITION_LEFT = 2;
    /**
     * Specifies that the SocialBar should get placed on the right side of the screen.
     *
     * @see #setSocialBarPosition(int)
     */
    public static final int POSITION_RIGHT = 3;
    /**
     * The state of the Layer when nothing is visible.
     * @see OnLayerStateChangedListener
     */
    public static final int LAYER_STATE_MINIMAL = 1;
    /**
     * The state of the Layer when a notification is visible. No SocialBar is displayed in this state.
     * @see OnLayerStateChangedListener
     */
    public static final int LAYER_STATE_NOTIFICATION = 2;
    /**
     * The state of the Layer when a SocialBar is opened or is in the process of being opened.
     * @see OnLayerStateChangedListener
     */
    public static final int LAYER_STATE_SLIDING_WINDOW = 3;
    /**
     * The state of the Layer when a floating window (such as the log-in page) is visible.
     * @see OnLayerStateChangedListener
     */
    public static final int LAYER_STATE_FLOATING_WINDOW = 4;
    /**
     * The state of the Layer when interstitial ads are visible.
     * @see OnLayerStateChangedListener
     */
    public static final int LAYER_STATE_INTERSTITIALS = 5;

    private static final String PELDELIX_MAIN_THREAD = "Peldelix Main";

    private static Peldelix singleton;
    private Context applicationContext;
    private OperationHandler operationHandler;
    protected OnLayerStateChangedListener onLayerStateChangedListener;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Retrieve the singleton instance of the Peldelix SDK using the given Context.
     * This method will create a new instance if one does not exist.
     *
     * @param context a Context whose application context will be used by the Peldelix SDK
     * @return the singleton instance
     */
    public static Peldelix getInstance(Context context) {
        if (singleton == null) {
            singleton = new Peldelix(context);
        }
        return singleton;
    }

    /**
     * Retrieve the singleton instance of the Peldelix SDK.
     * This method will fail if no instance is currently created.
     * In that case use the other {@link #getInstance(Context)} the first time.
     *
     * @return the singleton instance
     * @throws NullPointerException if an instance is not yet available
     */
    public static Peldelix getInstance() {
        if (singleton == null) {
            throw new NullPointerException();
        }
        return singleton;
    }

    private Peldelix(Context context) {
        Log.setVerbosityLevel(Log.VERBOSE);
        Log.i("Peldelix", "Peldelix SDK version " + VERSION + " initialized");
        Log.i("Peldelix", "Peldelix API endpoint: " + API);

        applicationContext = context.getApplicationContext();
        AnalyticsProvider.getInstance(applicationContext);
        StringsResource.getInstance(applicationContext);

        HandlerThread operationHandlerThread = new HandlerThread(PELDELIX_MAIN_THREAD);
        operationHandlerThread.start();
        operationHandler = OperationHandler.getInstance(operationHandlerThread.getLooper(), applicationContext);

        Session.addEntityChangedObserver(new EntityChangedObserver(false) {

            @Override
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity oldValue, Session.Entity newValue) {
                switch (type) {
                    case USER:
                        OperationHandler.getInstance().sendOperation(new ManageUserCache());
                        checkNotifications();
                        break;
                    case GAME:
                        OperationHandler.getInstance().sendOperation(new ManageGameCache());
                        OperationHandler.getInstance().sendOperation(new GetAdsSummary());
                        break;
                }

                Queue.getInstance().flush();
            }
        });

        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                operationHandler.handleConnectivityBroadcast(intent);
                QuickBlox.getInstance().handleConnectivityBroadcast(intent);
            }
        };

        QuickBlox.getInstance();
    }

    /**
     * Must be called from {@link Activity#onResume()}.
     */
    public void onResume() {
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_RESUME);
        applicationContext.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The game is authenticated once its id is set; only then is there a session to ask.
        if (CreateSession.gameId != null) {
            checkNotifications();
        }
    }

    /**
     * Shows the unread badge on the social bar's handle while the user has unread notifications.
     */
    private void checkNotifications() {
        if (!Session.getInstance(applicationContext).has(Session.Entity.Type.USER)) {
            // Signed out: the last user's badge goes.
            new Handler(Looper.getMainLooper()).post(() -> Layer.setIndicatorVisibility(false));
            return;
        }
        final GetNotificationsCount getNotificationsCount = new GetNotificationsCount();
        getNotificationsCount.setObserver(new com.peldelix.sdk.observers.OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                Layer.setIndicatorVisibility(getNotificationsCount.unreadNotificationsCount > 0);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // The badge keeps its state.
            }
        });
        operationHandler.sendOperation(getNotificationsCount);
    }

    /**
     * Must be called from {@link Activity#onPause()}.
     */
    public void onPause() {
        Bus.getInstance().fireEvent(Event.Type.ACTIVITY_ON_PAUSE);
        applicationContext.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Must be called from {@link Activity#onDestroy()}.
     */
    public void onDestroy() {

    }

    /**
     * Sets the game credentials and makes sure the session is initialized.
     *
     * @param gameId    the game ID
     * @param gameKey   the game key
     */
    public void authenticateGame(String gameId, String gameKey) {
        CreateSession.gameId = gameId;
        CreateSession.gameKey = gameKey;
        Session.getInstance(applicationContext);
    }

    /**
     * Awards a Peldelix achievement that has been registered with the Peldelix platform.
     *
     * @param id    the id of the achievement
     */
    public void awardAchievement(String id) {
        awardAchievement(id, 1);
    }

    /**
     * Awards a Peldelix achievement that has been registered with the Peldelix platform.
     * @param id    the id of the achievement
     * @param notify    should the SDK notify the achievement (shows a notification to the user)
     */
    public void awardAchievement(String id, boolean notify) {
        awardAchievement(id, 1, notify);
    }

    /**
     * Awards a Peldelix achievement that has been registered with the Peldelix platform.
     * Awarding a quantity greater than one is used for achievements that can be earned several times.
     * @param id    the id of the achievement
     * @param quantity  the quantity to be awarded
     */
    public void awardAchievement(String id, int quantity) {
        AwardAchievement awardAchievement = new AwardAchievement();
        awardAchievement.id = id;
        awardAchievement.count = quantity;
        operationHandler.sendOperation(awardAchievement);
    }

    /**
     * Awards a Peldelix achievement that has been registered with the Peldelix platform.
     * Awarding a quantity greater than one is used for achievements that can be earned several times.
     * @param id    the id of the achievement
     * @param quantity  the quantity to be awarded
     * @param notify    should the SDK notify the achievement (shows a notification to the user)
     */
    public void awardAchievement(String id, int quantity, boolean notify) {
        AwardAchievement awardAchievement = new AwardAchievement();
        awardAchievement.id = id;
        awardAchievement.count = quantity;
        awardAchievement.setNotify(notify);
        operationHandler.sendOperation(awardAchievement);
    }

    /**
     * Shows a list of the user's current achievements.
     */
    public void showAchievements() {
        Layer.getInstance().post(new Runnable() {

            @Override
            public void run() {
                // A disabled bar has nothing to show it in (a pop-up's tap lands here too).
                if (Layer.getInstance().socialBar == null) {
                    return;
                }
                Context context = Layer.getInstance().getContext();
                Layer.getInstance().socialBar.showContentView(new Achievements(context));
                Layer.openSocialBar();
            }
        });
    }

    public void showInterstitialAd() {
        showInterstitialAd(null);
    }

    public void showInterstitialAd(final InterstitialAdListener interstitialAdListener) {
        AdProviderFactory.getInstance().createAd(applicationContext, new AdsCreatedListener<Ad>() {

            @Override
            public void onAdsCreated(final List<Ad> ads) {
                if (ads != null && !ads.isEmpty()) {
                    Layer.getInstance().post(new Runnable() {

                        @Override
                        public void run() {
                            Layer.getInstance().addInterstitial(new InterstitialAd(Layer.getInstance().getContext(), ads.get(0)));

                            if (interstitialAdListener != null) {
                                interstitialAdListener.onInterstitialAdShown();
                            }
                        }
                    });
                } else {
                    if (interstitialAdListener != null) {
                        interstitialAdListener.onInterstitialAdFailed();
                    }
                }
            }
        });
    }

    /**
     * Submits a score for the given leaderboard.
     *
     * @param leaderboard the name of the leaderboard to submit the score to
     * @param score the score to submit
     */
    public void submitScore(String leaderboard, int score) {
        SubmitScore submitScore = new SubmitScore();
        submitScore.leaderboard = leaderboard;
        submitScore.score = score;
        operationHandler.sendOperation(submitScore);
    }

    /**
     * Submits a score for the given leaderboard.
     *
     * @param leaderboard the name of the leaderboard to submit the score to
     * @param score the score to submit
     * @param notify    should the SDK notify the score (shows a notification to the user)
     */
    public void submitScore(String leaderboard, int score, boolean notify) {
        SubmitScore submitScore = new SubmitScore();
        submitScore.leaderboard = leaderboard;
        submitScore.score = score;
        submitScore.setNotify(notify);
        operationHandler.sendOperation(submitScore);
    }

    /**
     * Shows a list of all the leaderboards in a SocialBar.
     */
    public void showLeaderboards() {
        Layer.getInstance().post(new Runnable() {

            @Override
            public void run() {
                // A disabled bar has nothing to show it in.
                if (Layer.getInstance().socialBar == null) {
                    return;
                }
                Context context = Layer.getInstance().getContext();
                Layer.getInstance().socialBar.showContentView(new Leaderboards(context));
                Layer.openSocialBar();
            }
        });
    }

    /**
     * Shows a leaderboard in a SocialBar.
     *
     * @param leaderboard   the name of the leaderboard to show
     */
    public void showLeaderboard(final String leaderboard) {
        Layer.getInstance().post(new Runnable() {

            @Override
            public void run() {
                // A disabled bar has nothing to show it in (a pop-up's tap lands here too).
                if (Layer.getInstance().socialBar == null) {
                    return;
                }
                Context context = Layer.getInstance().getContext();
                Layer.getInstance().socialBar.showContentView(new Leaderboard(context, leaderboard));
                Layer.openSocialBar();
            }
        });
    }

    public boolean hitsLayer(int x, int y) {
        return Layer.getInstance().hitTest(x, y);
    }

    public void getLastSave(final OperationObserver observer) {
        getSave("", observer, true);
    }

    public void getLastSave(final OperationObserver observer, final boolean notify) {
        getSave("", observer, notify);
    }

    void getSave(String id, final OperationObserver observer, final boolean notify) {
        GetSave getSave = new GetSave();
        getSave.id = id;
        getSave.setNotify(notify);
        getSave.setObserver(new com.peldelix.sdk.observers.OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                if (observer != null) {
                    try {
                        observer.onSuccess(((GetSave) operation).communication.getResponseBodyAsJSONObject().getString("data"));
                    } catch (JSONException e) {
                        Log.e("Peldelix Exception", "", e);
                        observer.onFailure();
                    }
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                if (observer != null) {
                    observer.onFailure();
                }
            }
        });
        operationHandler.sendOperation(getSave);
    }

    void getSaves(final OperationObserver observer) {
        GetSaves getSaves = new GetSaves();
        getSaves.setObserver(new com.peldelix.sdk.observers.OperationObserver(true) {

            @Override
            protected void onSuccess(OperationBase operation) {
                try {
                    observer.onSuccess(((GetSaves) operation).communication.getResponseBodyAsJSONObject().getJSONObject("data").toString());
                } catch (JSONException e) {
                    Log.e("Peldelix Exception", "", e);
                    observer.onFailure();
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                observer.onFailure();
            }
        });
        operationHandler.sendOperation(getSaves);
    }

    public void save(String data) {
        save("", data);
    }

    public void save(String data, boolean notify) {
        save("", data, notify);
    }

    void save(String id, String data) {
        Save save = new Save();
        save.id = id;
        save.data = data;
        operationHandler.sendOperation(save);
    }

    void save(String id, String data, boolean notify) {
        Save save = new Save();
        save.id = id;
        save.data = data;
        save.setNotify(notify);
        operationHandler.sendOperation(save);
    }

    public void setSocialBarEnabled(boolean enabled) {
        Layer.setSocialbarEnabled(enabled);
    }

    public void setSocialBarPosition(int position) {
        Layer.setSocialbarPosition(position);
    }

    public void setSocialBarHandleVisibility(int visibility) {
        Layer.setSocialbarHandleVisibility(visibility);
    }

    public void setSocialBarHandleColor(int color) {
        Layer.setSocialBarHandleColor(color);
    }

    public void setSocialBarHandleOffset(float offsetFactor) {
        Layer.setSocialbarHandleOffset(offsetFactor);
    }

    public void setSocialBarHandleOffset(int offsetPixels) {
        Layer.setSocialbarHandleOffset(offsetPixels);
    }

    public void openSocialBar() {
        Layer.openSocialBar();
    }

    public void closeSocialBar() {
        Layer.closeSocialBar();
    }

    public void addLayerTo(FrameLayout parent) {
        parent.addView(Layer.getDetachedInstance(parent.getContext()));
    }

    public void addLayerTo(RelativeLayout parent) {
        parent.addView(Layer.getDetachedInstance(parent.getContext()));
    }

    public void setOnLayerStateChangedListener(OnLayerStateChangedListener onLayerStateChangedListener) {
        if (this.onLayerStateChangedListener != null) {
            Layer.removeOnLayerStateChangedListener(this.onLayerStateChangedListener);
        }

        Layer.addOnLayerStateChangedListener(onLayerStateChangedListener);
        this.onLayerStateChangedListener = onLayerStateChangedListener;
    }

    public interface InterstitialAdListener {

        public void onInterstitialAdShown();

        public void onInterstitialAdFailed();
    }

    public interface OnLayerStateChangedListener {

        public void onLayerStateChanged(int oldState, int newState);
    }

    public interface OperationObserver {

        public void onSuccess(String json);

        public void onFailure();
    }
}
