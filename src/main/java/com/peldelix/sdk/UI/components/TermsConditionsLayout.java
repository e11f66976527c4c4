/*
 * A TextView for the bottom of a RelativeLayout parent. It shows the localized "LoginTC" string
 * centered, in small grey text on white, with a bold tail. Tapping it sends an ACTION_VIEW intent
 * for the terms page.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.strings.StringsResource;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsConditionsLayout extends TextView{
    SpannableStringBuilder termsSpan;
    StyleSpan styleSpan;

    public TermsConditionsLayout(Context context) {
        super(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        // The sign-in pages' terms line, its last 19 characters (the link text) in bold.
        termsSpan = new SpannableStringBuilder(StringsResource.getInstance(context).get("LoginTC"));
        styleSpan = new StyleSpan(Typeface.BOLD);
        // If the string has fewer than 19 characters, the start index is negative and setSpan
        // throws.
        termsSpan.setSpan(styleSpan, termsSpan.length() - 19, termsSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setText(termsSpan);
        setTextColor(0xff555555);
        setBackgroundColor(0xffffffff);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        // The click handler launches the activity first and only then builds the JSON object.
        setOnClickListener(new OnClickListener(){@Override
            public void onClick(View v) {
                Intent termsIntent = new Intent();
                termsIntent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("http://www.sdk-vendor.example/terms-conditions/"));
                // If no app handles the view intent, startActivity throws
                // ActivityNotFoundException.
                getContext().startActivity(termsIntent);
                JSONObject params = new JSONObject();
                try {
                    params.put("domain", "http://www.sdk-vendor.example/terms-conditions/");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
