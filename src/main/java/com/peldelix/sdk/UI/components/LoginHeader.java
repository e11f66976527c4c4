/*
 * Builds a dark login header for a list, with a Facebook button on top and a centred row of "Log
 * in with Email" and "Sign Up" links split by a thin white bar. Each of the three controls creates
 * a new FloatingScreen holding its own authentication content and pushes it through the Layer
 * singleton. All controls sit inside an inner frame. hide() and show() toggle only that frame, so
 * the outer header stays in the list but has nothing to show when hidden.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.content.Authenticate;
import com.peldelix.sdk.UI.content.AuthenticateWithEmailRegister;
import com.peldelix.sdk.UI.content.AuthenticateWithFacebook;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.StringsResource;

public class LoginHeader extends LinearLayout{

    Utilities.Scaler scaler;
    /**
     * Scratch params reassigned with a new instance before each child uses them, so no two
     * children share one object.
     */
    LinearLayout.LayoutParams linearLayoutParams;
    LinearLayout frame;

    public LoginHeader(Context context) {
        super(context);

        scaler = new Utilities.Scaler(context);

        // this
        AbsListView.LayoutParams abslistViewParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // AbsListView parameters fit the header to be placed inside a list, at full width and
        // content height.
        setLayoutParams(abslistViewParams);
        setBackgroundColor(0xFF252525);
        setOrientation(VERTICAL);

        // frame
        frame = new LinearLayout(context);
        // Setting even a null listener makes the frame clickable, so taps on its empty areas stay
        // in the frame instead of reaching the list row.
        frame.setOnClickListener(null);
        frame.setOrientation(VERTICAL);
        frame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        // Facebook button
        FacebookButton fbButton = new FacebookButton(getContext());
        // Full-width button 42 scaled pixels tall, with 16 scaled pixels of space above and below
        // it.
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, scaler.scale(42));
        linearLayoutParams.setMargins(scaler.scale(8), scaler.scale(16), scaler.scale(8), scaler.scale(16));
        fbButton.setLayoutParams(linearLayoutParams);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new FloatingScreen, so repeated taps stack separate screens.
                FloatingScreen floatingScreen = new FloatingScreen(getContext());
                floatingScreen.addContentView(new AuthenticateWithFacebook(getContext()));
                Layer.getInstance().addFloatingScreen(floatingScreen);
            }
        });

        frame.addView(fbButton);

        // linksRow
        LinearLayout linksRow = new LinearLayout(getContext());
        linksRow.setOrientation(HORIZONTAL);
        linksRow.setGravity(Gravity.CENTER_HORIZONTAL);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(scaler.scale(16), 0, scaler.scale(16), scaler.scale(16));
        linksRow.setLayoutParams(linearLayoutParams);

        // login text
        TextView login = new TextView(getContext());
        login.setText("Log in with Email");
        login.setTextColor(Color.WHITE);
        // This single-argument setTextSize takes scaled pixels, so the links follow the user's
        // font size setting.
        login.setTextSize(14);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingScreen floatingScreen = new FloatingScreen(getContext());
                floatingScreen.addContentView(new Authenticate(getContext(), StringsResource.getInstance().get("LogInTitle")));
                Layer.getInstance().addFloatingScreen(floatingScreen);
            }
        });

        linksRow.addView(login);

        // vertical divider
        View divider = new View(getContext());
        // A 1 by 16 scaled-pixel white bar, centred vertically, with 8 scaled pixels of margin on
        // each side, separating the two links.
        linearLayoutParams = new LinearLayout.LayoutParams(scaler.scale(1), scaler.scale(16));
        linearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        linearLayoutParams.setMargins(scaler.scale(8), 0, scaler.scale(8), 0);
        divider.setLayoutParams(linearLayoutParams);
        divider.setBackgroundColor(Color.WHITE);

        linksRow.addView(divider);

        TextView signup = new TextView(getContext());
        signup.setText("Sign Up");
        signup.setTextColor(Color.WHITE);
        signup.setTextSize(14);
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingScreen floatingScreen = new FloatingScreen(getContext());
                floatingScreen.addContentView(new AuthenticateWithEmailRegister(getContext()));
                Layer.getInstance().addFloatingScreen(floatingScreen);
            }
        });

        linksRow.addView(signup);

        // frame
        frame.addView(linksRow);

        // this
        addView(frame);
    }

    public void hide() {
        // GONE removes the frame from layout, leaving the header with no visible content at
        // wrap-content height.
        frame.setVisibility(GONE);
    }

    public void show() {
        frame.setVisibility(VISIBLE);
    }
}
