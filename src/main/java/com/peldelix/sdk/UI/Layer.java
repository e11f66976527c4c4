/*
 * A single full-screen overlay that hosts the social bar, notifications, floating screens and
 * interstitials. It counts each kind as they are added and removed. updateState turns those counts
 * into one layer state, shows or fades a dimming backdrop for floating screens, and tells state
 * listeners once the given animation time has passed. While such a change is pending, the add and
 * remove methods retry every 100 ms instead of acting. Static social bar settings are kept across
 * layer instances and pushed to the live bar when one exists, and a HitMask is rescheduled after
 * every draw and answers hitTest.
 */
package com.peldelix.sdk.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.HitMask;
import com.peldelix.sdk.UI.content.Discussions;
import com.peldelix.sdk.UI.content.InterstitialAd;
import com.peldelix.sdk.UI.content.Menu;
import com.peldelix.sdk.UI.notification.Notification;
import com.peldelix.sdk.events.Bus;
import com.peldelix.sdk.events.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout containing {@link Notification notifications}, {@link FloatingScreen floating screens},
 * {@link SlidingScreen sliding screens} and interstitials.
 */
public class Layer extends RelativeLayout {
    public static final String EVENT_SOCIAL_BAR_OPEN = "social_bar_open";
    public static final String EVENT_SOCIAL_BAR_CLOSE = "social_bar_close";
    public SlidingScreen socialBar;
    private static Layer singleton;
    /**
     * Static, so listeners outlive any one layer instance and stay registered until removed.
     */
    private static List<OnNetworkChangeListener> onNetworkChangeListeners = new ArrayList<>();
    private static List<Peldelix.OnLayerStateChangedListener> onLayerStateChangedListeners = new ArrayList<>();

    /* Social bar handle visibility: hidden. */
    public static final int HANDLE_GONE = 0;
    /* Social bar handle visibility: always shown. */
    public static final int HANDLE_VISIBLE = 2;
    /* Social bar handle visibility: shown when the bar is open. */
    public static final int HANDLE_VISIBLE_WHEN_OPEN = 1;

    /**
     * Defaults kept statically; updateSocialbarEnabled applies them to each newly enabled bar.
     */
    private static boolean socialBarEnabled = true;
    private static int socialBarPosition = Peldelix.POSITION_DEFAULT;
    private static int socialBarHandleVisible = HANDLE_VISIBLE;
    private static int socialBarColor = 0xff41a5ef;
    private static float socialBarHandleOffset = 48.0f;
    /**
     * True when the offset came from the float overload and false when it came from the int one;
     * passed along as the second argument of setHandleOffset.
     */
    private static boolean scaleSocialBarHandleOffset = true;
    private int state = Peldelix.LAYER_STATE_MINIMAL;
    private int notifications = 0;
    private int openSlidingScreens = 0;
    private int floatingScreens = 0;
    private int interstitials = 0;
    /**
     * True from a state change until its delayed runnable runs; add and remove calls defer while
     * it is set.
     */
    private boolean updatingState = false;
    private View background;
    private Animation fadeIn;
    private Animation fadeOut;
    private HitMask hitMask = new HitMask(this);

    /**
     * Receives the status passed to notifyOnNetworkChangeListeners.
     */
    public interface OnNetworkChangeListener {
        void onNetworkChange(boolean status);
    }

    /**
     * Detaches the existing layer from its parent so the caller can attach it again. A different
     * Context object, compared by identity, releases the old hit mask and builds a new layer,
     * which starts with fresh counters and its own social bar.
     */
    public static Layer getDetachedInstance(Context context) {
        if (singleton != null) {
            ((ViewGroup) singleton.getParent()).removeView(singleton);
            if (singleton.getContext() != context) {
                singleton.hitMask.release();
                singleton = null;
            }
        }

        if (singleton == null) {
            singleton = new Layer(context);
        }

        return singleton;
    }

    /**
     * Null until getDetachedInstance has run once.
     */
    public static Layer getInstance() {
        return singleton;
    }

    public static void addOnLayerStateChangedListener(Peldelix.OnLayerStateChangedListener listener) {
        onLayerStateChangedListeners.add(listener);
    }

    public static void removeOnLayerStateChangedListener(Peldelix.OnLayerStateChangedListener listener) {
        onLayerStateChangedListeners.remove(listener);
    }

    /**
     * Null entries are skipped.
     */
    public static void notifyOnNetworkChangeListeners(boolean status) {
        for (OnNetworkChangeListener listener : onNetworkChangeListeners) {
            if (listener != null) {
                listener.onNetworkChange(status);
            }
        }
    }

    public static void addOnNetworkChangeListener(OnNetworkChangeListener listener) {
        onNetworkChangeListeners.add(listener);
    }

    public static void removeOnNetworkChangeListener(OnNetworkChangeListener listener) {
        onNetworkChangeListeners.remove(listener);
    }

    /**
     * With no layer yet, the value only takes effect when the next layer is built.
     */
    public static void setSocialbarEnabled(boolean enabled) {
        socialBarEnabled = enabled;

        if (singleton != null) {
            singleton.updateSocialbarEnabled();
        }
    }

    public static void setSocialbarPosition(int position) {
        socialBarPosition = position;

        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.setPosition(position);
        }
    }

    public static void setSocialbarHandleVisibility(int visibility) {
        socialBarHandleVisible = visibility;

        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.setHandleVisibility(visibility);
        }
    }

    public static void setSocialBarHandleColor(int color) {
        socialBarColor = color;

        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.setHandleColor(color);
        }
    }

    /**
     * Example: setSocialbarHandleOffset(48f) picks this overload and marks the offset for scaling,
     * while setSocialbarHandleOffset(48) picks the int one and uses it unscaled.
     */
    public static void setSocialbarHandleOffset(float offset) {
        socialBarHandleOffset = offset;
        scaleSocialBarHandleOffset = true;

        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.setHandleOffset(offset, true);
        }
    }

    public static void setSocialbarHandleOffset(int offset) {
        socialBarHandleOffset = offset;
        scaleSocialBarHandleOffset = false;

        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.setHandleOffset(offset, false);
        }
    }

    /**
     * Does nothing when no layer exists or the bar is disabled.
     */
    public static void openSocialBar() {
        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.open();
        }
    }

    public static void closeSocialBar() {
        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.close();
        }
    }

    public static void setIndicatorVisibility(boolean visibility) {
        if (singleton != null && singleton.socialBar != null) {
            singleton.socialBar.setIndicatorVisibility(visibility);
        }
    }

    /**
     * Enforces the use of the getDetachedInstance() method.
     */
    private Layer(Context context) {
        super(context);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A ViewGroup skips draw() by default; turning this off makes the override below run,
        // which keeps the hit mask updated.
        setWillNotDraw(false);

        updateSocialbarEnabled();

        // Swallows every touch, so while it is visible nothing underneath responds.
        background = new View(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return true;
            }
        };

        background.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        background.setBackgroundColor(0x80000000);
        background.setVisibility(View.GONE);
        addView(background);

        // updateState overwrites the length of fadeOut with each removal's animation length.
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(128);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(128);
    }

    /**
     * Each frame reschedules the hit mask so hit tests follow what was last drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        hitMask.scheduleUpdate();
    }

    public boolean hitTest(int x, int y) {
        return hitMask.hitTest(x, y);
    }

    /**
     * Returns the top of the social bar's stack. It is null when the bar is disabled or holds no
     * views, because both the null dereference and the -1 index throw and are caught.
     */
    public ContentView getCurrentContentView() {
        ContentView contentView = null;

        try {
            contentView = socialBar.contentViews.get(socialBar.contentViews.size() - 1);
        } catch (Exception e) {

        }

        return contentView;
    }

    /**
     * Enabling builds the bar once with a Menu and a Discussions view, or detaches the existing
     * one, then reapplies every stored setting and adds it at index 0. Disabling closes and
     * detaches the bar and drops the reference, so the next enable builds a fresh one.
     */
    public void updateSocialbarEnabled() {
            if (socialBarEnabled) {
                if (socialBar == null) {
                    socialBar = new SlidingScreen(getContext(), new Menu(getContext()));
                    socialBar.addContentView(new Discussions(getContext()), false);
                } else if (socialBar.getParent() != null) {
                    ((ViewGroup) socialBar.getParent()).removeView(socialBar);
                }

                socialBar.setPosition(socialBarPosition);
                socialBar.setHandleVisibility(socialBarHandleVisible);
                socialBar.setHandleOffset(socialBarHandleOffset, scaleSocialBarHandleOffset);
                socialBar.setHandleColor(socialBarColor);

                addSlidingScreen(socialBar);
            } else {
                if (socialBar != null) {
                    // Closing first lets the layer state leave 3.
                    socialBar.close();

                    if (socialBar.getParent() != null) {
                        ((ViewGroup) socialBar.getParent()).removeView(socialBar);
                    }
                }

                socialBar = null;
            }
    }

    /**
     * If a state change is pending, the call repeats every 100 ms until updatingState clears.
     * Otherwise the view goes on top, the count rises and updateState runs with no delay. The
     * other add and remove methods follow the same pattern.
     */
    public void addNotification(final Notification notification) {
        if (updatingState) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    addNotification(notification);
                }
            }, 100);
        } else {
            addView(notification);
            notifications++;
            updateState(0);
        }
    }

    public void removeNotification(final Notification notification) {
        if (updatingState) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeNotification(notification);
                }
            }, 100);
        } else {
            removeView(notification);
            notifications--;
            updateState(0);
        }
    }

    public void addFloatingScreen(final FloatingScreen floatingScreen) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the floating screen appears.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        if (updatingState) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFloatingScreen(floatingScreen);
                }
            }, 100);
        } else {
            addView(floatingScreen);
            floatingScreens++;
            updateState(0);
        }
    }

    /**
     * The count and state change at once, but the view stays until endAnimationLength ms pass so
     * its exit animation can play. Example: with 256, the view is removed, the backdrop fade
     * finishes and listeners are notified, all after 256 ms.
     */
    public void removeFloatingScreen(final FloatingScreen floatingScreen, final int endAnimationLength) {
        if (updatingState) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFloatingScreen(floatingScreen, endAnimationLength);
                }
            }, 100);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(floatingScreen);
                }
            }, endAnimationLength);
            floatingScreens--;
            updateState(endAnimationLength);
        }
    }

    /**
     * The open and close callbacks do not defer like the other methods. The count changes anyway,
     * updateState is skipped while a change is pending, and that pending runnable picks up the new
     * count when it recomputes.
     */
    public void addSlidingScreen(SlidingScreen slidingScreen) {
        slidingScreen.setOnOpenCloseListener(new SlidingScreen.OnOpenCloseListener() {
            @Override
            public void onOpen() {
                openSlidingScreens++;

                if (!updatingState) {
                    updateState(0);
                }

                Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_OPEN);
            }

            @Override
            public void onClose() {
                openSlidingScreens--;

                if (!updatingState) {
                    updateState(0);
                }

                Bus.getInstance().fireEvent(Event.Type.SOCIAL_BAR_CLOSE);
            }
        });

        // Index 0 keeps it beneath the backdrop and the notifications when re-enabled.
        addView(slidingScreen, 0);
    }

    public void addInterstitial(final InterstitialAd interstitial) {
        if (updatingState) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    addInterstitial(interstitial);
                }
            }, 100);
        } else {
            addView(interstitial);
            interstitials++;
            updateState(0);
        }
    }

    public void removeInterstitial(final InterstitialAd interstitial, final int endAnimationLength) {
        if (updatingState) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeInterstitial(interstitial, endAnimationLength);
                }
            }, 100);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeView(interstitial);
                }
            }, endAnimationLength);
            interstitials--;
            updateState(endAnimationLength);
        }
    }

    /**
     * Later checks override earlier ones, so the priority is interstitials, floating screens, open
     * sliding screens, notifications, then minimal. Example: one notification and one floating
     * screen give LAYER_STATE_FLOATING_WINDOW. An unchanged state does nothing and calls no
     * listeners.
     */
    private void updateState(final int endAnimationLength) {
        int oldState = state;
        state = Peldelix.LAYER_STATE_MINIMAL;

        if (notifications > 0) {
            state = Peldelix.LAYER_STATE_NOTIFICATION;
        }

        if (openSlidingScreens > 0) {
            state = Peldelix.LAYER_STATE_SLIDING_WINDOW;
        }

        if (floatingScreens > 0) {
            state = Peldelix.LAYER_STATE_FLOATING_WINDOW;
        }

        if (interstitials > 0) {
            state = Peldelix.LAYER_STATE_INTERSTITIALS;
        }

        if (state != oldState) {
            updatingState = true;

            // The backdrop fades in on entering the floating state and fades out on leaving it;
            // other transitions leave it alone.
            if (state == Peldelix.LAYER_STATE_FLOATING_WINDOW) {
                background.clearAnimation();
                background.setVisibility(View.VISIBLE);
                background.startAnimation(fadeIn);
            } else if (oldState == Peldelix.LAYER_STATE_FLOATING_WINDOW) {
                // The fade matches the removed screen's exit; with 0 it ends at once.
                fadeOut.setDuration(endAnimationLength);
                background.clearAnimation();
                background.startAnimation(fadeOut);
            }

            // After the animation time the state is recomputed from the counters, which may have
            // changed meanwhile. Listeners get the state captured before the change and the
            // current one, and these can be equal if the counts returned to where they were.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatingState = false;

                    state = Peldelix.LAYER_STATE_MINIMAL;

                    if (notifications > 0) {
                        state = Peldelix.LAYER_STATE_NOTIFICATION;
                    }

                    if (openSlidingScreens > 0) {
                        state = Peldelix.LAYER_STATE_SLIDING_WINDOW;
                    }

                    if (floatingScreens > 0) {
                        state = Peldelix.LAYER_STATE_FLOATING_WINDOW;
                    }

                    if (interstitials > 0) {
                        state = Peldelix.LAYER_STATE_INTERSTITIALS;
                    }

                    for (Peldelix.OnLayerStateChangedListener listener : onLayerStateChangedListeners) {
                        if (listener != null) {
                            listener.onLayerStateChanged(oldState, state);
                        }
                    }

                    // Sets the final backdrop visibility; it becomes GONE after a fade-out, so it
                    // stops swallowing touches.
                    background.setVisibility(state == Peldelix.LAYER_STATE_FLOATING_WINDOW ? VISIBLE : GONE);
                }
            }, endAnimationLength);
        }
    }
}
