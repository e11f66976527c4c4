package com.unity3d.player;

import android.app.Activity;

/**
 * Stands in for Unity's com.unity3d.player.UnityPlayer (the engine's classes.jar, on no registry).
 * Only the member the bridge reads: the activity the player runs in, set when a player activity is
 * created.
 */
public class UnityPlayer {

    public static Activity currentActivity;
}
