/*
 * A ListView that lets the user drag an optional header and footer view past the list ends,
 * reports how much of each is on screen, and scrolls them back when the finger lifts. The list
 * registers itself as its only scroll listener, so onScroll keeps atStart and atEnd current and
 * collapses an end view to 1 px once it leaves the screen. onTouchEvent grows the end view's
 * height on each move and posts snapBack on release, and snapBack asks the view's own listener how
 * many pixels to keep. The rect, visible and change fields are scratch state shared by these
 * steps.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

@SuppressLint("ViewConstructor")
public class OverscrollingListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Raw screen Y of the previous event, so each ACTION_MOVE measures only the step since the
     * last event.
     */
    private float lastRawY;
    /**
     * Set only in onScroll; each is true only when its end view exists and that end of the list is
     * showing.
     */
    private boolean atEnd,atStart;
    /**
     * change is the last height step or the DOWN correction; visible is a pixel count reused by
     * the touch handler and both snapBack callbacks.
     */
    private int change, visible;
    private View before, after;
    private OnOverscrollListener beforeListener, afterListener;
    private AbsListView.LayoutParams beforeLayoutParams, afterLayoutParams;
    /**
     * Reused for every getGlobalVisibleRect call; rect.bottom - rect.top is the on-screen height.
     */
    private Rect rect = new Rect();

    public interface OnOverscrollActionDoneListener{
        public void onOverscrollActionDone();
    }
    public interface OnOverscrollListener{
        public void onVisiblePixelsChanged(int pixelsVisible);
        /**
         * @return the number of pixels that stay visible when the list snaps back
         */
        public int onReleasedAt(int pixelsVisible,OnOverscrollActionDoneListener listener);
    }

    /**
     * Header case: with 120 px showing and onReleasedAt returning 40, it scrolls by 80 over 1000
     * ms, leaving 40; when the listener reports done, it scrolls away whatever is still showing,
     * provided row 0 is still first.
     */
    private Runnable snapBack = new Runnable() {
        @Override
        public void run() {
            if(atStart){
                //scroll back
                visible = before.getGlobalVisibleRect(rect)?rect.bottom-rect.top:0;
                smoothScrollBy(visible-beforeListener.onReleasedAt(visible, new OnOverscrollActionDoneListener() {
                    @Override
                    public void onOverscrollActionDone() {
                        visible = (OverscrollingListView.this.getFirstVisiblePosition() == 0 && before.getGlobalVisibleRect(rect))?rect.bottom-rect.top:0;
                        smoothScrollBy(visible, 1000);
                    }
                }),1000);
            }else if(atEnd){
                //same for bottom
                visible = after.getGlobalVisibleRect(rect)?rect.bottom-rect.top:0;
                // Footer case mirrors the header with the sign flipped: 90 px showing and 0 kept
                // gives smoothScrollBy(-90).
                smoothScrollBy(-visible+afterListener.onReleasedAt(visible, new OnOverscrollActionDoneListener() {
                    @Override
                    public void onOverscrollActionDone() {
                        visible = (OverscrollingListView.this.getLastVisiblePosition() == OverscrollingListView.this.getAdapter().getCount()-1 && after.getGlobalVisibleRect(rect))?rect.bottom-rect.top:0;
                        smoothScrollBy(-visible, 1000);
                    }
                }),1000);
            }
        }
    };

    /**
     * Either view may be null, which disables that end; each given view starts as a full-width 1
     * px row.
     */
    @SuppressWarnings("unused")
    public <T extends View & OnOverscrollListener> OverscrollingListView(Context context,T before,T after) {
        super(context);

        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        if(before != null){
            this.before = before;
            beforeListener = before;
            beforeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            before.setLayoutParams(beforeLayoutParams);
            this.addHeaderView(before);
        }
        if(after != null){
            this.after = after;
            afterListener = after;
            afterLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            after.setLayoutParams(afterLayoutParams);
            this.addFooterView(after);
        }
        // Calls super because this class's own setOnScrollListener throws.
        super.setOnScrollListener(this);
    }

    /**
     * Always throws, because onScroll must stay registered or atStart, atEnd and the collapse to 1
     * px stop updating.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        throw new RuntimeException("OverscrollingListView does not support OnScrollListener");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        atStart = before != null && firstVisibleItem == 0;
        // The footer counts as reached when the last visible item is the last one in the list.
        atEnd = after != null && firstVisibleItem + visibleItemCount == totalItemCount;

        // An end view scrolled out of view is collapsed back to 1 px so its stretch does not
        // linger.
        if(before != null && !atStart){
            beforeLayoutParams.height = 1;
            before.setLayoutParams(beforeLayoutParams);
        }
        if(after != null && !atEnd){
            afterLayoutParams.height = 1;
            after.setLayoutParams(afterLayoutParams);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Gives the first ACTION_MOVE a baseline even when the down event was only seen here.
        lastRawY = ev.getRawY();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float rawY;

        rawY = ev.getRawY();
        // Skipped when the first row and the last adapter row are both on screen, so nothing can
        // scroll, and when there is no adapter and row 0 is first.
        if(getFirstVisiblePosition() != 0 || (getAdapter() != null && getLastVisiblePosition() != getAdapter().getCount()-1)){
            switch (ev.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    // A header still stretched from an earlier pull is trimmed to its on-screen
                    // part: height 200 with 120 showing gives change -80, height 120 and
                    // smoothScrollBy(-80, 0).
                    if(before != null && beforeLayoutParams.height != 1){
                        visible = before.getGlobalVisibleRect(rect)?rect.bottom-rect.top:1;
                        change = (visible - beforeLayoutParams.height);
                        beforeLayoutParams.height += change;
                        before.setLayoutParams(beforeLayoutParams);
                        smoothScrollBy(change, 0);
                    }
                    if(after != null && afterLayoutParams.height != 1){
                        // Falls back to 1, the collapsed height, when the view is off screen.
                        visible = after.getGlobalVisibleRect(rect)?rect.bottom-rect.top:1;
                        afterLayoutParams.height += visible - afterLayoutParams.height;
                        after.setLayoutParams(afterLayoutParams);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP://animate back
                    // Posted so snapBack runs after this event, including super.onTouchEvent, has
                    // been handled.
                    post(snapBack);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaY = rawY - lastRawY;
                    if(before != null){
                        if(before.getGlobalVisibleRect(rect)){
                            if(deltaY > 0){
                                //pulling header
                                beforeLayoutParams.height += change = Math.round(deltaY/2F);
                                before.setLayoutParams(beforeLayoutParams);
                            }
                            // The rect was measured before the new height was laid out, so this
                            // step's growth is added.
                            beforeListener.onVisiblePixelsChanged(rect.bottom-rect.top+(deltaY > 0 ? change : 0));
                        }
                    }
                    if(after != null){
                        if(after.getGlobalVisibleRect(rect)){
                            if(deltaY < 0){
                                //pulling footer
                                afterLayoutParams.height += change = Math.round(-deltaY/2F);
                                after.setLayoutParams(afterLayoutParams);
                            }
                            afterListener.onVisiblePixelsChanged(rect.bottom-rect.top+(deltaY < 0 ? change : 0));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Updated for every event, whether or not the overscroll branch ran.
        lastRawY = rawY;
        return super.onTouchEvent(ev);
    }
}
