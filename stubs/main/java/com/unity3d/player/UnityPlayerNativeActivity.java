package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for Unity's com.unity3d.player.UnityPlayerNativeActivity. Unity's derives from
 * android.app.NativeActivity; this one is a plain activity, as no native engine is loaded, and
 * becomes the player's current activity when it is created.
 */
public class UnityPlayerNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
