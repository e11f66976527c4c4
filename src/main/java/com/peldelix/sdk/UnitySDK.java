package com.peldelix.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldelix.sdk.analytics.AnalyticsProvider;
import com.unity3d.player.UnityPlayer;

/**
 * Bridge called from Unity scripts. It forwards each call to one Peldelix instance and runs most
 * calls on the Android main thread.
 */
public class UnitySDK {
	
	// DEBUG
    static String TAG = "Peldelix";
    
    // Singleton instance
    private static UnitySDK instance = new UnitySDK(); 
    
    public Handler UIHandler;
    
    // Peldelix management
	private Peldelix peldelixInstance;
	public boolean IsAuthenticated;
    
    /* Static */
    public static UnitySDK getInstance(){ 
        // The instance is created when the class loads, so this never returns null.
        return instance; 
    }
    public static void main(String[] args){
    	
    } 
    
    /* Lifecycle */
    public static void onCreate(Bundle savedInstanceState){
    	getInstance()._onCreate(savedInstanceState);
    }
    
    public static void onPause(){
    	getInstance()._onPause();
    }
    
    public static void onResume(){
    	getInstance()._onResume();
    }
    
    public UnitySDK() {
    	// Bound to the main looper whichever thread constructs the object, so posted tasks always
    	// run on the UI thread.
    	UIHandler = new Handler(Looper.getMainLooper());
    }
    
    protected void _onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"UnitySDK - OnCreate");

        // Must happen before any other call. Every posted task dereferences peldelixInstance, which
        // stays null until this runs.
        setupPeldelixInstance();
    }
    
    protected void _onPause(){
        Log.d(TAG,"UnitySDK - OnPause");

        // The null checks let pause and resume arrive before onCreate without throwing.
        if (peldelixInstance != null) 
        	peldelixInstance.onPause();
    }
    
    protected void _onResume(){
        Log.d(TAG, "UnitySDK - OnResume");
    	
        if (peldelixInstance != null) 
        	peldelixInstance.onResume();
    }
    
    void runOnUiThread(Runnable runnable) {
    	// Always posts, even when already on the main thread. The runnable runs later, and tasks
    	// run in the order they were posted.
    	UIHandler.post(runnable);
    }
    
    /**
     * Authenticates the game with Peldelix and attaches the Peldelix layer, once.
     * @param id - your Peldelix Game ID
     * @param key - your Peldelix Game key
     */
    public void authenticateGame(final String id, final String key) {
		// The flag is read on the calling thread but written on the main thread. Calls made before
		// the first posted task has run all pass this check, so the task checks it again.
		if(!IsAuthenticated) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (IsAuthenticated)
						return;
					peldelixInstance.authenticateGame(id, key);
					// Runs after authenticateGame has been called, on the main thread, because it
					// adds views to the activity.
					setupPeldelixLayout();
					
					IsAuthenticated = true;
				}
			});
		}
    }
    
    /**
     * Awards the user the achievement with the specified id.
     * @param id The id of the achievement to award.
     */
    public void awardAchievement(final String id) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    	    	peldelixInstance.awardAchievement(id);
    		}
    	});
    }
    
    /**
     * Awards the user the achievement with the specified id.
     * @param id The id of the achievement to award.
     * @param increment The number to increment this achievement by.
     */
    public void awardAchievement(final String id, final int increment) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    	    	peldelixInstance.awardAchievement(id, increment);
    		}
    	});
    }
    
    /**
     * Awards the user the achievement with the specified id.
     * @param id The id of the achievement to award.
     * @param shouldNotify Whether to notify the user.
     */
    public void awardAchievement(final String id, final Boolean shouldNotify) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// The boxed flag is unboxed only when the task runs, so a null shouldNotify throws
    			// on the main thread rather than in the caller.
    			peldelixInstance.awardAchievement(id, shouldNotify.booleanValue());
    		}
    	});
    }
    
    /**
     * Awards the user the achievement with the specified id.
     * @param id The id of the achievement to award.
     * @param increment The number to increment this achievement by.
     * @param shouldNotify Whether to notify the user.
     */
    public void awardAchievement(final String id, final int increment, final Boolean shouldNotify) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// A null shouldNotify throws on the main thread when this task runs.
    			peldelixInstance.awardAchievement(id, increment, shouldNotify.booleanValue());
    		}
    	});
    }
    
    public void getSave(final String id, final UnityOperationObserver observer) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.getSave(id, new UnityOperationWrapper(observer), true);
    		}
    	});
    }
    
    public void getSaves(final UnityOperationObserver observer) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.getSaves(new UnityOperationWrapper(observer));
    		}
    	});
    }
    
    /**
     * Saves the player's state.
     * @param state What to save.
     */
    public void save(final String state) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.save(state);
    		}
    	});
    }
    
    public void save(final String id, final String value) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.save(id, value);
    		}
    	});
    }
    
    public void save(final String id, final String value, final Boolean notify) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// A null notify throws on the main thread when this task runs.
    			peldelixInstance.save(id, value, notify.booleanValue());
    		}
    	});
    }
    
    public void setOnLayerStateChangedListener(final Peldelix.OnLayerStateChangedListener listener) {
		runOnUiThread(new Runnable() {
			public void run() {
		    	peldelixInstance.setOnLayerStateChangedListener(listener);
			}
		});
    }
    
    public void setSocialBarEnabled(final boolean enabled) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.setSocialBarEnabled(enabled);
    		}
    	});
    }
    
    public void setSocialBarPosition(final int position) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.setSocialBarPosition(position);
    		}
    	});
    }
    
    public void setSocialBarHandleOffset(final int offset) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.setSocialBarHandleOffset(offset);
    		}
    	});
    }
    
    public void setSocialBarHandleColor(final int color) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.setSocialBarHandleColor(color);
    		}
    	});
    }
    
    public void setSocialBarHandleVisibility(final int visibility) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.setSocialBarHandleVisibility(visibility);
    		}
    	});
    }
    
    /**
     * Launches the built-in Achievements UI.
     */
	public void showAchievements() {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.showAchievements();
    		}
    	});
    }
    
    /**
     * Launches the built-in interstitial ad UI.
     */
	public void showInterstitialAd() {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.showInterstitialAd();
    		}
    	});
    }
    
    /**
     * Launches the built-in interstitial ad UI.
     * @param listener The listener to pass on to Peldelix.
     */
	public void showInterstitialAd(final Peldelix.InterstitialAdListener listener) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.showInterstitialAd(listener);
    		}
    	});
    }
    
    /**
     * Launches the built-in Leaderboard UI.
     * @param id The id of the leaderboard to launch.
     */
    public void showLeaderboard(final String id) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.showLeaderboard(id);
    		}
    	});
    }
    
    /**
     * Launches the built-in Leaderboards UI.
     */
    public void showLeaderboards() {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.showLeaderboards();
    		}
    	});
    }
    
    /**
     * Submits the given score value to Peldelix.
     * @param id The id of the leaderboard to submit this score to.
     * @param score The score to submit.
     */
    public void submitScore(final String id, final int score) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			peldelixInstance.submitScore(id, score);
    		}
    	});
    }
    
    /**
     * Submits the given score value to Peldelix.
     * @param id The id of the leaderboard to submit this score to.
     * @param score The score to submit.
     * @param shouldNotify Whether to notify the user.
     */
    public void submitScore(final String id, final int score, final Boolean shouldNotify) {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// A null shouldNotify throws on the main thread when this task runs.
    			peldelixInstance.submitScore(id, score, shouldNotify.booleanValue());
    		}
    	});
    }
    
    public void clearSession() {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			Session.getInstance().clear();
    		}
    	});
    }
    
    /**
     * Returns whether the Peldelix layer is hit at the point specified.
     * @param x Screen X coordinate.
     * @param y Screen Y coordinate.
     */
    public boolean hitsLayer(final int x, final int y) {
    	// Runs on the calling thread without posting. It throws if onCreate has not yet created
    	// the instance.
    	return peldelixInstance.hitsLayer(x, y);
    }
    
    private void setupPeldelixInstance() {
    	AnalyticsProvider.sdk = AnalyticsProvider.Sdk.Unity;
    	// Uses whatever activity Unity reports as current at the time onCreate runs.
    	peldelixInstance = Peldelix.getInstance(UnityPlayer.currentActivity);
    }
    
    private void setupPeldelixLayout() {
	    // A full-screen, focusable container added on top of the activity's existing content. The
	    // Peldelix layer is attached inside it.
	    FrameLayout parentContainer = new FrameLayout(UnityPlayer.currentActivity);
	    parentContainer.setFocusable(true);
	    parentContainer.setFocusableInTouchMode(true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    UnityPlayer.currentActivity.addContentView(parentContainer, params);
	    
	    peldelixInstance.addLayerTo(parentContainer);
    }
}
