/*
 * A screen page built as one vertical column: static views sit in that column around a weighted
 * ScrollView that holds the scrolling views and stays hidden until the first one is added.
 * Navigation and title changes go to the Screen given through setScreen. setScreen must therefore
 * come before next, previous, close or animateMenuIn, which use that screen without a null check.
 * A full-size overlay with a centered spinner is attached on top of the column only while
 * setLoading(true) is in effect.
 */
package com.peldelix.sdk.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.operation.OperationHandler;

@SuppressLint("ViewConstructor")
public class ContentView extends RelativeLayout {
    public interface OnTitleChangedListener {
        void onTitleChanged(ContentView contentView, String title);
    }

    /**
     * Next insert index for addStaticView, so views added that way keep call order ahead of the
     * scroll view and of appended views. removeStaticView decrements it only for a view it finds
     * before that index.
     */
    private int viewsAdded;
    /**
     * Starts empty, so setScreen has a title to report even if setTitle was never called.
     */
    private String title = "";
    private Screen screen;
    protected LinearLayout staticContent;
    protected LinearLayout scrollingContent;
    protected OperationHandler operationHandler = OperationHandler.getInstance();
    protected Session session = Session.getInstance();
    private ScrollView scrollView;
    private FrameLayout loadingIndicator;
    private Utilities.Scaler scaler;

    public ContentView(Context context) {
        super(context);

        scaler = new Utilities.Scaler(context);

        staticContent = new LinearLayout(getContext());
        staticContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        staticContent.setOrientation(LinearLayout.VERTICAL);
        addView(staticContent);

        // Height 0 with weight 1 gives the scroll view only the height left after the other static
        // views, so headers and footers stay visible.
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        scrollViewParams.weight = 1;

        scrollView = new ScrollView(getContext());
        // Hidden so an empty scrolling area takes no space; removeScrollingView never hides it
        // again.
        scrollView.setVisibility(View.GONE);
        scrollView.setLayoutParams(scrollViewParams);
        // Stretches scrollingContent to at least the viewport height, which lets
        // setScrollingContentGravity position short content.
        scrollView.setFillViewport(true);

        staticContent.addView(scrollView);

        scrollingContent = new LinearLayout(getContext());
        // FrameLayout params because ScrollView lays out its child as a FrameLayout.
        scrollingContent.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollingContent.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(scrollingContent);

        loadingIndicator = new FrameLayout(getContext());
        loadingIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(scale(48), scale(48));
        indicatorLayoutParams.gravity = Gravity.CENTER;

        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(indicatorLayoutParams);
        progressBar.setIndeterminate(true);
        loadingIndicator.addView(progressBar);
    }

    protected int scale(int value) {
        return scaler.scale(value);
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        screen.onTitleChanged(this, title);
    }

    /**
     * Example: with nothing added yet, the first call inserts at 0 and the second at 1, so the
     * scroll view moves to index 2.
     */
    public void addStaticView(View view) {
        staticContent.addView(view, viewsAdded++);
    }

    /**
     * Does not touch viewsAdded. A view placed before that index makes the next addStaticView land
     * ahead of the last view added that way: with A at 0, inserting X at 0 and then calling
     * addStaticView(B) gives X, B, A.
     */
    public void addStaticViewAt(View view, int index) {
        staticContent.addView(view, index);
    }

    /**
     * Appends after the scroll view, so the view ends up below the scrolling area.
     */
    public void appendStaticView(View view) {
        staticContent.addView(view);
    }

    public void addScrollingView(View view) {
        scrollingContent.addView(view);
        scrollView.setVisibility(View.VISIBLE);
    }

    public void addScrollingViewAt(View view, int index) {
        scrollingContent.addView(view, index);
        scrollView.setVisibility(View.VISIBLE);
    }

    public void removeStaticView(View view) {
        int index = staticContent.indexOfChild(view);
        if (index >= 0 && index < viewsAdded) {
            viewsAdded--;
        }
        staticContent.removeView(view);
    }

    public void removeScrollingView(View view) {
        scrollingContent.removeView(view);  
    }

    public void next(ContentView contentView) {
        screen.addContentView(contentView);
    }

    protected void previous() {
        screen.removeContentView();
    }

    protected void close() {
        screen.close();
    }

    protected void animateMenuIn() {
        screen.animateMenuIn();
    }

    /**
     * Posted so it runs after pending layout, when child 0's height includes newly added views;
     * the scroll view limits the target to its scroll range.
     */
    protected void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getHeight());
            }
        });
    }

    /**
     * The parent checks make repeated calls harmless; the overlay is appended last so it draws
     * over the column.
     */
    public void setLoading(boolean loading) {
        if (loading && loadingIndicator.getParent() == null) {
            addView(loadingIndicator);
        } else if (!loading && loadingIndicator.getParent() != null) {
            removeView(loadingIndicator);
        }
    }

    protected void setTitle(String title) {
        this.title = title;

        if (screen != null) {
            screen.onTitleChanged(this, title);
        }
    }

    protected void setScrollingContentGravity(int gravity) {
        scrollingContent.setGravity(gravity);
    }

    public String getTitle() {
        return title;
    }

    public Screen getScreen() {
        return screen;
    }
}
