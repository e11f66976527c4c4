/*
 * Shows a titled content view holding a full-size WebView that loads the given URL with JavaScript
 * on; a load error posts an error notification and closes the view.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;

@SuppressLint("ViewConstructor")
public class FloatingWebView extends ContentView {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public FloatingWebView(Context context, String title, String url) {
        super(context);

        setTitle(title);

        // Sets up the cookie sync manager, then clears every cookie in the WebView cookie store
        // before loading, so the page opens with none left from earlier WebView use.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(WebView.LayoutParams.MATCH_PARENT, WebView.LayoutParams.MATCH_PARENT));

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // A failed load shows a notification with literal strings, not ones from
                // StringsResource, and then closes this view.
                NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "Failed to connect!"));
                close();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }
        });

        addStaticView(webView);
    }
}
