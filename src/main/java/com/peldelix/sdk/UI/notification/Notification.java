/*
 * Builds a banner that slides down from the top of its parent, stays until 8192 ms after the slide
 * began, then slides back up and reports to a NotificationHandler that it is gone. The constructor
 * lays out an icon, a text column and zero to two buttons. Once the height is known, onSizeChanged
 * starts both slides and schedules NOTIFICATION_HIDDEN, and dismiss cuts that short. Both send to
 * the handler, so it must be set before the view is laid out.
 */
package com.peldelix.sdk.UI.notification;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.Layer;

public abstract class Notification extends LinearLayout implements View.OnClickListener
{
	public final static int SHOW_ANIMATION_DURATION = 512;
	public final static int HIDE_ANIMATION_OFFSET = 8192;
	public final static int HIDE_ANIMATION_DURATION = 384;
	/**
	 * 8192 + 384 = 8576 ms, the NOTIFICATION_HIDDEN delay, so the hide slide has ended before the
	 * handler removes the view.
	 */
	public final static int TOTAL_NOTIFICATION_DURATION = HIDE_ANIMATION_OFFSET + HIDE_ANIMATION_DURATION;

	/**
	 * Field initialisers run after the super call, so getContext() already returns the Layer
	 * context here.
	 */
	private float scale = getContext().getResources().getDisplayMetrics().density;
	protected LinearLayout linearLayout;
	protected ImageView icon;
	protected TextView title;
	protected TextView content;
	protected TextView buttonOne;
	protected TextView buttonTwo;
	private OnClickListener onClickListener;
	private OnStartListener onStartListener;
	private NotificationHandler notificationHandler;

	/**
	 * iconData must be non-null, since its length is read; a null button text leaves that button
	 * field null.
	 */
	public Notification(int borderColor, byte[] iconData, String titleData, String contentData, String buttonOneData, String buttonTwoData) {
		super(Layer.getInstance().getContext());

		// The banner is 512 dp wide and centred at the top, and these rules only take effect
		// inside a RelativeLayout parent.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(scale(512), LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(relativeParams);
		// The outer background is the border colour, so this 1 dp of padding shows as a coloured
		// line under the dark row.
		setPadding(0, 0, 0, scale(1));
		setBackgroundColor(borderColor);
		linearLayout = new LinearLayout(getContext());
		LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(linearParams);
		linearLayout.setBackgroundColor(0xFF202122);
		linearLayout.setGravity(Gravity.CENTER);
		addView(linearLayout);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(scale(36), scale(36));
		iconParams.setMargins(0, 0, scale(16), 0);
		icon = new ImageView(getContext());
		icon.setLayoutParams(iconParams);
		icon.setBackgroundColor(borderColor);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		icon.setImageBitmap(BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
		// The 7 dp padding lets the border-coloured background frame the image.
		icon.setPadding(scale(7), scale(7), scale(7), scale(7));
		linearLayout.addView(icon);
		LinearLayout.LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.weight = 1.0f;
		LinearLayout textLayout = new LinearLayout(getContext());
		textLayout.setLayoutParams(textLayoutParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(textLayout);
		title = new TextView(getContext());
		title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		title.setText(titleData);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setTextColor(0xFFFFFFFF);
		textLayout.addView(title);
		content = new
				TextView(getContext());
		content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		content.setText(contentData);
		content.setTextColor(0xFFFFFFFF);
		textLayout.addView(content);
		LinearLayout buttonLayout = new LinearLayout(getContext());
		buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setBackgroundColor(0xFF202122);
		if(buttonOneData != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(scale(16), 0, 0, 0);
			buttonOne = new TextView(getContext());
			buttonOne.setLayoutParams(params);
			buttonOne.setText(buttonOneData);
			buttonOne.setPadding(scale(16), scale(8), scale(16), scale(8));
			buttonOne.setTextSize(16);
			buttonOne.setTypeface(Typeface.DEFAULT_BOLD);
			buttonOne.setBackgroundColor(0xFF78B747);
			buttonOne.setTextColor(0xFFFFFFFF);
			buttonOne.setGravity(Gravity.CENTER);
			buttonLayout.addView(buttonOne);
		}
		if(buttonTwoData != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(scale(16), 0, 0, 0);
			buttonTwo = new TextView(getContext());
			buttonTwo.setLayoutParams(params);
			buttonTwo.setText(buttonTwoData);
			buttonTwo.setPadding(scale(16), scale(8), scale(16), scale(8));
			buttonTwo.setTextSize(16);
			buttonTwo.setTypeface(Typeface.DEFAULT_BOLD);
			buttonTwo.setBackgroundColor(0xFFB74747);
			buttonTwo.setTextColor(0xFFFFFFFF);
			buttonTwo.setGravity(Gravity.CENTER);
			buttonLayout.addView(buttonTwo);
		}
		// A single button sits beside the text; two buttons get their own row below it.
		switch(buttonLayout.getChildCount()) {
			// Falls through, so one button gets the same 16 dp padding as none.
			case 1:
				linearLayout.addView(buttonLayout);
			case 0:
				linearLayout.setPadding(scale(16), scale(16), scale(16), scale(16));
				break;
			// With two buttons, the text row keeps 4 dp at the bottom, and the full-width button
			// row goes into the outer vertical layout beneath it.
			case 2:
				linearLayout.setPadding(scale(16), scale(16), scale(16), scale(4));
				buttonLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				buttonLayout.setPadding(0, 0, 0, scale(8));
				addView(buttonLayout);
		}
		// This calls super because the override below only stores the listener; the banner itself
		// always sends clicks to onClick.
		super.setOnClickListener(this);
	}

	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(onStartListener != null) {
			onStartListener.onStart();
		}
	}

	protected void setIconData(byte[] data)
	{
		icon.setPadding(0, 0, 0, 0);
		icon.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
	}

	/**
	 * Converts dp to pixels, rounded to nearest: at density 1.5, scale(7) = 10.5 + 0.5, which
	 * gives 11.
	 */
	protected int scale(int baseValue)
	{
		return (int)(baseValue * scale + 0.5);
	}

	/**
	 * Both slides need the measured height: in from -height with an overshoot, and out to -height
	 * 8192 ms later. AnimationSet(false) keeps each slide's interpolator, and fill-after holds the
	 * view off-screen after the hide. Clearing any pending NOTIFICATION_HIDDEN first stops a later
	 * size change from queueing a second message.
	 */
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		TranslateAnimation showAnimation = new TranslateAnimation(0, 0, -height, 0);
		showAnimation.setInterpolator(new OvershootInterpolator());
		showAnimation.setDuration(SHOW_ANIMATION_DURATION);
		TranslateAnimation hideAnimation = new TranslateAnimation(0, 0, 0, -height);
		hideAnimation.setInterpolator(new AccelerateInterpolator(1));
		hideAnimation.setStartOffset(HIDE_ANIMATION_OFFSET);
		hideAnimation.setDuration(HIDE_ANIMATION_DURATION);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(showAnimation);
		animationSet.addAnimation(hideAnimation);
		startAnimation(animationSet);
		notificationHandler.removeMessages(NotificationHandler.NOTIFICATION_HIDDEN);
		notificationHandler.sendEmptyMessageDelayed(NotificationHandler.NOTIFICATION_HIDDEN, TOTAL_NOTIFICATION_DURATION);
	}

	/**
	 * Dismisses first, so the stored listener runs while the view is already shrinking.
	 */
	public void onClick(final View v)
	{
		dismiss();
		if(onClickListener != null) {
			onClickListener.onClick(v);
		}
	}

	/**
	 * Cancels the slides and shrinks the view toward its centre while fading it over 256 ms. It
	 * tells the handler at once, replacing any pending timed message, so the handler removes this
	 * view and moves to the next.
	 */
	public void dismiss()
	{
		ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, getWidth() / 2, getHeight() / 2);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator(1));
		animationSet.setDuration(256);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		clearAnimation();
		startAnimation(animationSet);
		notificationHandler.removeMessages(NotificationHandler.NOTIFICATION_HIDDEN);
		notificationHandler.sendEmptyMessage(NotificationHandler.NOTIFICATION_HIDDEN);
	}

	/**
	 * Overrides View's setter, so the listener is kept for onClick to call after dismiss instead
	 * of replacing the banner's own click handling.
	 */
	public void setOnClickListener(OnClickListener listener)
	{
		onClickListener = listener;
	}

	public void setOnStartListener(OnStartListener listener)
	{
		onStartListener = listener;
	}

	public void setNotificationHandler(NotificationHandler handler)
	{
		this.notificationHandler = handler;
	}

	/**
	 * Recolours the outer background only; the icon frame keeps the constructor's colour.
	 */
	public void setBorderColor(int color)
	{
		setBackgroundColor(color);
	}

	public interface OnStartListener
	{

		void onStart();
	}
}
