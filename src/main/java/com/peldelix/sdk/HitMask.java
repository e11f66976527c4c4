/*
 * Keeps an off-screen copy of a view's pixels so touch points can be tested against what is
 * actually drawn: a point hits only where the copied pixel's alpha is above zero. scheduleUpdate()
 * interrupts a low-priority background thread, which waits 400 ms and then posts update() to the
 * view's thread; hitTest() redraws at once if an update is still pending. The volatile flags are
 * shared between that thread and callers.
 */
package com.peldelix.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Allows the Layer to be largely transparent, but still do hit testing exactly like the actual UI elements being drawn.
 */
public class HitMask {

    private View view;
    /**
     * True from the first request until update() has redrawn; while true, further interrupts only
     * restart the delay.
     */
    private volatile boolean scheduled;
    private volatile boolean released;
    private Runnable update = new Runnable() {

        @Override
        public void run() {
            update();
        }
    };
    private Thread thread;
    private Bitmap bitmap;
    private Canvas canvas;
    private int width;
    private int height;
    private int[] pixels;

    public HitMask(final View view) {
        this.view = view;

        // Waits for interrupts from scheduleUpdate() and delays them by 400 ms before posting an update,
        // until release().
        thread = new Thread() {

            @Override
            public void run() {
                while (!released) {
                    try {
                        synchronized (thread) {
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // Each interrupt ends the wait; a request during the 400 ms sleep lands in
                        // the inner catch and restarts the full delay, so a burst of changes gives
                        // one redraw 400 ms after the last.
                        if (!scheduled) {
                            scheduled = true;

                            while (true) {
                                try {
                                    synchronized (thread) {
                                        sleep(400);
                                    }
                                    break;
                                } catch (InterruptedException e1) {
                                    // A change during the delay (hitTest may have updated since): start it again.
                                    scheduled = true;
                                }
                            }

                            // hitTest() may already have redrawn and cleared the flag, in which
                            // case nothing is posted.
                            if (scheduled) {
                                view.post(update);
                            }
                        }
                    }
                }
            }
        };
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public synchronized void scheduleUpdate() {
        thread.interrupt();
    }

    /** Ends the thread once the view is discarded. */
    public void release() {
        released = true;
        thread.interrupt();
    }

    private synchronized void update() {
        // Buffers are reallocated only on a size change, otherwise the old bitmap is cleared to
        // transparent first; a zero width or height drops them and hitTest() then returns false.
        if ((view.getWidth() != width) || (view.getHeight() != height)) {
            width = view.getWidth();
            height = view.getHeight();

            if ((width > 0) && (height > 0)) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                pixels = new int[width * height];
            } else {
                bitmap = null;
                canvas = null;
                pixels = null;
            }
        } else if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        if ((width > 0) && (height > 0)) {
            view.draw(canvas);
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        scheduled = false;
    }

    public synchronized boolean hitTest(int x, int y) {
        if (scheduled) {
            update();
        }

        if ((y >= 0) && (y < height) && (x >= 0) && (x < width)) {
            // Pixels are row-major: with width 100, point (5, 2) reads index 205; the shift leaves
            // the alpha byte, 0 to 255.
            if ((pixels[(y * width) + x] & 0xFF000000) >>> 24 > 0) {
                return true;
            }
        }

        return false;
    }
}
