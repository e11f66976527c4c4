/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, optionally with a white
 * outline inside the edge. onBoundsChange copies the bounds into rectF and draw uses that
 * rectangle. The shader is not scaled, so the bitmap is drawn at its own pixel size from the
 * canvas origin, and any part of the oval beyond the bitmap repeats its edge pixels. The intrinsic
 * size is the bitmap's size, which lets an ImageView scale the drawable the way it would scale the
 * bitmap.
 */
package com.peldelix.sdk.UI.components;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class AvatarDrawable extends Drawable {

    private final int bitmapWidth;
    private final int bitmapHeight;
    /**
     * Bounding box of the oval; it stays empty until bounds are set, so nothing is drawn before
     * then.
     */
    private final RectF rectF;

    private final Paint imagePaint;
    private final Paint borderPaint;

    private boolean hasBorder = false;
    /**
     * Used both as the stroke width and as the inset of the outline oval. With bounds 0 to 96, the
     * outline oval runs from 2 to 94, and the centred 2-wide stroke covers 1 to 3 on each side,
     * inside the image.
     */
    private float borderWidth = 2f;

    public AvatarDrawable(Bitmap bitmap, boolean hasBorder) {
        this.hasBorder = hasBorder;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        rectF = new RectF();

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imagePaint.setDither(true);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(shader);
        imagePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(rectF, imagePaint);
        // The outline is drawn after the image, so it lies on top of the image's edge.
        if (hasBorder)
            canvas.drawOval(new RectF(rectF.left + borderWidth, rectF.top + borderWidth, rectF.right - borderWidth, rectF.bottom - borderWidth), borderPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rectF.set(bounds);
    }

    /**
     * Alpha applies only to the image paint, so the outline stays opaque; a redraw is requested
     * only when the value actually changes.
     */
    @Override
    public void setAlpha(int alpha) {
        if (imagePaint.getAlpha() != alpha) {
            imagePaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter applies to the image only, not to the outline.
        imagePaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the oval are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    /**
     * Not an override of Drawable; like the two methods below, it changes only the image paint.
     */
    public void setAntiAlias(boolean aa) {
        imagePaint.setAntiAlias(aa);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        imagePaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        imagePaint.setDither(dither);
        invalidateSelf();
    }

}
