/*
 * A two-level LevelListDrawable built from two encoded images: level 0 shows the first image and
 * level 1 shows the second, so setLevel(0) and setLevel(1) switch between them.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;

public class ToggleDrawable extends LevelListDrawable {

    public ToggleDrawable(Context context, byte[] array1, byte[] array2) {
        super();

        // Bytes that cannot be decoded give null here, and createBitmap below then throws.
        Bitmap bitmap1 = BitmapFactory.decodeByteArray(array1, 0, array1.length);
        addLevel(0, 0, new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bitmap1)));
        Bitmap bitmap2 = BitmapFactory.decodeByteArray(array2, 0, array2.length);
        addLevel(1, 1, new BitmapDrawable(context.getResources(), Bitmap.createBitmap(bitmap2)));
    }

    public LevelListDrawable getToggleDrawable() {
        return this;
    }
}
