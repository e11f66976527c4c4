package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stands in for Unity's com.unity3d.player.UnityPlayerActivity: a plain activity that becomes the
 * player's current activity when it is created. It runs no engine.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
