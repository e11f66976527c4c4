/*
 * A ListView with spinner rows above and below its items that asks a listener to load newer items
 * when the user drags down at the top and older items when dragging up at the bottom.
 * onInterceptTouchEvent records where each touch starts, onScroll and onScrollStateChanged record
 * the list position and scroll state, and onTouch combines these to start a load. isLoading blocks
 * any further load until requestComplete clears it and hides the spinner. onTouch calls the
 * listener without a null check, so setOnRefreshListener has to come before the first qualifying
 * drag.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener, View.OnTouchListener {

	LinearLayout footer,headerView;
	LinearLayout.LayoutParams headerLayoutParams;
	private ProgressBar footerBar,headerBar;
	private OnRefreshListener onRefreshListener;
	/**
	 * isLoading stays true from a started load until requestComplete runs.
	 */
	private boolean isBottom,isLoading = false,isStart;
	private int initialY,currentScrollState;
	/**
	 * scale holds the display density used by scale(int).
	 */
	private float lastY = -1,scale;
	/**
	 * Gates only the top pull; the bottom load ignores it.
	 */
	public boolean isCanPullRefresh=true;

	public interface OnRefreshListener {

		public void onLoadNewer();
		public void onLoadOlder();
		public void onAutoRefreshComplete(int delay);
		public void onReachedStart();
	}

	public RefreshableListView(Context context) {
		super(context);

		scale = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
		setCacheColorHint(Color.TRANSPARENT);
		setDividerHeight(scale(4));
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);

		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setColor(0xFFCFD3D9);
		shape.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		// With PorterDuff DST the fill keeps what is underneath, so the 4 dp divider shows as a
		// gap rather than a colored line.
		shape.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
		shape.setIntrinsicHeight(scale(4));
		setDivider(shape);

		headerView = new LinearLayout(getContext());
		headerView.setGravity(Gravity.CENTER);
		headerView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		headerView.setId(0xFFFFFFFF);
		headerView.setClickable(false);
		headerView.setFocusable(false);
		headerView.setFocusableInTouchMode(false);

		headerBar = new ProgressBar(getContext());
		headerBar.setIndeterminate(true);
		headerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,scale(48));
		// The negative top margin equal to the bar's 48 dp height hides the header spinner until
		// showHeader resets it to 0.
		headerLayoutParams.setMargins(0,-scale(48),0,0);
		headerBar.setLayoutParams(headerLayoutParams);
		headerView.addView(headerBar);

		footer = new LinearLayout(context);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);

		footerBar = new ProgressBar(context);
		footerBar.setIndeterminate(true);
		footerBar.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,scale(48)));
		footerBar.setVisibility(View.GONE);
		footer.addView(footerBar);

		addHeaderView(headerView);
		addFooterView(footer);

		// The list is its own touch and scroll listener.
		setOnTouchListener(this);
		setOnScrollListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every touch measures its drag from where it starts, at the top or the bottom.
				initialY = y;
				lastY = y;
				break;
		}

		return  super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returns false in every case so the ListView still scrolls on the same events.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				lastY = ev.getY();
				float delta = lastY - initialY;
				// There is no distance threshold: a down at y 300 and a move to 301 gives delta 1,
				// which is enough at the top. Flinging blocks the top load, while the bottom load
				// needs a non-idle scroll state.
				if (isCanPullRefresh&&!isLoading&&isStart&&delta>0&&currentScrollState!=SCROLL_STATE_FLING) {
					isLoading = true;
					showHeader();
					onRefreshListener.onLoadNewer();
				}
				if (!isLoading && isBottom && delta < 0&&currentScrollState!=SCROLL_STATE_IDLE) {
					isLoading = true;
					showFooter();
					onRefreshListener.onLoadOlder();
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Call after a load finishes; it allows the next load and hides whichever spinner is showing.
	 */
	public void requestComplete() {
		isLoading = false;
		if (headerBar.getVisibility()==View.VISIBLE) {
			hideHeader();
		}
		if (footerBar.getVisibility()==View.VISIBLE) {
			hideFooter();
		}
	}

	private void hideFooter() {
		footerBar.setVisibility(View.GONE);
	}

	private void showFooter() {
		footerBar.setVisibility(View.VISIBLE);
	}

	private void showHeader() {
		headerBar.setVisibility(View.VISIBLE);
		headerLayoutParams.setMargins(0,0,0,0);
		headerBar.setLayoutParams(headerLayoutParams);
		headerBar.requestLayout();
	}

	private void hideHeader() {
		headerBar.setVisibility(View.GONE);
		headerLayoutParams.setMargins(0,-scale(48),0,0);
		headerBar.setLayoutParams(headerLayoutParams);
		headerBar.requestLayout();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Uses >= so a list shorter than the screen counts as at the bottom. onReachedStart() fires on
		// every scroll callback while first == 0.
		isBottom = first + visible >= total;
		isStart = first==0;
		//头部刷新
		if (isStart&&onRefreshListener!=null) {
			onRefreshListener.onReachedStart();
		}
	}

	protected int scale(int dimension) {
		// Converts dp to px, adding 0.5 before the int cast to round: 3 at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5.
		return (int) ((dimension * scale) + 0.5);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	public OnRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
}
