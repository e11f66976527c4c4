/*
 * An ImageView whose setImageBitmap shows the bitmap as a round AvatarDrawable only when
 * entityType is exactly "user"; any other value, including null, gives plain ImageView behaviour.
 * The two setters only record a value and redraw the current image, so they must be called before
 * setImageBitmap to affect it.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.peldelix.sdk.Utilities;

public class AvatarImageView extends ImageView {

    String entityType;
    private boolean hasBorder = false;

    Utilities.Scaler scaler;

    public AvatarImageView(Context context) {
        super(context);
        scaler = new Utilities.Scaler(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (entityType == null || !entityType.equals("user")) {
            super.setImageBitmap(bitmap);
        } else {
            // Passes the hasBorder flag through to the drawable; no copy of the bitmap is made
            // here.
            setImageDrawable(hasBorder ? new AvatarDrawable(bitmap, true) : new AvatarDrawable(bitmap, false));
        }
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
        invalidate();
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
        invalidate();
    }

}
