/*
 * Shows an ad full screen over a dimmed backdrop, with a close control at the top right and a
 * spinner in the middle until the ad reports it is shown. The view registers itself as the ad's
 * listener before loading, so the ad's callbacks drive the spinner and the exit. A tap on the
 * close control, a failed ad and a finished redirect all end in discard, which removes the overlay
 * from the Layer at most once.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.ads.Ad;

@SuppressLint("ViewConstructor")
public class InterstitialAd extends ContentView implements View.OnClickListener, Ad.AdListener {
    private ProgressBar progressBar;
    /**
     * Set on the UI thread by the first discard that runs; later runs see it and skip the removal.
     */
    private boolean discarded;

    @SuppressLint("NewApi")
    public InterstitialAd(Context context, Ad ad) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);
        // Black at alpha 0xBF (191 of 255, about 75% opaque) behind the ad.
        setBackgroundColor(0xBF000000);

        // 40 scaled units square, pinned to the top right with an 8-unit gap from the top and
        // right edges.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scaler.scale(40.0F), scaler.scale(40.0F));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(0, scaler.scale(8.0F), scaler.scale(8.0F), 0);

        // Embedded image data, decoded just below into the bitmap the close control shows.
        String base64 = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAYAAACM/rhtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyNpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yOS0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChNYWNpbnRvc2gpIiB4bXBNTTpJbnN0YW5jZUlEPSJ4bXAuaWlkOjQ1RUZCNUE5QTE5NDExRTM4MDA3RTRBRkEyREI3NzQzIiB4bXBNTTpEb2N1bWVudElEPSJ4bXAuZGlkOjQ1RUZCNUFBQTE5NDExRTM4MDA3RTRBRkEyREI3NzQzIj4gPHhtcE1NOkRlcml2ZWRGcm9tIHN0UmVmOmluc3RhbmNlSUQ9InhtcC5paWQ6NDVFRkI1QTdBMTk0MTFFMzgwMDdFNEFGQTJEQjc3NDMiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6NDVFRkI1QThBMTk0MTFFMzgwMDdFNEFGQTJEQjc3NDMiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz7vxtblAAABsUlEQVR42uxYvWrCUBjV0sFIKAF3QxaHUrr2KZw6uEoX8w4i+B6CU8BBCnE04OTUIUvpG/QNQgeJhK/3hJtwm4hivJab9h445PLl+853yM+9N2kSUUNl3DQUhzaoDWqDdTd4e2H9A+Mz4xPjI+Mdj0eM74xvjK+MH5U7YKKuwHvGJQnY7/cURVFKjAtY8pqze1Ux98IYo2scxzSbzWgwGJBt22SaZkqMEcM55HDEvPaqBsdZN8/zyHEcrJNHiRzkChhfy+Aw6zAajU4aKxI1AoayDXYzZdd1zzaXEbUCujINrqC4WCwqm8sIDY6VLIM9qO12O7Is60ezyWRCvu+TYRglI4jhHHLEODSgxdGTYXAKpfl8XjKx3W7TLmEYUqvVyuMYIwYgp1gHLY6pDIMbKPX7/VKjTqeTG8Exi4sx5BTroMWxkWHwM0mSdG479EyJV2u9Xqc8dFVFQgua0JZh8Aurw6HnTGQQBPnrifGx3Ha7na440D7VX/nNwp+4xcq/JMpPM8pP1MovdbXYLCi/3arFhrUWW/5f/2hqXvj77eqfnU39f1Ab1Aa1wX9u8FuAAQBwlIa439pWrgAAAABJRU5ErkJggg==";
        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);

        ImageView closeIcon = new ImageView(getContext());
        closeIcon.setLayoutParams(params);
        closeIcon.setImageBitmap(bitmap);
        closeIcon.setOnClickListener(this);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Indeterminate and centered, covering the ad area until onAdShown removes it.
        progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The ad supplies its own view, which is stretched to fill this overlay.
        View view = ad.getView();
        view.setLayoutParams(params);
        // The listener is set before load, so callbacks fired during loading reach this view.
        ad.setAdListener(this);
        ad.load();

        // Add order sets drawing order: ad at the back, then the close icon, then the spinner on
        // top.
        addView(view);
        addView(closeIcon);
        addView(progressBar);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener, so any click here is a close.
        discard();
    }

    private void discard() {
        // Every exit path goes through here, so removal is handled in one place. Close, failure and
        // redirect may each come, the redirect from its own thread: only the first removes the
        // overlay, on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (!discarded) {
                    discarded = true;
                    Layer.getInstance().removeInterstitial(InterstitialAd.this, 250);
                }
            }
        });
    }

    @Override
    public void onAdConvertedAndRedirected() {
        // Re-adds the spinner that onAdShown took off, covering the redirect until
        // onAdRedirectComplete discards the overlay.
        addView(progressBar);
    }

    @Override
    public void onAdRedirectComplete() {
        discard();
    }

    @Override
    public void onAdShown() {
        // The ad is showing, so the spinner is taken off.
        removeView(progressBar);
    }

    @Override
    public void onAdFails() {
        discard();
    }
}
