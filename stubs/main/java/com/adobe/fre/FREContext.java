package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * Stands in for Adobe AIR's com.adobe.fre.FREContext (FlashRuntimeExtensions.jar of the AIR SDK, on
 * no registry). Whoever plays the AIR runtime sets activity and statusEventListener: the context's
 * activity comes from there, and the status events go there.
 */
public abstract class FREContext {

    public Activity activity;
    public StatusEventListener statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /**
     * Hands the event to the runtime's listener, if any.
     */
    public void dispatchStatusEventAsync(String pCode, String pLevel) {
        if (statusEventListener != null) {
            statusEventListener.onStatusEvent(pCode, pLevel);
        }
    }

    /**
     * What the runtime turns into a StatusEvent on the ActionScript side.
     */
    public interface StatusEventListener {
        public void onStatusEvent(String code, String level);
    }
}
