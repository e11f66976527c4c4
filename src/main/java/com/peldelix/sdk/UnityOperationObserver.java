package com.peldelix.sdk;

/**
 * Result of a Unity save call. The C# side implements it with an AndroidJavaProxy.
 */
public interface UnityOperationObserver {

    public void onSuccess(UnityStringWrapper result);

    public void onFailure();
}
