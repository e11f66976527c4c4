/*
 * Robolectric tests with native graphics that render the whole Layer into a bitmap and read single
 * pixels to check where the bar and its handle are drawn after each public setter. Touch events
 * are dispatched straight to the Layer. A pixel value of 0 means nothing was drawn there. The
 * hit-mask tests sleep past the mask's redraw delay before calling hitsLayer and read the mask's
 * private fields by reflection. The last test builds a PNG with a nine-patch chunk by hand to
 * check the SDK's drawable.
 */
package com.peldelix.sdk.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.peldelix.sdk.UI.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The social bar's jobs through Peldelix's API, checked on what the Layer draws (density 2: 1 dp = 2 px), and the
 * SDK's nine-patch drawable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-xhdpi")
public class SocialBarTest extends LayerTestBase {
    /**
     * The handle colour before setSocialBarHandleColor is called. Pixels are compared as whole
     * ARGB ints, alpha included.
     */
    private static final int BLUE = 0xff41a5ef;
    /** A point on the closed left bar's handle: 12 dp in, 48 dp + 32 dp down. */
    private static final int HX = 24, HY = 160;

    /**
     * Each call allocates a fresh bitmap the size of the Layer and draws it again, so the value
     * reflects the Layer's state at the time of the call.
     */
    private int pixel(int pX, int pY) {
        Layer layer = Layer.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap.getPixel(pX, pY);
    }

    /**
     * One pointer, with its down time and event time both set to now. recycle returns the event to
     * MotionEvent's pool after dispatch.
     */
    private void touch(int pAction, int pX, int pY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, pAction, pX, pY, 0);
        Layer.getInstance().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * pixel(0, 0) is called only for the draw it causes, which starts the mask's countdown.
     * Sleeping 600 ms clears the 400 ms delay with a margin, and idle lets posted main-thread work
     * run before the query.
     */
    private boolean hits(int pX, int pY) throws InterruptedException {
        pixel(0, 0);
        // The hit mask is redrawn 400 ms after a draw.
        Thread.sleep(600);
        idle(10);
        return peldelix.hitsLayer(pX, pY);
    }

    @Test
    public void addLayerToFrameLayoutAndRelativeLayout() {
        assertSame(container, Layer.getInstance().getParent());
        // The base setup places the Layer in container and the bar in the Layer.
        assertSame(Layer.getInstance(), bar().getParent());

        RelativeLayout relative = new RelativeLayout(activity);
        activity.setContentView(relative);
        // Adding the Layer to a new parent takes it out of container, which is left with no
        // children.
        peldelix.addLayerTo(relative);
        idle(300);
        assertSame(relative, Layer.getInstance().getParent());
        assertEquals(0, container.getChildCount());
        // The handle is drawn in its default place in the new parent.
        assertEquals(BLUE, pixel(HX, HY));
    }

    @Test
    public void openAndCloseByApiAndByHandle() {
        // 160 dp × 2 = 320 px across, at y = 400 px, lies inside the open bar and is empty while
        // the bar is closed.
        int middle = 160 * 2;
        assertEquals(0, pixel(middle, 400));

        peldelix.openSocialBar();
        idle(300);
        assertTrue(bar().isOpen());
        assertNotEquals(0, pixel(middle, 400));

        peldelix.closeSocialBar();
        idle(300);
        assertFalse(bar().isOpen());
        assertEquals(0, pixel(middle, 400));

        // A tap on the handle opens, a tap on the moved handle closes.
        touch(MotionEvent.ACTION_DOWN, HX, HY);
        touch(MotionEvent.ACTION_UP, HX, HY);
        idle(300);
        assertTrue(bar().isOpen());
        // When open, the handle sits at the bar's edge, so the tap point moves by the bar's width.
        int openX = bar().getWidth() - HX;
        touch(MotionEvent.ACTION_DOWN, openX, HY);
        touch(MotionEvent.ACTION_UP, openX, HY);
        idle(300);
        assertFalse(bar().isOpen());

        // Dragging the handle past half way opens it.
        touch(MotionEvent.ACTION_DOWN, HX, HY);
        // The bar is 320 dp = 640 px wide, as setSocialBarHandleVisibility's openX shows. Ending
        // at 24 + 500 = 524 px passes its middle at 320 px.
        touch(MotionEvent.ACTION_MOVE, HX + 200, HY);
        touch(MotionEvent.ACTION_MOVE, HX + 500, HY);
        touch(MotionEvent.ACTION_UP, HX + 500, HY);
        idle(300);
        assertTrue(bar().isOpen());
        assertNotEquals(0, pixel(middle, 400));
    }

    @Test
    public void setSocialBarEnabled() {
        final List<Integer> states = new ArrayList<Integer>();
        // Only the new state is recorded, to check the order of states.
        peldelix.setOnLayerStateChangedListener((pOld, pNew) -> states.add(pNew));
        peldelix.openSocialBar();
        idle(300);

        // Disabled while open: the layer goes back to idle, and the bar's API does nothing.
        peldelix.setSocialBarEnabled(false);
        idle(300);
        assertNull(bar());
        assertEquals(0, pixel(HX, HY));
        // 3 is the state after opening and 1 the state after closing, as the listener test shows.
        // Disabling an open bar reports the change to 1.
        assertEquals("[3, 1]", states.toString());
        // While disabled, these calls must neither throw nor bring the bar back.
        peldelix.openSocialBar();
        peldelix.showLeaderboards();
        idle(300);
        // A colour set while disabled is kept and applied once the bar is enabled again.
        peldelix.setSocialBarHandleColor(0xffff0000);

        peldelix.setSocialBarEnabled(true);
        idle(300);
        assertEquals(0xffff0000, pixel(HX, HY));
    }

    @Test
    public void setSocialBarPosition() {
        int width = Layer.getInstance().getWidth();
        // With the right position the handle mirrors to width − 24 px, and the left spot is left
        // empty.
        peldelix.setSocialBarPosition(com.peldelix.sdk.Peldelix.POSITION_RIGHT);
        idle(300);
        assertEquals(0, pixel(HX, HY));
        assertEquals(BLUE, pixel(width - HX, HY));

        peldelix.openSocialBar();
        idle(300);
        // The open bar now covers 320 px in from the right edge and nothing on the left.
        assertNotEquals(0, pixel(width - 160 * 2, 400));
        assertEquals(0, pixel(160 * 2, 400));
    }

    @Test
    public void setSocialBarHandleVisibility() {
        // 640 px of open bar plus the 24 px handle inset gives 664 px.
        int openX = 320 * 2 + HX;
        peldelix.setSocialBarHandleVisibility(com.peldelix.sdk.Peldelix.HANDLE_GONE);
        idle(300);
        assertEquals(0, pixel(HX, HY));

        peldelix.setSocialBarHandleVisibility(com.peldelix.sdk.Peldelix.HANDLE_VISIBLE_WHEN_OPEN);
        idle(300);
        // HANDLE_VISIBLE_WHEN_OPEN hides the handle while the bar is closed and shows it once the
        // bar opens.
        assertEquals(0, pixel(HX, HY));
        peldelix.openSocialBar();
        idle(300);
        assertEquals(BLUE, pixel(openX, HY));

        peldelix.setSocialBarHandleVisibility(com.peldelix.sdk.Peldelix.HANDLE_GONE);
        idle(300);
        assertEquals(0, pixel(openX, HY));
    }

    @Test
    public void setSocialBarHandleColor() {
        peldelix.setSocialBarHandleColor(0xffff0000);
        idle(300);
        assertEquals(0xffff0000, pixel(HX, HY));
    }

    @Test
    public void setSocialBarHandleOffsetInDpAndInPixels() {
        // The float overload is read as dp: 100 dp = 200 px. So y = 195 lies above the handle's
        // top and y = 205 inside it.
        peldelix.setSocialBarHandleOffset(100.0f);
        idle(300);
        assertEquals(0, pixel(HX, 195));
        assertEquals(BLUE, pixel(HX, 205));

        // The int overload is read as pixels: 100 px, so the test points move to 95 and 105.
        peldelix.setSocialBarHandleOffset(100);
        idle(300);
        assertEquals(0, pixel(HX, 95));
        assertEquals(BLUE, pixel(HX, 105));
    }

    @Test
    public void setOnLayerStateChangedListenerSeesTheStates() {
        final List<String> states = new ArrayList<String>();
        peldelix.setOnLayerStateChangedListener((pOld, pNew) -> states.add(pOld + ">" + pNew));

        peldelix.openSocialBar();
        idle(300);
        // Opening an already open bar reports no change, so only two transitions are recorded.
        peldelix.openSocialBar();
        idle(300);
        peldelix.closeSocialBar();
        idle(300);
        assertEquals("[1>3, 3>1]", states.toString());
    }

    @Test
    public void hitsLayerOnlyWhereTheLayerDraws() throws InterruptedException {
        assertTrue(hits(HX, HY));
        assertFalse(hits(160 * 2, 400));

        peldelix.openSocialBar();
        idle(300);
        assertTrue(hits(160 * 2, 400));
        // At 1200 px, beyond the 640 px open bar, nothing is drawn, so the hit test is false
        // there.
        assertFalse(hits(600 * 2, 400));
    }

    @Test
    public void hitsLayerAfterAChangeWhileTheMaskWaits() throws InterruptedException {
        // A draw, a hit test within its 400 ms, then a change and a draw within the same 400 ms.
        Object mask = ReflectionHelpers.getField(Layer.getInstance(), "hitMask");
        pixel(0, 0);
        // Once "scheduled" is true, the draw has started the 400 ms countdown and the mask has not
        // yet been rebuilt.
        while (!ReflectionHelpers.<Boolean>getField(mask, "scheduled")) {
            Thread.sleep(5);
        }
        // A query during the wait answers from the current mask, where the handle is present.
        assertTrue(peldelix.hitsLayer(HX, HY));
        peldelix.setSocialBarHandleVisibility(com.peldelix.sdk.Peldelix.HANDLE_GONE);
        // The change comes while a rebuild is already scheduled. The fresh draw inside hits must
        // still lead to a mask without the handle.
        assertFalse(hits(HX, HY));
    }

    @Test
    public void aDiscardedLayerEndsItsHitMaskThread() throws InterruptedException {
        Thread thread = ReflectionHelpers.getField(ReflectionHelpers.getField(Layer.getInstance(), "hitMask"), "thread");
        // Adding the Layer to a new container from another activity discards the Layer captured
        // above, whose mask thread must then stop.
        peldelix.addLayerTo(new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()));
        // join returns after at most 5 s; if the thread is still alive at that point, the
        // assertion fails.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void ninePatchFromStringDrawsAtItsBounds() {
        // A 3 × 3 image in half-transparent red, so the alpha value of 0x80 can be checked after
        // drawing.
        Bitmap red = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        red.eraseColor(0x80ff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] plain = png.toByteArray();
        // An npTc chunk after IHDR: 1 x-div and 1 y-div pair, 9 colours, offsets in the host's order.
        ByteBuffer chunk = ByteBuffer.allocate(8 + 32 + 16 + 36 + 4);
        // The length field counts only the data: 32 + 16 + 36 = 84 bytes.
        chunk.putInt(32 + 16 + 36).put("npTc".getBytes()).put(new byte[] {0, 2, 2, 9});
        // The header so far is 4 bytes of counts plus these two ints, 12 bytes. With four zero
        // ints and one more int after it, the header ends at 32, where the x-divs begin; the
        // y-divs follow at 40 and the colours at 48.
        chunk.order(ByteOrder.nativeOrder()).putInt(32).putInt(40).order(ByteOrder.BIG_ENDIAN);
        chunk.putInt(0).putInt(0).putInt(0).putInt(0).order(ByteOrder.nativeOrder()).putInt(48).order(ByteOrder.BIG_ENDIAN);
        chunk.putInt(1).putInt(2).putInt(1).putInt(2);
        for (int i = 0; i < 9; i++) {
            chunk.putInt(1);
        }
        CRC32 crc = new CRC32();
        // Following the PNG format, the CRC covers the type and data but not the 4-byte length,
        // hence the offset of 4.
        crc.update(chunk.array(), 4, chunk.position() - 4);
        chunk.putInt((int) crc.getValue());
        ByteBuffer file = ByteBuffer.allocate(plain.length + chunk.capacity());
        // 33 bytes are the 8-byte PNG signature plus the 25-byte IHDR chunk, so the new chunk is
        // inserted directly after IHDR.
        file.put(plain, 0, 33).put(chunk.array()).put(plain, 33, plain.length - 33);

        // Flag 0 is Base64.DEFAULT.
        NinePatchDrawable drawable = NinePatchDrawable.createFromString(activity.getResources(), Base64.encodeToString(file.array(), 0));
        drawable.setBounds(10, 10, 30, 30);
        Bitmap target = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(target));
        assertEquals(new Rect(10, 10, 30, 30), drawable.getBounds());
        // Pixel (5, 5) lies outside the 10–30 bounds and stays transparent.
        assertEquals(0, target.getPixel(5, 5));
        int once = target.getPixel(20, 20);
        // The half-transparent alpha of the source survives being drawn at 20 × 20 px.
        assertEquals(0x80, once >>> 24);

        // A second draw of the half-transparent image looks the same as the first.
        target.eraseColor(0);
        drawable.draw(new Canvas(target));
        // Drawing again onto a cleared target must give the same pixel, so state kept by the
        // drawable between draws must not change the result.
        assertEquals(once, target.getPixel(20, 20));
    }
}
