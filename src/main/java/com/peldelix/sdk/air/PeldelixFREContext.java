/*
 * Bridges ActionScript calls from an AIR native extension to the Peldelix SDK. Each name in the
 * function map is bound to an inner PeldelixFREFunction. That function reads its FREObject
 * arguments and calls the matching Peldelix method on the shared peldelix field. initialize must
 * run first, because it obtains that instance and installs the layer-state listener;
 * authenticateGame then attaches the Peldelix layer to a full-screen overlay. SDK callbacks come
 * back to ActionScript as status events whose code is one of the constants below and whose level
 * is a JSON string or an empty string.
 */
package com.peldelix.sdk.air;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.analytics.AnalyticsProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PeldelixFREContext extends FREContext {

    /**
     * Dispatched on every layer state change reported after initialize, with a JSON level such as
     * {"oldState":0,"newState":1}.
     */
    public static final String LAYER_STATE_CHANGED = "layerStateChanged";

    public static final String GET_SAVES_SUCCESS = "getSavesSuccess";
    public static final String GET_SAVES_FAILURE = "getSavesFailure";
    /**
     * Dispatched by getLastSave; the JSON level always carries the caller's callback id, and on
     * success only it also carries the snapshot string under "data".
     */
    public static final String GET_SAVE_SUCCESS = "getSaveSuccess";
    public static final String GET_SAVE_FAILURE = "getSaveFailure";

    /**
     * Both ad events are dispatched with an empty level string.
     */
    public static final String INTERSTITIAL_AD_SHOWN = "interstitialAdShown";
    public static final String INTERSTITIAL_AD_FAILED = "interstitialAdFailed";

    /**
     * Null until "initialize" runs. Every other function dereferences it, and the resulting
     * exception is swallowed by PeldelixFREFunction.call.
     */
    private Peldelix peldelix;

    /**
     * Maps each function name to its handler; AIR resolves ActionScript calls through the map
     * returned by getFunctions.
     */
    private Map<String, FREFunction> map = new HashMap<String, FREFunction>();

    /**
     * Shows a long Android toast on the extension's activity; used for debug output and to report
     * JSON errors inside SDK callbacks.
     */
    public void toast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    {
        // Filled by the instance initializer, so each context gets its own handler objects, all
        // bound to that context's peldelix field.
        map.put("initialize", new Initialize());
        map.put("authenticateGame", new AuthenticateGame());
        map.put("onResume", new OnResume());
        map.put("onPause", new OnPause());
        map.put("awardAchievement", new AwardAchievement());
        map.put("showAchievements", new ShowAchievements());
        map.put("submitScore", new SubmitScore());
        map.put("showLeaderboards", new ShowLeaderboards());
        map.put("showLeaderboard", new ShowLeaderboard());
        map.put("getLastSave", new GetLastSave());
        map.put("save", new Save());
        map.put("setSocialBarEnabled", new SetSocialBarEnabled());
        map.put("setSocialBarPosition", new SetSocialBarPosition());
        map.put("setSocialBarHandleVisibility", new SetSocialBarHandleVisibility());
        map.put("setSocialBarHandleColor", new SetSocialBarHandleColor());
        map.put("setSocialBarHandleOffsetInPixels", new SetSocialBarHandleOffsetInPixels());
        map.put("setSocialBarHandleOffsetInDIP", new SetSocialBarHandleOffsetInDIP());
        map.put("openSocialBar", new OpenSocialBar());
        map.put("closeSocialBar", new CloseSocialBar());
        map.put("showInterstitialAd", new ShowInterstitialAd());
    }

	@Override
	public Map<String, FREFunction> getFunctions() {
		return map;
	}

	@Override
	public void dispose() {

	}

    private class Initialize extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // Tags analytics as coming from the AIR bridge before the Peldelix instance is
            // obtained.
            AnalyticsProvider.sdk = AnalyticsProvider.Sdk.Air;

            peldelix = Peldelix.getInstance(context.getActivity());

            // Replaces any listener set on the instance earlier, and dispatches through this
            // context, the one initialize ran on.
            peldelix.setOnLayerStateChangedListener(new Peldelix.OnLayerStateChangedListener() {
                @Override
                public void onLayerStateChanged(int oldState, int newState) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("oldState", oldState);
                        data.put("newState", newState);
                        dispatchStatusEventAsync(LAYER_STATE_CHANGED, data.toString());
                    } catch (JSONException e) {
                        // On a JSON error the event is dropped and only the exception's class name
                        // is shown.
                        toast(e.getClass().toString());
                    }
                }
            });
        }
    }

    private class AuthenticateGame extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // Expects two strings at indexes 0 and 1; with fewer arguments this line throws, and
            // the swallowed exception stops the call before any overlay is added.
            peldelix.authenticateGame(arguments[0].getAsString(), arguments[1].getAsString());

            // Full-screen overlay on top of the AIR content that hosts the Peldelix layer
            FrameLayout gameLayout = new FrameLayout(context.getActivity());
            ViewGroup.LayoutParams gameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Each call adds one more overlay view to the activity's content.
            context.getActivity().addContentView(gameLayout, gameLayoutParams);
            peldelix.addLayerTo(gameLayout);
        }
    }

    private class OnResume extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.onResume();
        }
    }

    private class OnPause extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.onPause();
        }
    }

    private class AwardAchievement extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // With exactly two arguments the two-argument overload is used; with three or more the
            // third is passed as a boolean and the rest are ignored; with fewer than two nothing
            // happens.
            if (arguments.length == 2) {
                peldelix.awardAchievement(arguments[0].getAsString(), arguments[1].getAsInt());
            } else if (arguments.length >= 3) {
                peldelix.awardAchievement(arguments[0].getAsString(), arguments[1].getAsInt(), arguments[2].getAsBool());
            }
        }
    }

    private class ShowAchievements extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.showAchievements();
        }
    }

    private class SubmitScore extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // Same arity rule as awardAchievement: a name and an integer, optionally followed by a
            // boolean.
            if (arguments.length == 2) {
                peldelix.submitScore(arguments[0].getAsString(), arguments[1].getAsInt());
            } else if (arguments.length >= 3) {
                peldelix.submitScore(arguments[0].getAsString(), arguments[1].getAsInt(), arguments[2].getAsBool());
            }
        }
    }

    private class ShowLeaderboards extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.showLeaderboards();
        }
    }

    private class ShowLeaderboard extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.showLeaderboard(arguments[0].getAsString());
        }
    }

    private class GetLastSave extends PeldelixFREFunction {
        @Override
        protected void handleCall(final FREContext context, FREObject[] arguments) throws Exception {
            // Only index 1 is read, as the callback id; index 0 is not used here.
            final int callback = arguments[1].getAsInt();
            peldelix.getLastSave(new Peldelix.OperationObserver() {
                @Override
                public void onSuccess(String snapshot) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("callback", callback);
                        data.put("data", snapshot);
                        // Dispatched through the calling context; the level looks like
                        // {"callback":7,"data":<snapshot string>}.
                        context.dispatchStatusEventAsync(GET_SAVE_SUCCESS, data.toString());
                    } catch (Exception e) {
                        toast(e.getClass().toString());
                    }
                }

                @Override
                public void onFailure() {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("callback", callback);
                        // Failure carries only the callback id, e.g. {"callback":7}.
                        context.dispatchStatusEventAsync(GET_SAVE_FAILURE, data.toString());
                    } catch (Exception e) {
                        toast(e.getClass().toString());
                    }
                }
            });
        }
    }

    private class Save extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.save(arguments[0].getAsString());
        }
    }

    private class SetSocialBarEnabled extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.setSocialBarEnabled(arguments[0].getAsBool());
        }
    }

    private class SetSocialBarPosition extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.setSocialBarPosition(arguments[0].getAsInt());
        }
    }

    private class SetSocialBarHandleVisibility extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.setSocialBarHandleVisibility(arguments[0].getAsInt());
        }
    }

    /**
     * Takes a hex string with no prefix, for example "FF00FF00": it parses to 4278255360, and the
     * int cast keeps the low 32 bits, giving -16711936 with the same ARGB bits. A "0x" prefix
     * throws, and the call is swallowed.
     */
    private class SetSocialBarHandleColor extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // Parse to long first to avoid java number format exception for unsigned integers
            peldelix.setSocialBarHandleColor((int) Long.parseLong(arguments[0].getAsString(), 16));
        }
    }

    private class SetSocialBarHandleOffsetInPixels extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // An integer argument selects the int overload of setSocialBarHandleOffset.
            peldelix.setSocialBarHandleOffset(arguments[0].getAsInt());
        }
    }

    private class SetSocialBarHandleOffsetInDIP extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // Narrowing to float selects the float overload, as opposed to the int overload used
            // by the pixel variant.
            peldelix.setSocialBarHandleOffset((float) arguments[0].getAsDouble());
        }
    }

    private class OpenSocialBar extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.openSocialBar();
        }
    }

    private class CloseSocialBar extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            peldelix.closeSocialBar();
        }
    }

    private class ShowInterstitialAd extends PeldelixFREFunction {
        @Override
        protected void handleCall(FREContext context, FREObject[] arguments) throws Exception {
            // No arguments are read; both outcomes are reported as status events on this context
            // with an empty level.
            peldelix.showInterstitialAd(new Peldelix.InterstitialAdListener() {
                @Override
                public void onInterstitialAdShown() {
                    dispatchStatusEventAsync(INTERSTITIAL_AD_SHOWN, "");
                }

                @Override
                public void onInterstitialAdFailed() {
                    dispatchStatusEventAsync(INTERSTITIAL_AD_FAILED, "");
                }
            });
        }
    }

}
