/*
 * Native Unity player activity with the same lifecycle hand-off as the plain one: the bridge is
 * created after the superclass is created.
 */
package com.peldelix.sdk;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class UnitySDKNativeActivity extends UnityPlayerNativeActivity 
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnitySDK.onCreate(savedInstanceState);
    }

    @Override protected void onPause(){
        // On pause the bridge goes first, and on resume it goes last.
        UnitySDK.onPause();
        super.onPause();
    }
    
    @Override protected void onResume(){
        super.onResume();
        UnitySDK.onResume();
    }
    
}
