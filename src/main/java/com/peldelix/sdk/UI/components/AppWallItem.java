/*
 * Builds one row of an app wall: a 48-by-48 placeholder frame on the left and a column holding the
 * ad's title and text. The constructor fills in the text, registers a listener, then calls load()
 * on the ad. When the ad reports it was shown, the ad's own view is added into the placeholder
 * frame. A click anywhere on the row is passed on to that ad view.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.ads.Ad;
import com.peldelix.sdk.ads.AppWallAd;

@SuppressLint("ViewConstructor")
public class AppWallItem extends LinearLayout {

    /**
     * Static, so one decoded bitmap serves every row for the life of the process; it is filled on
     * the first construction that finds it null.
     */
    private static Bitmap placeHolderBitmap;

    public AppWallItem(Context context, final AppWallAd appWallAd) {
        super(context);

        Utilities.Scaler scaler = new Utilities.Scaler(context);

        // CONFIGURE MAIN LAYOUT
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        // Only right padding is set; the placeholder's own margins supply the space on the other
        // sides.
        setPadding(0, 0, scaler.scale(4), 0);

        // CREATE PLACE HOLDER
        LayoutParams placeHolderLayoutParams = new LayoutParams(scaler.scale(48), scaler.scale(48));
        // With 8 on every side, the placeholder takes a 64-by-64 slot in scaled units: 48 plus 8
        // on each side.
        placeHolderLayoutParams.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        final FrameLayout placeHolderView = new FrameLayout(context);
        placeHolderView.setLayoutParams(placeHolderLayoutParams);
        addView(placeHolderView);

        // Placeholder image is decoded once from an embedded PNG and shared by all items
        if (placeHolderBitmap == null) {
            byte[] bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAMAAADVRocKAAAABlBMVEUAAACeprKP2OX6AAAAAnRSTlMA/1uRIrUAAAB2SURBVHja7drRDYAgFMVQuv/STkBijEXR3gHe+aeM0V45Ls68fVLhlsnn5wS4ArgCuALIgg2ALNgAyELA4wDIQkBAQEBAQEBAQEBAQEBAQEBAQEDAZkBPy38A9m84H+hofmr0Y6mfe/1g7Sf3BZ8GFnx7aOt3ALCfHR3layArAAAAAElFTkSuQmCC", Base64.DEFAULT);
            placeHolderBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        // The image is the same size as its frame so the placeholder fills it; a view added to the
        // frame later draws above it, because a FrameLayout draws later children on top.
        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(scaler.scale(48), scaler.scale(48));
        ImageView placeHolderImage = new ImageView(context);
        placeHolderImage.setLayoutParams(logoLayoutParams);
        placeHolderImage.setImageBitmap(placeHolderBitmap);

        placeHolderView.addView(placeHolderImage);

        // Zero width with weight 1 makes the text column take all width left after the placeholder
        // slot and the row's right padding.
        LayoutParams labelLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.weight = 1;
        final LinearLayout labelView = new LinearLayout(context);
        labelView.setLayoutParams(labelLayoutParams);
        labelView.setOrientation(LinearLayout.VERTICAL);
        labelView.setPadding(0, scaler.scale(4), 0, 0);
        addView(labelView);

        TextView topText = new TextView(context);
        topText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topText.setTextColor(0xFF323945);
        topText.setTextSize(14);
        topText.setTypeface(Typeface.DEFAULT_BOLD);
        topText.setText(appWallAd.getTitle());
        labelView.addView(topText);

        TextView bottomText = new TextView(context);
        bottomText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bottomText.setTextColor(0xFF9EA6B2);
        bottomText.setTextSize(14);
        bottomText.setText(appWallAd.getText());
        labelView.addView(bottomText);

        // Only onAdShown acts, by putting the ad's view over the placeholder image; the other
        // callbacks are empty, so an ad that fails leaves the placeholder showing.
        appWallAd.setAdListener(new Ad.AdListener() {
            @Override
            public void onAdShown() {
                placeHolderView.addView(appWallAd.getView());
            }

            @Override
            public void onAdConvertedAndRedirected() {
            }

            @Override
            public void onAdFails() {
            }

            @Override
            public void onAdRedirectComplete() {
            }
        });
        appWallAd.load();

        // The row has no click logic of its own; it calls performClick on the view returned by the
        // ad's getView(), so the ad's own click handling runs.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appWallAd.getView().performClick();
            }
        });
    }

}
