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

/**
 * Lint's ViewConstructor warning is suppressed because the only constructor takes an AppWallAd, so
 * this view can only be created in code, never inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class AppWallItem extends LinearLayout {

    /**
     * Static, so the decoded placeholder lives as long as the class rather than one item.
     */
    private static Bitmap placeHolderBitmap;

    public AppWallItem(Context context, final AppWallAd appWallAd) {
        super(context);

        Utilities.Scaler s = new Utilities.Scaler(context);

        // CONFIGURE MAIN LAYOUT
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        // Only the right side is padded; spacing on the left comes from the placeholder's own
        // margins.
        setPadding(0, 0, s.scale(4), 0);

        // CREATE PLACE HOLDER
        LayoutParams placeHolderLayoutParams = new LayoutParams(s.scale(48), s.scale(48));
        placeHolderLayoutParams.setMargins(s.scale(8), s.scale(8), s.scale(8), s.scale(8));
        // Final because the listener below adds the ad's view into this frame. A FrameLayout draws
        // later children on top, so the ad view covers the placeholder image added first.
        final FrameLayout placeHolderView = new FrameLayout(context);
        placeHolderView.setLayoutParams(placeHolderLayoutParams);
        addView(placeHolderView);

        // Placeholder image is decoded once from an embedded PNG and shared by all items
        if (placeHolderBitmap == null) {
            byte[] b = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAYAAADimHc4AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMDMvMjAvMTRLg1vFAAADdUlEQVR4nO2cT08TQRiH3ykYWyQogkAwMerBkwe//6fw4MkDEhP8BxVilJZEOp5+iW4s2Zmdmd/7tu9zJOzu9HnaEmZ3JsQYozg0RuwBrDsegIwHIOMByHgAMh6AjAcg4wHIeAAyHoCMByCzyR5ALj9+/pIvX6ciInJ0uCc72w/II8ojWJuMg/jr2fyfn29NxiZDmAmwTHwXayHUB+grvouVEGoD9BE/Gd+XEMKdv6M9hLoAfcUfHezJw53t3sdoDaEmQI74nHNoC0EPUEJ8zjm1hKAFqCE+5xrsEM0DtBCfc01WiGYBGOJzxtA6RPUAGsTnjKlViGoBNIrvoiFE8QAWxHdhhigWwKL4LowQgwOsgvguLUNkB1hF8V1ahEgOsA7iu9QMkXxL8uT0LHlqeB24ns3l5PQs+bgqtyRn8xv58PGT+U9C7r2IFKreE7YaooV40OSmvJUQLcWDpk9FaA3BEA8oj6VoCcEUD5IDjEYjWSwWRS7OClFL/CiE5GOS/w/4fXsr3y4u5WJ6VSwE0DAdncMoBNl7/EgOnuzKvc2093T2f8KWQmgUDwbPBWkOoVk8KDYbqimEBfEgOcDZ5/M7B8AMwRSP1318uJ90buQA799/T5pQixAaxON1vnn9KukaWQGGDLAkfR5NzGHI60oNMOiLbBGjnE8vZfr9aumANzc25PhwXw72d4uHmM1vipwHMN5QRf6SsEMMhflJLjoVYS0E+ytUpNJckPYQGsSDqpNx2kJoEg+azIayQ2gUD5pOR7cOoVk8oNwPqB3CgnhAXSdcOoQl8UDFQu2hISyKByoCgJwQcRFNigeqAoCUEMvQLh6oDAD6hOhiRTxQHQD0CWFNPDARAPwvRAjBpHhgKgD4O4SEYFI8MBkALGIU0bHQPxvfMYuMByDjAch4ADIegExygJfPn8rWZFxjLKaZjO/Li2fHycdVXaa6Dgx9frXJQu1VpNQT3E23KlgFSj86T9mswyK1Fo9Qt6uxQO1VOyo2bNJIq3VrqrYs00DrBYMqN+1jwFoyq3rbyhaw1yqb2Li1BmzxgB4AtAqhRTxQEwDUCqFNPFAXAJQKoVU8UBsA5IbQLh6oDwD6hrAiHpgJAJaFsCYemAsAECLGaFI8MBtgVfB7wmQ8ABkPQMYDkPEAZDwAGQ9AxgOQ8QBkPAAZD0DmD/uOIen+TWXtAAAAAElFTkSuQmCC", Base64.DEFAULT);
            placeHolderBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
        }

        FrameLayout.LayoutParams logoLayoutParams = new FrameLayout.LayoutParams(s.scale(48), s.scale(48));
        ImageView placeHolderImage = new ImageView(context);
        placeHolderImage.setLayoutParams(logoLayoutParams);
        placeHolderImage.setImageBitmap(placeHolderBitmap);

        placeHolderView.addView(placeHolderImage);

        // Width 0 with weight 1 makes the label column take all the width left after the 48 plus
        // 8+8 margin placeholder column.
        LayoutParams labelLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.weight = 1;
        final LinearLayout labelView = new LinearLayout(context);
        labelView.setLayoutParams(labelLayoutParams);
        labelView.setOrientation(LinearLayout.VERTICAL);
        labelView.setPadding(0, s.scale(4), 0, 0);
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

        // The listener is registered before load() so that any callback raised by loading already
        // has a receiver.
        appWallAd.setAdListener(new Ad.AdListener() {
            @Override
            public void onAdShown() {
                // The ad view is added only once the ad is shown, so the placeholder image stays
                // visible until then.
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

        // Clicks anywhere on the row, including the title and text, are forwarded to the ad's
        // view, so they count the same as tapping the ad.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                appWallAd.getView().performClick();
            }
        });
    }

}
