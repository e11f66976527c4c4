/*
 * A full-height ListView with 4 dp light-grey dividers that asks its listener for more items when
 * the user drags upward while the list is at its end. onScroll and onScrollStateChanged record
 * whether the last item is visible and the current scroll state. onTouch combines these with the
 * drag direction to call onLoadNewer once, and further calls are blocked until requestComplete
 * clears the loading flag. A listener must be set before such a drag, because onTouch calls it
 * without a null check.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements View.OnTouchListener,
        AbsListView.OnScrollListener {

    private OnRefreshListener onRefreshListener;
    /**
     * Y position of the previous touch event, used to tell which way the finger moved.
     */
    private float lastY;
    private int currentScrollState;
    private boolean isBottom;
    /**
     * Prevents repeated load requests during one drag; only requestComplete resets it.
     */
    private boolean isLoading = false;
    private float scale;

    public interface OnRefreshListener {
        public void onLoadNewer();
        public void onLoadOlder();
        public void onLoadMoreClicked();
        public void onLoadMoreFinished();
        public void onRequestComplete();
    }

    public LoadMoreListView(Context context) {
        super(context);

        // Display density, used by scale() to turn dp values into pixels.
        scale = context.getResources().getDisplayMetrics().density;

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        setLayoutParams(linearLayoutParams);
        // A transparent cache colour hint stops rows from being drawn over a solid colour while
        // scrolling.
        setCacheColorHint(0);

        ShapeDrawable drawable = new ShapeDrawable(
                new RectShape());
        drawable.getPaint().setColor(0xFFEEEEEE);
        drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        drawable.setIntrinsicHeight(scale(4));

        setDivider(drawable);

        setOnTouchListener(this);
        setOnScrollListener(this);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                final float curY = event.getY();
                float diffY = curY - lastY;
                // A negative diffY means the finger moved up, which pushes the content toward its
                // end. The list must also be at the bottom and not idle.
                if(!isLoading && isBottom && diffY < 0 && currentScrollState != SCROLL_STATE_IDLE) {
                    isLoading = true;
                    onRefreshListener.onLoadNewer();
                }
                break;
        }
        // Updated on every action, including ACTION_DOWN, so the first move of a drag is measured
        // from where the finger touched down.
        lastY = event.getY();
        // Returning false leaves the event to the ListView, so normal scrolling still happens.
        return false;
    }

    public void requestComplete() {
        isLoading = false;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, first visible 10 plus 5 visible against 15 total gives true. An empty list
        // gives 0 + 0 >= 0, so it also counts as at the bottom.
        isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount);
    }

    protected int scale(int x) {
        // Rounds to the nearest pixel: at density 1.5, 3 becomes 4.5 + 0.5 = 5, and 4 becomes 6.
        return (int) (x * scale + 0.5);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

}
