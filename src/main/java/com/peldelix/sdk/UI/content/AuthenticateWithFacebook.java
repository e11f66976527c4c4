/*
 * Runs a Facebook OAuth login in a full-size WebView, asking for an access token directly in the
 * redirect URL (response_type=token). All cookies are removed first, so no earlier login session
 * is carried into the dialog. URLs arrive at handleUrl from both the WebViewClient and the
 * WebChromeClient, and handleUrl skips a URL it has just handled. When a URL starts with the
 * redirect URI, the page is blanked and the access_token value is sent as an
 * AuthenticateUserWithFacebook operation. Success closes the view; a failed operation or a
 * connection error shows an error notification and calls previous().
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.UI.notifications.ErrorNotification;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.AuthenticateUserWithFacebook;
import com.peldelix.sdk.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ViewConstructor")
public class AuthenticateWithFacebook extends ContentView {
	private WebView webView;
	
	/**
	 * Last URL handled. Because both callbacks report URLs, this check stops the token from being
	 * sent twice for one redirect.
	 */
	private String currentUrl = "";
	
	/**
	 * Latest progress value, read by the delayed runnable 100 ms later so that a page that started
	 * loading again keeps the loading indicator on.
	 */
	private int progress = 0;
	
	private static final String CLIENT_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String REDIRECT_URI = "http://www.app-redirect.example/";
	/** Facebook's login dialog; the setting peldelix.facebook points it elsewhere. */
	private static final String DIALOG = System.getProperty("peldelix.facebook", "https://www.facebook.com/dialog/oauth");
	
	public AuthenticateWithFacebook(Context context) {
		super(context);
		setTitle("");
		
		CookieSyncManager.createInstance(getContext()); 
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Asks for the email scope; the redirect URI is encoded with Uri.encode so it survives as
		// a single query value.
		webView.loadUrl(DIALOG + "?scope=email&response_type=token&client_id=" + CLIENT_ID + "&redirect_uri=" + Uri.encode(REDIRECT_URI));
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "Could not connect to Facebook!"));
		    	AuthenticateWithFacebook.this.previous();
		    }
		    
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        handleUrl(url);
		        
		        // Returning true keeps the WebView from loading the redirect target. Every other
		        // URL loads normally inside the dialog.
		        return url.startsWith(REDIRECT_URI);
		    }
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress = newProgress;
				
				// only set loading if we're actually loading
				if (newProgress < 100) {
					setLoading(true);
				} else {
					webView.post(new Runnable() {
						@Override
						public void run() {
							// Scroll by a pixel and back once the page has finished loading
							webView.scrollTo(0, 1);
						}
					});
					
					webView.postDelayed(new Runnable() {
						@Override
						public void run() {
							webView.scrollTo(0, 0);
							// After the 100 ms delay, loading turns off only if no newer progress
							// below 100 has arrived since.
							setLoading(progress != 100);
						}
					}, 100);
				}
				
		        // Second route into handleUrl, so a redirect is also noticed through progress
		        // updates.
		        handleUrl(webView.getUrl());
			}
		});
		addStaticView(webView);
	}
	
	private void handleUrl(String url){
		if (url == null
				|| url.equals(currentUrl)) {
			return;
		}
		
		currentUrl = url;
		
		if (url.startsWith(REDIRECT_URI)) {
			// Blanks the page so the redirect target is not shown while the token is being
			// checked.
			webView.loadData("", "text/plain", null);
			
			// The lazy match stops at the first "&". For example,
			// "...#access_token=abc123&expires_in=5000" yields "abc123". A URL whose token has no
			// "&" after it does not match and is only logged.
			Matcher m = Pattern.compile("access_token=(\\S+?)&").matcher(url);
			
			if (m.find()) {
				AuthenticateUserWithFacebook authenticateUserWithFacebook = new AuthenticateUserWithFacebook();
				authenticateUserWithFacebook.fbtoken = m.group(1);
				authenticateUserWithFacebook.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						close();
					}

					@Override
					protected void onFailure(OperationBase operation) {
						NotificationManager.getInstance().add(new ErrorNotification("Uh oh!", "Could not connect to Facebook!"));
						AuthenticateWithFacebook.this.previous();
					}
				});
				operationHandler.sendOperation(authenticateUserWithFacebook);
			} else {
				Log.wtf("matcher error", url);
			}
		}
	}
}
