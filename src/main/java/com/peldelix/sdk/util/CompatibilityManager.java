package com.peldelix.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Calls whose form depends on the Android version.
 */
public class CompatibilityManager {

    @SuppressWarnings("deprecation")
    public static void viewSetBackground(View pView, Drawable pDrawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pView.setBackground(pDrawable);
        } else {
            pView.setBackgroundDrawable(pDrawable);
        }
    }

    /**
     * The size of the default display in pixels: x = width, y = height. Works with an
     * application context.
     */
    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context pContext) {
        WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
