package com.peldelix.sdk.UI.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;

/**
 * NinePatchDrawable that provides support for images encoded as String
 */
public class NinePatchDrawable extends android.graphics.drawable.NinePatchDrawable {
	
	/**
	 * The decode options and the 16 KB scratch buffer are static and reused on every decode. That
	 * sharing is why createFromString is synchronized.
	 */
	private static BitmapFactory.Options options;
	private static byte[] tempStorage;
	private int currentWidth, currentHeight;
	private Bitmap bitmap;
	private Canvas canvas;
	private Rect bounds;
	
	static {
		tempStorage = new byte[16*1024];
	}
	
	public static synchronized NinePatchDrawable createFromString(Resources res, String string) {
		if (options == null) {
			options = new BitmapFactory.Options();
			options.inTempStorage = tempStorage;
		}
		
		byte[] array = Base64.decode(string, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length, options);
		
		// TODO: fix hardcoded density
		bitmap.setDensity(480);
		
		byte[] chunk = bitmap.getNinePatchChunk();
		
		return new NinePatchDrawable(res, bitmap, chunk);
	}
	
	private NinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk) {
		// An empty Rect is passed as the padding.
		super(res, bitmap, chunk, new Rect(), null);
	}
	
	/**
	 * The nine-patch is painted into an offscreen ARGB_8888 bitmap and then copied onto the target
	 * canvas. The bitmap is reallocated only when the width or height changes; at 200x50 it takes
	 * 40,000 bytes.
	 */
	@Override
	public void draw(Canvas canvas) {
		// A copy: getBounds() is the drawable's own Rect, which setBounds(bounds) below overwrites.
		Rect origBounds = copyBounds();
		int width = origBounds.right-origBounds.left;
		int height = origBounds.bottom-origBounds.top;
		
		// Empty bounds have nothing to draw and no offscreen bitmap to draw into.
		if (width <= 0 || height <= 0) {
			return;
		}
		
		if (width != currentWidth || height != currentHeight) {
			currentWidth = width;
			currentHeight = height;
			
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			this.canvas = new Canvas(bitmap);
			bounds = new Rect(0, 0, width, height);
		}

		// The bounds are moved to the origin so the nine-patch fills the offscreen bitmap exactly,
		// then restored before the copy.
		setBounds(bounds);
		// Cleared first, or translucent pixels would build up over the earlier draws.
		bitmap.eraseColor(0);
		super.draw(this.canvas);
		
		// reset bounds
		setBounds(origBounds);
		
		// draw the bitmap to the outer canvas
		canvas.drawBitmap(bitmap, bounds, origBounds, getPaint());
	}
	
}
