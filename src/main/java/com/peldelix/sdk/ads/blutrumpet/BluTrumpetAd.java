/*
 * Shows one image ad and turns a click on it into an external view intent. load fetches the media
 * image through OperationHandler. When the image arrives it goes into the ImageView, the click
 * listener is attached and the impression URL is requested, so clicks only register after a
 * successful load. A click passes the canClickAgain gate, notifies the listener, then follows the
 * click URL's redirects on a new thread before opening the final address. onAdRedirectComplete is
 * called from that background thread.
 */
package com.peldelix.sdk.ads.blutrumpet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.Get;
import com.peldelix.sdk.operations.GetImage;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

class BluTrumpetAd implements Ad, OnClickListener {
    private ImageView view;
    private String media;
    private String impression;
    private String click;
    private CanClickAgain canClickAgain;
    private AdListener adListener;

    public BluTrumpetAd(Context context, String media, String impression, String click) {
        this.view = new ImageView(context);
        this.media = media;
        this.impression = impression;
        this.click = click;

        // The default gate lets exactly one click through: the first get returns true and every
        // later call returns false.
        this.canClickAgain = new CanClickAgain() {
            boolean shouldClickAgain = true;
            @Override
            public boolean get() {
                boolean shouldClick = shouldClickAgain;
                shouldClickAgain = false;
                return shouldClick;
            }
        };
    }

    /**
     * Lets a subclass replace the one-click gate; BluTrumpetAppWall installs a time-based one.
     */
    protected void setCanClickAgain(CanClickAgain canClickAgain) {
        this.canClickAgain = canClickAgain;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void load() {
        GetImage getImageOperation = new GetImage();
        getImageOperation.url = media;
        getImageOperation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase op) {
                Bitmap bitmap = ((GetImage) op).bitmap;
                view.setImageBitmap(bitmap);
                view.setOnClickListener(BluTrumpetAd.this);

                // when an ad is shown we must send a GET request on the impression URL
                Get impressionGetOperation = new Get();
                // The cache is bypassed so that each shown ad reaches the impression URL.
                impressionGetOperation.preferCache = false;
                impressionGetOperation.url = impression;
                OperationHandler.getInstance().sendOperation(impressionGetOperation);

                if (adListener != null) {
                    adListener.onAdShown();
                }
            }

            @Override
            protected void onFailure(OperationBase op) {
                if (adListener != null) {
                    adListener.onAdFails();
                }
            }
        });
        OperationHandler.getInstance().sendOperation(getImageOperation);
    }

    @Override
    public void onClick(View v) {
        if (canClickAgain.get()) {
            if (adListener != null) {
                adListener.onAdConvertedAndRedirected();
            }
            handleAdClick();
        }
    }

    private void handleAdClick() {
        Thread handleClickThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String uri = click;
                HttpParams params = new BasicHttpParams();
                // Automatic redirects are off so that the loop below walks each hop itself and
                // ends on the address to open.
                HttpClientParams.setRedirecting(params, false);
                HttpProtocolParams.setUseExpectContinue(params, false);
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, getSchemeRegistry());
                final DefaultHttpClient httpclient = new DefaultHttpClient(ccm, params);
                try {
                    int status;
                    // Each pass requests the current URI and moves uri to that response's Location
                    // header. Statuses 300, 301, 302 and 307 keep looping; any other status, 303
                    // included, stops the loop and opens the Location just read. A response
                    // without a Location header makes headers[0] throw, and the catch then opens
                    // the last URI reached if connectivity is set.
                    do {
                        HttpResponse response = httpclient.execute(new HttpGet(uri));
                        Header[] headers = response.getHeaders("Location");
                        uri = headers[0].getValue();
                        status = response.getStatusLine().getStatusCode();
                    } while (status >= HttpStatus.SC_MULTIPLE_CHOICES && status < HttpStatus.SC_SEE_OTHER ||
                             status == HttpStatus.SC_TEMPORARY_REDIRECT);
                    startActivity(uri);
                } catch (Exception e) {
                    if (OperationHandler.connectivity) {
                        startActivity(uri);
                    }
                } finally {
                    // Runs on success and on failure: it releases the client's connections and
                    // tells the listener the redirect step is over, from this background thread.
                    ccm.shutdown();
                    if (adListener != null) {
                        adListener.onAdRedirectComplete();
                    }
                }
            }
        });
        handleClickThread.start();
    }

    /**
     * Plain HTTP on port 80 and TLS on port 443 are the two schemes the redirect client can
     * follow.
     */
    private SchemeRegistry getSchemeRegistry() {
        SchemeRegistry registry = new SchemeRegistry();
        Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        Scheme https = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
        registry.register(http);
        registry.register(https);
        return registry;
    }

    private void startActivity(String uri) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The view's context may not be an Activity, and starting an activity from such a
            // context needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception ex) {
            // we couldn't start an Activity, we don't even log it
        }
    }

    interface CanClickAgain {
        public boolean get();
    }
}
