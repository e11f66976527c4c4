package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A window holding a stack of {@link ContentView content views}: a header (title, back, close and
 * menu buttons) above a content strip. Only the top view of the stack is shown. The constructor
 * builds the header and the strip but does not add them; subclasses place them.
 */
@SuppressLint("ViewConstructor")
public class Screen extends LinearLayout implements ContentView.OnTitleChangedListener {
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Length in ms of the push and close animations.
     */
    protected static final int ANIMATION_LENGTH = 256;

    protected Utilities.Scaler scaler;
    /**
     * Space in dp kept free around a floating screen.
     */
    protected float margin = 16;
    /**
     * Size in px; 0 until the parent's size is known.
     */
    protected int width;
    protected int height;
    /**
     * Size caps in px of a floating screen.
     */
    protected float maximumWidth;
    protected float maximumHeight;
    /**
     * The stack, top view last.
     */
    protected List<ContentView> contentViews = new ArrayList<ContentView>();
    protected ContentView menu;
    private boolean closeButtonShown;
    private boolean closing = false;
    private OnCloseListener onCloseListener;
    private LinearLayout header;
    private LinearLayout content;
    private TextView title;
    private TextView back;
    private TextView close;
    protected TextView menuButton;
    private int parentWidth;
    private int parentHeight;
    private View.OnLayoutChangeListener parentLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            post(new Runnable() {
                @Override
                public void run() {
                    checkDimensions();
                }
            });
        }
    };

    /**
     * @param pMenu     the menu shown by the header's menu button, or null for none
     * @param pShowClose true shows a close button in the header
     */
    public Screen(Context pContext, ContentView pMenu, boolean pShowClose) {
        super(pContext);

        scaler = new Utilities.Scaler(pContext);
        maximumWidth = scaler.scale(480);
        maximumHeight = scaler.scale(640);
        menu = pMenu;
        closeButtonShown = pShowClose;

        header = new LinearLayout(pContext);
        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scaler.scale(48)));
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(0xFFFFFFFF);

        back = createHeaderButton("\u2039", 0xFF41A5EF);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                removeContentView();
            }
        });
        header.addView(back);

        menuButton = createHeaderButton("\u2261", 0xFF41A5EF);
        menuButton.setVisibility(pMenu == null ? View.GONE : View.VISIBLE);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                animateMenuIn();
            }
        });
        header.addView(menuButton);

        title = new TextView(pContext);
        title.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF323945);
        title.setTextSize(18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(title);

        close = createHeaderButton("\u2715", 0xFF9EA6B2);
        // Keeps the title centred when there is no close button.
        close.setVisibility(pShowClose ? View.VISIBLE : View.INVISIBLE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        header.addView(close);

        content = new LinearLayout(pContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        updateHeader();
    }

    private TextView createHeaderButton(String pText, int pColor) {
        TextView button = new TextView(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(scaler.scale(48), LayoutParams.MATCH_PARENT));
        button.setGravity(Gravity.CENTER);
        button.setText(pText);
        button.setTextColor(pColor);
        button.setTextSize(24);
        return button;
    }

    /**
     * The title bar; not attached by Screen.
     */
    protected View getHeader() {
        return header;
    }

    /**
     * The horizontal strip holding the content views; not attached by Screen.
     */
    protected View getContent() {
        return content;
    }

    /**
     * Called when the parent's size becomes known or changes; pWidth and pHeight are the parent's
     * new size, pW and pH the previous one.
     */
    protected void onDimensionsChanged(int pW, int pWidth, int pH, int pHeight) {
        width = pWidth;
        height = pHeight;

        for (ContentView contentView : contentViews) {
            contentView.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        }

        updatePosition();
    }

    private void checkDimensions() {
        View parent = (View) getParent();

        if (parent != null && parent.getWidth() > 0 && parent.getHeight() > 0
                && (parent.getWidth() != parentWidth || parent.getHeight() != parentHeight)) {
            int oldWidth = parentWidth;
            int oldHeight = parentHeight;
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
            onDimensionsChanged(oldWidth, parentWidth, oldHeight, parentHeight);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ((View) getParent()).addOnLayoutChangeListener(parentLayoutListener);
        checkDimensions();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getParent() != null) {
            ((View) getParent()).removeOnLayoutChangeListener(parentLayoutListener);
        }
        // A re-attached screen measures its new parent again.
        parentWidth = 0;
        parentHeight = 0;
    }

    /**
     * Shows only the top view of the stack.
     */
    protected void updatePosition() {
        for (int i = 0, size = contentViews.size(); i < size; i++) {
            contentViews.get(i).setVisibility(i == size - 1 ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateHeader() {
        boolean menuShown = isMenuShown();
        ContentView top = contentViews.isEmpty() ? null : contentViews.get(contentViews.size() - 1);

        if (menuShown) {
            title.setText(menu.getTitle());
        } else {
            title.setText(top == null ? "" : top.getTitle());
        }
        back.setVisibility(!menuShown && contentViews.size() > 1 ? View.VISIBLE : View.GONE);

        // The menu button stands where the back button would.
        if (menu != null) {
            menuButton.setVisibility(menuShown || contentViews.size() <= 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True while the menu covers the pages.
     */
    public boolean isMenuShown() {
        return false;
    }

    public void addContentView(ContentView pContentView) {
        addContentView(pContentView, true);
    }

    /**
     * Pushes a view and shows it. Works before the screen is attached.
     */
    public void addContentView(ContentView pContentView, boolean pAnimate) {
        contentViews.add(pContentView);
        pContentView.setScreen(this);
        pContentView.setLayoutParams(new LinearLayout.LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(pContentView);

        updatePosition();
        updateHeader();

        if (pAnimate && contentViews.size() > 1) {
            TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0, 0, 0, 0, 0);
            slide.setDuration(ANIMATION_LENGTH);
            pContentView.startAnimation(slide);
        }
    }

    /**
     * Pops the top view and shows the one below. Popping the last view closes a floating screen;
     * the bar keeps its last page.
     */
    public void removeContentView() {
        if (contentViews.size() <= 1) {
            if (this instanceof FloatingScreen) {
                close();
            }
            return;
        }

        ContentView top = contentViews.remove(contentViews.size() - 1);
        content.removeView(top);

        updatePosition();
        updateHeader();
    }

    /**
     * Replaces the whole stack with the given view.
     */
    public void showContentView(ContentView pContentView) {
        content.removeAllViews();
        contentViews.clear();
        addContentView(pContentView, false);
    }

    /**
     * Closes a floating screen: exit animation, removal from the Layer, then the OnCloseListener.
     */
    public void close() {
        if (closing || !(this instanceof FloatingScreen)) {
            return;
        }
        closing = true;

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator(1.0f));
        animationSet.setDuration(ANIMATION_LENGTH);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(new ScaleAnimation(1, 0, 1, 0, getWidth() / 2, getHeight() / 2));
        animationSet.addAnimation(new AlphaAnimation(1, 0));
        startAnimation(animationSet);

        Layer.getInstance().removeFloatingScreen((FloatingScreen) this, ANIMATION_LENGTH);

        if (onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    /**
     * Shows the menu; screens without one ignore it.
     */
    public void animateMenuIn() {
    }

    @Override
    public void onTitleChanged(ContentView pContentView, String pTitle) {
        if (pContentView == menu || (!contentViews.isEmpty() && contentViews.get(contentViews.size() - 1) == pContentView)) {
            updateHeader();
        }
    }

    /**
     * Text of the header's title.
     */
    public String getTitle() {
        return title.getText().toString();
    }

    public void setOnCloseListener(OnCloseListener pOnCloseListener) {
        onCloseListener = pOnCloseListener;
    }
}
