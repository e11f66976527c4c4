/*
 * Builds a side panel from Screen's header and content strip plus the menu, and moves it in and
 * out by translating the whole view along x. open() and close() set the open flag, then
 * updateTranslation moves to 0 or to plus or minus barWidth and updateHandle applies the handle
 * visibility setting. The OnOpenCloseListener hears only real changes. Dragging the handle moves
 * the translation directly, and on release the bar opens or closes depending on how far it got.
 * When the parent's size becomes known, onDimensionsChanged shrinks barWidth to fit and resets the
 * translation.
 */
package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.UI.components.RoundedDrawable;
import com.peldelix.sdk.UI.content.Menu;
import com.peldelix.sdk.util.CompatibilityManager;

/**
 * The social bar: a full-height panel (header, pages and the menu over them) that slides in from
 * the left or right edge, with a coloured handle on its inner side. Closed, only the handle is on
 * screen, so nothing else is drawn into the Layer's hit mask.
 */
@SuppressLint("ViewConstructor")
public class SlidingScreen extends Screen {
    public interface OnOpenCloseListener {
        void onOpen();

        void onClose();
    }

    /**
     * setPosition's argument value that puts the bar on the right; any other value puts it on the
     * left.
     */
    private static final int POSITION_RIGHT = 3;
    /**
     * Values of handleVisibility, as in setHandleVisibility; 1, visible only while open, has no
     * constant.
     */
    private static final int HANDLE_GONE = 0;
    private static final int HANDLE_VISIBLE = 2;

    private FrameLayout panel;
    private FrameLayout handleColumn;
    private View handle;
    private View indicator;
    /**
     * Panel width in px. The closed bar is moved by exactly this much, so only the handle column
     * stays on screen.
     */
    private int barWidth;
    private int handleWidth;
    private boolean open = false;
    private boolean menuShown = false;
    /**
     * True when the bar sits on the right edge. It decides the order of panel and handle, the sign
     * of the closed translation and which handle corners are round.
     */
    private boolean right = false;
    private int handleVisibility = HANDLE_VISIBLE;
    private int handleColor = 0xff41a5ef;
    private OnOpenCloseListener onOpenCloseListener;
    /**
     * Raw screen x of the finger at ACTION_DOWN, and the translation at that moment; a drag adds
     * the finger's travel to that starting translation.
     */
    private float touchStartX;
    private float translationAtStart;
    private boolean dragging;

    public SlidingScreen(Context pContext, Menu pMenu) {
        // false keeps the header's close button invisible.
        super(pContext, pMenu, false);

        // Horizontal so the panel and the handle column sit side by side; setPosition decides
        // their order.
        setOrientation(LinearLayout.HORIZONTAL);
        barWidth = scaler.scale(320);
        handleWidth = scaler.scale(24);

        LinearLayout stack = new LinearLayout(pContext);
        stack.setOrientation(LinearLayout.VERTICAL);
        stack.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stack.setBackgroundColor(0xffeaedf1);
        stack.addView(getHeader());

        // The menu is added after the content strip in the same FrameLayout, so when visible it
        // covers the pages.
        FrameLayout pages = new FrameLayout(pContext);
        pages.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        getContent().setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pages.addView(getContent());

        pMenu.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pMenu.setVisibility(View.GONE);
        pages.addView(pMenu);
        // The menu is not pushed on the stack; setScreen links it so its title changes reach
        // onTitleChanged, which checks for the menu separately.
        pMenu.setScreen(this);
        stack.addView(pages);

        panel = new FrameLayout(pContext);
        panel.setLayoutParams(new LinearLayout.LayoutParams(barWidth, LayoutParams.MATCH_PARENT));
        panel.addView(stack);
        // Touches on the open bar stop here instead of reaching the game below.
        panel.setClickable(true);

        handleColumn = new FrameLayout(pContext);
        handleColumn.setLayoutParams(new LinearLayout.LayoutParams(handleWidth, LayoutParams.MATCH_PARENT));

        handle = new View(pContext);
        handle.setClickable(true);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (open) {
                    close();
                } else {
                    open();
                }
            }
        });
        // A tap returns false here, so the click listener above still fires; onHandleTouch
        // consumes events only once a drag has begun.
        handle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return onHandleTouch(view, event);
            }
        });
        handleColumn.addView(handle);

        indicator = new View(pContext);
        // An 8dp dot with an 8dp left margin sits centred in the 24dp handle column (8 + 8 + 8).
        // setHandleOffset keeps it 4dp below the handle's top.
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(scaler.scale(8), scaler.scale(8));
        indicatorParams.topMargin = scaler.scale(4);
        indicatorParams.leftMargin = scaler.scale(8);
        indicator.setLayoutParams(indicatorParams);
        CompatibilityManager.viewSetBackground(indicator, new RoundedDrawable(0xFFFA5A59, scaler.scale(4)));
        indicator.setVisibility(View.GONE);
        handleColumn.addView(indicator);

        // setPosition also applies the closed translation without animation, so the bar starts
        // shut.
        setPosition(Peldelix.POSITION_DEFAULT);
        setHandleOffset(48, true);
        setHandleColor(handleColor);
    }

    /**
     * Drags the bar with the finger; a tap falls through to the click listener.
     */
    private boolean onHandleTouch(View pView, MotionEvent pEvent) {
        switch (pEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw x is used because the handle moves with the view's translation, so a
                // view-relative x would shift under the finger.
                touchStartX = pEvent.getRawX();
                translationAtStart = getTranslationX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = pEvent.getRawX() - touchStartX;

                // Only movement past the system touch slop counts as a drag. Clearing the pressed
                // state then stops the handle from looking tapped.
                if (!dragging && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    pView.setPressed(false);
                }

                if (dragging) {
                    float translation = translationAtStart + dx;
                    // The translation is clamped between open (0) and closed (+barWidth on the
                    // right, -barWidth on the left). Example: a left bar with barWidth 640px
                    // starts closed at -640; a drag of 400px to the right gives -240.
                    setTranslationX(right ? Math.max(0, Math.min(barWidth, translation))
                                          : Math.min(0, Math.max(-barWidth, translation)));
                }
                return dragging;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Consuming the release of a drag stops it from also counting as a click. In the
                // example, |-240| is under 320, so the bar opens.
                if (dragging) {
                    dragging = false;

                    // Past half way it opens, otherwise it falls back closed.
                    if (Math.abs(getTranslationX()) < barWidth / 2) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * @param pPosition 1 default (left), 2 left, 3 right
     */
    public void setPosition(int pPosition) {
        right = pPosition == POSITION_RIGHT;

        // The params align the screen to its parent's left or right edge, so a RelativeLayout
        // parent is expected.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        setLayoutParams(params);

        // Children are re-added so the handle column is always on the inner side of the panel.
        removeAllViews();
        if (right) {
            addView(handleColumn);
            addView(panel);
        } else {
            addView(panel);
            addView(handleColumn);
        }

        // The handle's rounded corners depend on right, so they are redrawn. The translation is
        // reset at once to match the new side.
        setHandleColor(handleColor);
        updateTranslation(false);
    }

    /**
     * @param pVisibility 0 gone, 1 only while open, 2 always
     */
    public void setHandleVisibility(int pVisibility) {
        handleVisibility = pVisibility;
        updateHandle();
    }

    public void setHandleColor(int pColor) {
        handleColor = pColor;
        float radius = scaler.scale(6);
        // Only the outer corners are round: the left corners for a right bar, the right corners
        // for a left bar.
        CompatibilityManager.viewSetBackground(handle, new RoundedDrawable(pColor, radius,
                right ? RoundedDrawable.ROUND_TYPE.ROUNDED_LEFT : RoundedDrawable.ROUND_TYPE.ROUNDED_RIGHT));
    }

    /**
     * Distance of the handle from the top: dp when pScale is true, px otherwise.
     */
    public void setHandleOffset(float pOffset, boolean pScale) {
        // The handle is handleWidth by 64dp, and the indicator follows the handle's top margin
        // plus 4dp. Example: an offset of 48dp puts the handle at 48dp and the dot at 52dp.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(handleWidth, scaler.scale(64));
        params.topMargin = pScale ? scaler.scale(pOffset) : (int) pOffset;
        handle.setLayoutParams(params);
        ((FrameLayout.LayoutParams) indicator.getLayoutParams()).topMargin = params.topMargin + scaler.scale(4);
        indicator.requestLayout();
    }

    public void setIndicatorVisibility(boolean pVisible) {
        indicator.setVisibility(pVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnOpenCloseListener(OnOpenCloseListener pListener) {
        onOpenCloseListener = pListener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        // changed is true only on a real transition, so the listener is never told twice; the
        // translation and the handle are still reapplied.
        boolean changed = !open;
        open = true;
        updateTranslation(true);
        updateHandle();

        if (changed && onOpenCloseListener != null) {
            onOpenCloseListener.onOpen();
        }
    }

    /**
     * Replaces Screen.close: the bar slides shut and stays in place, and the listener is told only
     * if the bar was open.
     */
    @Override
    public void close() {
        boolean changed = open;
        open = false;
        updateTranslation(true);
        updateHandle();

        if (changed && onOpenCloseListener != null) {
            onOpenCloseListener.onClose();
        }
    }

    private void updateHandle() {
        // With 1 (only while open) the handle shows just when open; 0 always hides it and 2 always
        // shows it.
        boolean shown = handleVisibility == HANDLE_VISIBLE || (handleVisibility != HANDLE_GONE && open);
        handle.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void updateTranslation(boolean pAnimate) {
        // The closed targets push the panel fully off its edge, leaving the handle column in view.
        float target = open ? 0 : (right ? barWidth : -barWidth);
        // Cancelling first stops a running slide from finishing after a new target is set, as when
        // open and close follow each other quickly.
        animate().cancel();

        // Before the screen is attached, the translation is set directly instead of animated.
        if (pAnimate && isAttachedToWindow()) {
            animate().translationX(target).setDuration(ANIMATION_LENGTH);
        } else {
            setTranslationX(target);
        }
    }

    @Override
    protected void onDimensionsChanged(int pW, int pWidth, int pH, int pHeight) {
        // The bar gets at most 320dp and always leaves room for the handle. Example: a 300px
        // parent with a 48px handle gives 252px. That width, not the parent's, goes to Screen, so
        // the pages match the panel.
        barWidth = Math.min(scaler.scale(320), pWidth - handleWidth);
        panel.setLayoutParams(new LinearLayout.LayoutParams(barWidth, LayoutParams.MATCH_PARENT));
        super.onDimensionsChanged(pW, barWidth, pH, pHeight);
        // No animation here, so the closed position follows the new width at once.
        updateTranslation(false);
    }

    /**
     * Replacing or pushing a page hides the menu, so the new page is what shows.
     */
    @Override
    public void showContentView(ContentView pContentView) {
        super.showContentView(pContentView);
        hideMenu();
    }

    @Override
    public void addContentView(ContentView pContentView, boolean pAnimate) {
        super.addContentView(pContentView, pAnimate);
        hideMenu();
    }

    @Override
    public void animateMenuIn() {
        // A second press of the menu button toggles the menu off; hiding it has no animation.
        if (menuShown) {
            hideMenu();
            return;
        }
        menuShown = true;
        menu.setVisibility(View.VISIBLE);

        // The menu slides in from the bar's outer edge: from the left for a left bar, from the
        // right for a right bar.
        TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, right ? 1 : -1, TranslateAnimation.RELATIVE_TO_SELF, 0, 0, 0, 0, 0);
        slide.setDuration(ANIMATION_LENGTH);
        menu.startAnimation(slide);
        // updateHeader reads isMenuShown, so the header switches to the menu's title and hides the
        // back button.
        updateHeader();
    }

    private void hideMenu() {
        if (menuShown) {
            menuShown = false;
            menu.setVisibility(View.GONE);
            updateHeader();
        }
    }

    /**
     * Overrides Screen's always-false answer; Screen.updateHeader uses it to pick the title and
     * the back and menu buttons.
     */
    @Override
    public boolean isMenuShown() {
        return menuShown;
    }
}
