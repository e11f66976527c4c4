/*
 * Adapts a UnityOperationObserver to Peldelix.OperationObserver, forwarding failures unchanged and
 * wrapping success JSON in a UnityStringWrapper.
 */
package com.peldelix.sdk;

public class UnityOperationWrapper implements Peldelix.OperationObserver {

    private UnityOperationObserver observer;

    public UnityOperationWrapper(UnityOperationObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onFailure() {
        observer.onFailure();
    }

    @Override
    public void onSuccess(String json) {
        observer.onSuccess(new UnityStringWrapper(json));
    }
}
