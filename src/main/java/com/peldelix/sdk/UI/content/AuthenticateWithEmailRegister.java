/*
 * Builds a sign-up screen as a ContentView with a FacebookButton that hands off to
 * AuthenticateWithFacebook, a divider, a stacked form of username, email, password and
 * repeated-password fields each followed by a hidden error box, a sign-up button and a tappable
 * terms line. Pressing sign-up hides the keyboard, clears the error boxes, validates all four
 * fields locally through checkInputs, and only then sends an AuthenticateUserWithRegistration
 * operation. The operation's observer closes the screen when the response body's responseCode is
 * 200, or maps the body's error code onto field errors. The update methods own each field's
 * right-hand icon, text color and error box, and a per-field TextWatcher resets that state
 * whenever the user edits the field.
 */
package com.peldelix.sdk.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.FloatingScreen;
import com.peldelix.sdk.UI.Layer;
import com.peldelix.sdk.UI.components.BorderedTextView;
import com.peldelix.sdk.UI.components.FacebookButton;
import com.peldelix.sdk.UI.components.Or;
import com.peldelix.sdk.UI.components.RoundedButton;
import com.peldelix.sdk.UI.components.RoundedDrawable;
import com.peldelix.sdk.UI.components.RoundedEditText;
import com.peldelix.sdk.error.ErrorManager;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateUserWithRegistration;
import com.peldelix.sdk.strings.StringsResource;
import com.peldelix.sdk.util.CompatibilityManager;
import com.peldelix.sdk.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Sign-up screen offering Facebook login or registration with username, email and password.
 */
public class AuthenticateWithEmailRegister extends ContentView {

	/**
	 * Each input field is paired with the error box added below it. Apart from the initial setup
	 * and the sign-up click that hides all four boxes, only the matching update method sets a
	 * box's text and visibility.
	 */
	private RoundedEditText username;
	private BorderedTextView username_error;
	private RoundedEditText email;
	private BorderedTextView email_error;
	private RoundedEditText password;
	private BorderedTextView password_error;
	private RoundedEditText passwordRepeated;
	private BorderedTextView password_repeated_error;
	/**
	 * The icons are built once in the constructor and shared. error_icon and tick_icon can appear
	 * as the right-hand icon of any field, and password_icon is the left icon of both password
	 * fields.
	 */
	private Drawable error_icon;
	private Drawable user_icon;
	private Drawable email_icon;
	private Drawable password_icon;
	private Drawable tick_icon;
	/**
	 * Holds the result of the latest checkInputs run. It is set true at the start of each run and
	 * cleared by any failing check.
	 */
	private boolean isInputValid;
	/**
	 * Scratch buffer for decoded icon data, overwritten by each Base64.decode in the constructor.
	 */
	byte[] bytes;
	/**
	 * Terms text with its last 19 characters styled, built in the constructor and set on the terms
	 * TextView.
	 */
	SpannableStringBuilder termsSpan;

	/**
	 * Constructor
	 *
	 * @param context Context for this Activity
	 */
	public AuthenticateWithEmailRegister (final Context context) {
		super(context);
		setTitle(StringsResource.getInstance().get("Sign Up"));
		// The icons are built from inline PNG data decoded in the default Base64 mode.
		// The bytes field is reused for each icon and is only needed until the next
		// decodeByteArray.
		bytes=Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYcwAAGHMBJcVjnwAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABEklEQVRIia2VwQ2CQBAAh43YgV1Qgg9DESRg/FGWP6MkFmF8WAJd0IGa4IPTIJzHLnFfhLvM7LHsbXQv8iWwB3LgBmTx8dQwIx7bYgWcgTVQAaU4+A5YABvg4jbOgV8cY+GYe3GZ9yOxSnrwZLCUC91nGYZaEoAD3ATIgHqOZAJeA5m4gqZWiQKexsdTIwBWiRYOELVta8rKPavgI4FSQmAtHfbQSKCQ+MILBxDf7omaqOE/BQZJEB4U/Ct+CpR1mGxGr8BY5KBkJFD8pqaO/xIoG810rXwE2va3Xitigb9fWCTRvchN8H5oEhO6GWqGK09yFroBbYYrJWuhm/6z4ApJJUAJHIAncLXCPZKrYx2A8gWJ6cYo8Jbn3AAAAABJRU5ErkJggg==",Base64.DEFAULT);
		// decodeByteArray reads the whole decoded array. The bitmap is then scaled to scale(15) on
		// both sides with filtering (the true flag), so the error icon follows the same scaled
		// sizes as the layout.
		Bitmap iconBitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		error_icon=new BitmapDrawable (context.getResources(),
				Bitmap.createScaledBitmap(iconBitmap,scale(15), scale(15), true));
		// The tick icon is scaled to a non-square scale(13) by scale(10) box and marks a field
		// that passed validation.
		bytes=Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABoAAAAUCAYAAACTQC2+AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABuElEQVRIia3VwYuNURzG8c9cUizGhlJYjXnNgoXCWYiYUCzFSpLNJEezm2Jly5rXQlFSrlISoihDjOksrNg4G3+AWZMRY3Gvuu6879xr3N/ufZ7fOd9zet/f8w4tLCwYdBUpjuAOduEdzgwNGlSkuAWvsLFDnhkoqEhxUxsy0u0NDFSkuB5vsLXC/jwQUJHiWrzFtgp7HocbA4AM43kN5AdO5FC+/i9QkeIaPMTuCvsXTudQPoJlg4oUV+E+DtS0TORQNv88rCxSHMUNjOEBpnIov/aArEATR2taJnMob3YKDdzFfmzAOTxrv9w6yBBu41hNy8UcyqvdYgM7u7R9mG5/rlWQ6zhZA7mSQ3m5ymjgU4W+AzNFipu7N8LZGsi1HMoLNZ4GJvCtwhvFbJHiGBQpXsJUzT63MFkHoZ0MRYrjeILVFT1zuIfzNXs0cSqH8mdPUPvEe/AUw0st6KrHOJ5DOd+r8a8IKlIMWlPeD2waR3Iov/dzokVZ1ydsFgd7zVtnLUqGHMqkNe1zNWvea92kbwhL/CaKFLfjJdZ1yB8xnkP55V8gLJF1OZQfsBdJK4Vf4NByIPAbRz2XW5JN+bsAAAAASUVORK5CYII=",Base64.DEFAULT);
		iconBitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		tick_icon=new BitmapDrawable (context.getResources(),
				Bitmap.createScaledBitmap(iconBitmap,scale(13), scale(10), true));

		// Facebook form
		FacebookButton fb = new FacebookButton(getContext());
		// The button is full width and scale(42) high, the same height used for every input, every
		// error box and the sign-up button.
		LinearLayout.LayoutParams fbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		fbParams.setMargins(scale(8), scale(16), scale(8), 0);
		fb.setLayoutParams(fbParams);
		fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping moves on to an AuthenticateWithFacebook content view through next(). No
				// text from the form fields is passed along.
				next(new AuthenticateWithFacebook(getContext()));
			}
		});
		addScrollingView(fb);
		// OR
		Or or = new Or(getContext());
		LinearLayout.LayoutParams orParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(33));
		orParams.setMargins(scale(8), 0, scale(8), 0);
		or.setLayoutParams(orParams);
		or.setText(StringsResource.getInstance().get("SignUpOR"));
		addScrollingView(or);
		// LoginForm
		LinearLayout loginForm = new LinearLayout(getContext());
		// The form container's rounded 0xffeaedf1 background shows through the scale(1) bottom
		// gaps left by the inputs, which act as separators between the stacked fields.
		LinearLayout.LayoutParams loginFormParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		loginFormParams.setMargins(scale(8), 0, scale(8), 0);
		loginForm.setLayoutParams(loginFormParams);
		loginForm.setOrientation(LinearLayout.VERTICAL);
		CompatibilityManager.viewSetBackground(loginForm,
				new RoundedDrawable(0xffeaedf1, scale(3), RoundedDrawable.ROUND_TYPE.ROUNDED));
		addScrollingView(loginForm);
		// Input Username
		LinearLayout.LayoutParams inputUsernameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		inputUsernameParams.setMargins(0, 0, 0, scale(1));
		// ROUNDED_TOP here, ROUNDED_NONE for the two middle fields and ROUNDED_BOTTOM for the
		// repeated password make the four stacked fields read as one rounded block.
		username = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_TOP);
		username.setLayoutParams(inputUsernameParams);
		username.setPadding(scale(9), 0, scale(12), 0);
		username.setInputType(InputType.TYPE_CLASS_TEXT);
		username.setHint(StringsResource.getInstance().get("Username"));
		username.setGravity(Gravity.CENTER_VERTICAL);
		bytes=Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACr0lEQVRYhc2WPWgUQRiGn0tERfEfC1HjgXKLmMUsBgR/QC0ED6JpbCxEUyaFQSxMERBri1SWKjYqgiBpFFII2ijEMYwYJlXUCCIYUTBcUDmLndNlM7s7M+cdvuXMfN/78M3MN1Oq1+skVSqVsJWQajswDPQBZT08C4wDY1EYvC/Kkfb/w+ELJqQ6D1wHVmYsqQGDURjcbBuYhrpRuDDWQB7cPwPT2zdDdqXSqgGVrG3NAuuwTJ7UsAMUeu2wq4kPWF87YnzAyj4xk1PT9tcdRzDX5M3ICWzf3t114j7lqlkday2frRxvR4wP2BhxC7BVTcc4yRlM96NBh5BBm6cpLZ+KoTv5APmVq1HQ9fPk/VbCf/qIp9VoJa63r+VgvsoCW+aSREjVBVwEDgIHojD4YRFzBVgPXIvCYM7Wy+rwT05Nl4RUQ8Ab4ALQC1y29OjVMUpINWT7ehRupZBqFXAHOJmK/QUcicLgWVZyIVUn8AnYmBh+CJyJwmABPL89Qqo1wGMDFEAn8EBItSsnxbEUFMAp4JHOnalMMCFVB3APOJQTvxl4IqQKMuZHMsYPA3e1hxsYcAk4kTPf0FbghZDqXMNIn8mrwNGcuKr2MMp4xoRUOwAFrLAAS2oOeAnsBPZYrF8Egp7uytv0RFbFRj2gALYRn0cbKLTHqGliScVevZ7ZAHwElnuA+WgR2NLTXfmSHDRVrJ/2QUFctf70oAnseOtZij1NYFEbQAo9TWDl1nMUe5rAfG5js1riaQL71gaQQk8T2K3WcxR7msBGgImWo/zVBIY3dQmY/o5U9eL5FgLNa49qT3dlIT2Z+x8TUq0GzgKniX8ETj9eg34CT4H7wO0oDL43/ecXUq0D9hP3nBDoIv5ZbALWAo3AOvFh/gx8AN4BEhDA8ygMvibzZoH9Bq5q9ivdpXoiAAAAAElFTkSuQmCC",Base64.DEFAULT);
		iconBitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		user_icon =new BitmapDrawable (context.getResources(),
				Bitmap.createScaledBitmap(iconBitmap,scale(19), scale(18), true));
		// This left icon identifies the field. The update methods set the same left icon again
		// each time and change only the right-hand one.
		username.setCompoundDrawable(user_icon, null, null, null);
		// Each field gets its own watcher instance. The watcher compares its watched view with the
		// fields by reference to pick the update method.
		username.addTextChangedListener(new TextWatcher(username));
		loginForm.addView(username);
		// Username error border
		LinearLayout.LayoutParams usernameErrorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		// The negative top margin pulls the error box up by the same scale(1) that the input
		// leaves below itself, so the box sits directly under its field.
		usernameErrorParams.setMargins(0, -scale(1), 0, 0);
		username_error = new BorderedTextView(getContext());
		username_error.setLayoutParams(usernameErrorParams);
		username_error.setPadding(scale(9), 0, scale(12), scale(9));
		// The box starts hidden. This text is replaced by updateUsername whenever the box is
		// shown.
		username_error.setText(StringsResource.getInstance().get("SignUpUsernameInUseErrorMessage"));
		username_error.setVisibility(View.GONE);
		loginForm.addView(username_error);
		// Input Email
		LinearLayout.LayoutParams inputEmailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		inputEmailParams.setMargins(0, 0, 0, scale(1));
		email = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_NONE);
		email.setLayoutParams(inputEmailParams);
		email.setPadding(scale(9), 0, scale(12), 0);
		// The email input type only affects the keyboard. The address format is checked in
		// checkInputs with Patterns.EMAIL_ADDRESS.
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		email.setHint(StringsResource.getInstance().get("SignUpEmailPlaceholder"));
		email.setGravity(Gravity.CENTER_VERTICAL);
		bytes=Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACn0lEQVRYhe2Yz0sUYRjHPzOkHSIFPUQYnWSHYMfdIQi9dUlBj+FdadWrEnQ1OwZR10zRzp6N1A7dOsXr7hvEG3iR+gNWCSzhnQ7zjr2NM7uM0U6H/R7fed7n+bzf9yfjhGHI/yi3aIAsdcHyqguWVw6AkGoEeArcBS4XxPIDeA88qpZLDUdINQzsA1cKAkrqO1B1tdYHwBJwXDAQRAxLwIETtwipbgJrwL2CoPaAWrVcOgRr8Qe+d6i1ngDm6ax7x8C81noi8L3DuNERUs1prdduV26d3U0ddG8PqNlAQioHqLnAquu6OwYG6Ih7qS4Zhh1g1RFShVbwUuB763aGf+DeOZdMnQfAc+AqRFOZfF68AeYD3/sWN3ysf3Zc160Bz+KOF9Ax8DBl2QwBq8CkHZwGBtAEFgPf20yM6qLuZbk0A7wA+pMdssBi/a17uVyydalN4gowCJyBmQKvhFQ7tHYv1SWjQZM7U60u8QYwGvheA0BI1SukuhZ/bLFzs3bcdSFVj+nbAEZNjVRlTeUeMB34XtMk7Qe2gDu0XnuQcCkx9R9M3qNE3nOup4FtAguB7/00nW8A28CIFZO69uBsqpPAduE6MBX3FVL1Ai+BmVZgK1rrlTi5kKpioIaSIyJj58aQbTbIV2Ay8D1pxS8Dy0mwUyKXNqzRjhPZ3JeS2NYf7uU4Uo6A+4HvvbNqzhK51+MIqZpE876bFtAmeawmsGji8xzCp8Bc4HuvrdrjwJYjpKoEvle3PjzGsrRDWg587wlAGIbsf/pSsd9jPUQuzXYYKtYGsFAtl07h95u/j2g9jRcEFWsXmK6WS0eOuR62aXMSd1B1YMoFBoDhgmFsDQMDrjlLxoC3wEmBQCeGYaxaLkmn+7cnp7pgedUFy6tfxXZSjY/0OVUAAAAASUVORK5CYII=",Base64.DEFAULT);
		iconBitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		email_icon =new BitmapDrawable (context.getResources(),
				Bitmap.createScaledBitmap(iconBitmap,scale(19), scale(18), true));
		email.setCompoundDrawable(email_icon, null, null, null);
		email.addTextChangedListener(new TextWatcher(email));
		loginForm.addView(email);
		// Email error border
		LinearLayout.LayoutParams emailErrorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		emailErrorParams.setMargins(0, -scale(1), 0, 0);
		email_error = new BorderedTextView(getContext());
		email_error.setLayoutParams(emailErrorParams);
		email_error.setPadding(scale(9), 0, scale(12), scale(9));
		email_error.setText(StringsResource.getInstance().get("SignUpEmailInUseErrorMessage"));
		email_error.setVisibility(View.GONE);
		loginForm.addView(email_error);
		// Input Password
		LinearLayout.LayoutParams inputPasswordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		inputPasswordParams.setMargins(0, 0, 0, scale(1));
		password = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_NONE);
		password.setLayoutParams(inputPasswordParams);
		password.setPadding(scale(9), 0, scale(12), 0);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Setting a password input type makes a TextView switch to a monospace typeface. The
		// default typeface is restored after setInputType so that this field and its hint match
		// the others, which is why these two calls must stay in this order.
		password.setTypeface(Typeface.DEFAULT);
		password.setHint(StringsResource.getInstance().get("SignUpPasswordPlaceholder"));
		password.setGravity(Gravity.CENTER_VERTICAL);
		// Ellipsizing at the start keeps the end of long text in view.
		password.setEllipsize(TextUtils.TruncateAt.START);
		bytes=Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACLElEQVRYhe2XP4sTQRiHnw0q3CFYnAGxshCXAxezeFUs5O4TpJYTCw+xsT7wAxykthFRUPMFrG2OK7RSJjLiMaeClYWenRA0ZGOROYmTmd3Z7AQX8QcLO/9+75N9d9+ZROPxmDqq8bcBXDpmdkRRVLhISLUEXAc6wBrQ1ENfgVfAM6CXJvGgyMuVscgcKAITUt0AdoCzBTE/A3fTJH6yUDAh1QngHnCrAMjUA+BOmsQ/y4DNpDJHj4DNklAw+SHLTFLvLa+XX0h10wI1Ah4DG8AZfW3ovpExd1N7eKswlUKqk8AnYGWq+xDopEn8wmYqpLrC5AM4PdX9DTiXJvH36bmuVPo8sWsG1CgPCkCPdfjzya1oLy/5gHWMdi8PyoDrFXhVAlsz2k99zS1zTS+nfMCaRvudr7llbvP1m/3iCk4BmMPkhy9VlmVfZgI2Gqd81uaCXb60WmmHr7K+tpt4bcGsBVZI1QK6wDpwPHDMIbALbKdJ3PfexPtvD1rAS2ApMJCpAdBuXbzQtw3aUtll8VDoGF3XoA1sfXEs/rFsYGXfqT1gVV97Jdc6Y5U5j7m0lSbxBwAh1RbwPoBnkHJxeHSTZdnHAH5A4DpWdaeYVm0L7H+wsvqnwX7/4RBSnQ/gB4SpYw+FVLf1/f0AfoAdbEi56n8V2J8z/tA1YEvl7pxB5pEzlg1sm8mRZNEa6FhWzYClSdwH2sBzch51BQ21d1vHsmrmoFgX1baO/QIUUZxi50h+cgAAAABJRU5ErkJggg==",Base64.DEFAULT);
		iconBitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		password_icon =new BitmapDrawable (context.getResources(),
				Bitmap.createScaledBitmap(iconBitmap,scale(19), scale(18), true));
		password.setCompoundDrawable(password_icon, null, null, null);
		password.addTextChangedListener(new TextWatcher(password));
		loginForm.addView(password);
		// Password error border
		LinearLayout.LayoutParams passwordErrorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		passwordErrorParams.setMargins(0, -scale(1), 0, 0);
		password_error = new BorderedTextView(getContext());
		password_error.setLayoutParams(passwordErrorParams);
		password_error.setPadding(scale(9), 0, scale(12), scale(9));
		// Unlike the username and email boxes, this box has no initial text. checkInputs supplies
		// the message whenever it is shown.
		password_error.setVisibility(View.GONE);
		loginForm.addView(password_error);

		// Repeat password
		LinearLayout.LayoutParams inputRepeatPasswordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		passwordRepeated = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_BOTTOM);
		passwordRepeated.setLayoutParams(inputRepeatPasswordParams);
		passwordRepeated.setPadding(scale(9), 0, scale(12), 0);
		passwordRepeated.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordRepeated.setTypeface(Typeface.DEFAULT);
		passwordRepeated.setHint(StringsResource.getInstance().get("SignUpPassword2Placeholder"));
		passwordRepeated.setGravity(Gravity.CENTER_VERTICAL);
		passwordRepeated.setEllipsize(TextUtils.TruncateAt.START);

		// This field reuses password_icon, and updatePasswordRepeated keeps it as the left icon.
		passwordRepeated.setCompoundDrawable(password_icon, null, null, null);
		passwordRepeated.addTextChangedListener(new TextWatcher(passwordRepeated));
		loginForm.addView(passwordRepeated);
		// ReapeatPassword error border
		LinearLayout.LayoutParams repeatPasswordErrorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		repeatPasswordErrorParams.setMargins(0, -scale(1), 0, 0);
		password_repeated_error = new BorderedTextView(getContext());
		password_repeated_error.setLayoutParams(repeatPasswordErrorParams);
		password_repeated_error.setPadding(scale(9), 0, scale(12), scale(9));
		password_repeated_error.setVisibility(View.GONE);
		loginForm.addView(password_repeated_error);
		// Sign Up button
		LinearLayout.LayoutParams signUpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		signUpParams.setMargins(scale(8), scale(16), scale(8), 0);
		RoundedButton signUp = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
		signUp.setLayoutParams(signUpParams);
		signUp.setText("Sign up");
		signUp.setTextSize(16);
		signUp.setTypeface(Typeface.DEFAULT_BOLD);
		signUp.setTextColor(0xffffffff);
		signUp.setGravity(Gravity.CENTER);
		signUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through this view's window token before any error box
				// changes.
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
				// Clear error
				username_error.setVisibility(View.GONE);
				email_error.setVisibility(View.GONE);
				password_error.setVisibility(View.GONE);
				password_repeated_error.setVisibility(View.GONE);
				// Do registration
				final AuthenticateUserWithRegistration op = new AuthenticateUserWithRegistration();
				// The observer is attached before validation, but it only runs if the operation is
				// sent, and sending happens only after checkInputs passes.
				op.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						// Loading is turned off first on both paths, so the loading state is reset
						// even when parsing the body fails below.
						setLoading(false);
						try {
							JSONObject result = ((AuthenticateUserWithRegistration) operation).communication.getResponseBodyAsJSONObject();
							// The status is read from the JSON body's responseCode, not from the
							// connection. A value of 200 closes the screen, and any other value is
							// treated as a registration error whose details are in data.errorCode.
							if (result.getInt("responseCode") == HttpURLConnection.HTTP_OK) {
								AuthenticateWithEmailRegister.this.close();
							} else {
								result = result.getJSONObject("data");
								// The two listed codes show a username message. For any other
								// code, updateUsername(error_icon, null) leaves the error icon on
								// the username field but resets its color and hides its box. The
								// combined username/email message then appears under the email
								// field.
								switch (result.getInt("errorCode")) {
									case 2001 : // Username in use
										updateUsername(error_icon, StringsResource.getInstance().get("SignUpUsernameInUseErrorMessage"));
										break;
									case 12001 : // Invalid username
										updateUsername(error_icon, "Invalid username");
										break;
									default :
										updateUsername(error_icon, null);
										updateEmail(error_icon, StringsResource.getInstance().get("SignUpUsernameEmailInUseErrorMessage"));
										break;
								}
							}
						}
						catch (JSONException e) {
							// A malformed body, or a missing responseCode, data or errorCode key,
							// lands here. The exception is only logged, so the user sees no
							// message and the form stays open.
							Log.e("AuthenticateWithEmailRegister", "Could not parse response", e);
						}
					}

					@Override
					protected void onFailure(OperationBase operation) {
						setLoading(false);
						// OperationHandler.connectivity is a static flag read at failure time. It
						// chooses between the no-connection error and the generic error, both
						// reported through ErrorManager.
						if (!OperationHandler.connectivity) {
							ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
						} else {
							ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
						}
					}
				});
				// Check inputs before registering
				if (checkInputs(username, email, password, passwordRepeated)) {
					// Values are copied from the fields only after validation, so the request
					// carries exactly what was checked, including the repeated password.
					op.username = username.getText().toString();
					op.email = email.getText().toString();
					op.password = password.getText().toString();
 					op.passwordRepeated = passwordRepeated.getText().toString();
					// Loading is switched on just before sending, so that the setLoading(false) in
					// onSuccess or onFailure always follows a matching true.
					setLoading(true);
					operationHandler.sendOperation(op);
				}
			}
		});
		addScrollingView(signUp);
		//Empty Space
		LinearLayout.LayoutParams spaceParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, scale(16));
		// This spacer is scale(16) high. Its weight of 1 only takes effect if the parent laying it
		// out is a LinearLayout, where it takes up spare height above the terms text.
		View view = new View(getContext());
		spaceParams.weight=1.0f;
		view.setLayoutParams(spaceParams);
		addScrollingView(view);

		// Terms and conditions
		termsSpan = new SpannableStringBuilder (StringsResource.getInstance().get("LoginTC"));
		// The bold span covers the last 19 characters of the LoginTC string, from length minus 19
		// to the end. For example, a 60-character string gets indices 41 to 59 styled. The string
		// must be at least 19 characters long, or setSpan throws IndexOutOfBoundsException.
		termsSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				StringsResource.getInstance().get("LoginTC").length()-19, termsSpan.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// The color span uses the same range. It is exclusive at both ends while the bold span is
		// inclusive, which only matters if text is later inserted at the span edges.
		termsSpan.setSpan(new ForegroundColorSpan(0xff9ea6b2), StringsResource.getInstance().get("LoginTC").length()-19,
				termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView tc = new TextView(getContext());
		RelativeLayout.LayoutParams tcParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tcParams.setMargins(0, scale(16), 0, 0);
		tcParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tc.setLayoutParams(tcParams);
		tc.setText(termsSpan);
		tc.setTextColor(0xff9ea6b2);
		tc.setBackgroundColor(0xffffffff);
		tc.setPadding(scale(8), scale(8), scale(8), scale(8));
		tc.setGravity(Gravity.CENTER);
		tc.setTextSize(12);
		tc.setIncludeFontPadding(false);
		addScrollingView(tc);
		tc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FloatingScreen screen;
				// Each tap creates a new FloatingScreen holding a FloatingWebView with the terms
				// title and the terms page, then adds it to the Layer singleton.
				screen = new FloatingScreen(getContext());
				screen.addContentView(new FloatingWebView(getContext(),
						StringsResource.getInstance().get("TermsTitle"),
						"http://www.sdkvendor.example/terms-conditions"));
				Layer.getInstance().addFloatingScreen(screen);

				JSONObject info = new JSONObject();
				try {
					info.put("domain", "http://www.sdkvendor.example/terms-conditions/");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	// Check inputs before trying to register
	private boolean checkInputs(RoundedEditText username, RoundedEditText email, RoundedEditText password, RoundedEditText passwordRepeated) {
		// The three checks run without an early return, so every field shows its error or tick in
		// one pass. The returned value is true only if no check cleared it.
		isInputValid = true;
		// The username text must not be empty
		if (TextUtils.isEmpty(username.getText()))
		{
			updateUsername(error_icon, StringsResource.getInstance().get("SignUpUsernameEmptyErrorMessage"));
			isInputValid = false;
		}
		else
		{
			// A non-empty username only gains the tick icon here. Whether the name is already
			// taken is known only from the server's errorCode.
			username.setCompoundDrawable(user_icon, null, tick_icon, null);
		}

		// The email address must satisfy email pattern
		if (TextUtils.isEmpty(email.getText()) || !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches())
		{
			// An empty field gets the empty-field message. Text that fails the pattern, such as
			// "user@", gets the invalid message.
			if (TextUtils.isEmpty(email.getText()))
				updateEmail(error_icon, StringsResource.getInstance().get("SignUpEmailEmptyErrorMessage"));
			else
				updateEmail(error_icon, StringsResource.getInstance().get("SignUpEmailInvalidErrorMessage"));
			isInputValid = false;
		}
		else
		{
			updateEmail(tick_icon, null);
		}
		// The password must have at least 6 chars and match the repeated one
		if (TextUtils.isEmpty(password.getText())) {
			// The password rules are chained, so only the first failing rule is reported.
			updatePassword(error_icon, StringsResource.getInstance().get("SignUpPasswordEmptyErrorMessage"));
			isInputValid = false;
		} else if (password.getText().length() < 6) {
			// For example, "abc" has length 3, which is less than 6, so it stops here, and the
			// repeated field is neither compared nor marked.
			updatePassword(error_icon, StringsResource.getInstance().get("SignUpPasswordInvalidErrorMessage"));
			isInputValid = false;
		} else if (!password.getText().toString().equals( passwordRepeated.getText().toString())) {
			// A mismatch, such as "secret1" against "secret2", is reported on the repeated field.
			updatePasswordRepeated(error_icon, StringsResource.getInstance().get("SignUpPasswordMismatchErrorMessage"));
			isInputValid = false;
		} else {
			// Both password fields get a tick only when the password is non-empty, at least 6
			// characters long and equal to the repeated one.
			updatePassword(tick_icon, null);
			updatePasswordRepeated(tick_icon, null);
		}
		return isInputValid;
	}

	// View behaviour when username is updated with error message
	private void updateUsername(Drawable icon, String message) {
		// A null icon removes the right-hand icon. A non-null message switches the text to the
		// error color 0xfffa5a59 and shows the box, while a null message restores 0xff9ea6b2 and
		// hides the box. The other three update methods follow the same pattern for their own
		// field.
		username.setCompoundDrawable(user_icon, null, icon, null);
		username.setTextColor( message != null ? (0xfffa5a59) : (0xff9ea6b2));
		username_error.setText(message);
		username_error.setVisibility( message != null ? View.VISIBLE : View.GONE);
	}
	// View behaviour when email is updated with error message
	private void updateEmail(Drawable icon, String message) {
		// Both checkInputs and the server's default error code route the email field's state
		// through here.
		email.setCompoundDrawable(email_icon, null, icon, null);
		email.setTextColor( message != null ? (0xfffa5a59) : (0xff9ea6b2));
		email_error.setText(message);
		email_error.setVisibility( message != null ? View.VISIBLE : View.GONE);
	}
	// View behaviour when password is updated with error message
	private void updatePassword(Drawable icon, String message) {
		// Only checkInputs and the password watcher call this. Server responses never mark the
		// password field.
		password.setCompoundDrawable(password_icon, null, icon, null);
		password.setTextColor( message != null ? (0xfffa5a59) : (0xff9ea6b2));
		password_error.setText(message);
		password_error.setVisibility( message != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * This mirrors the other update methods for the repeated password, whose left icon is the
	 * shared password_icon.
	 */
	private void updatePasswordRepeated(Drawable icon, String message) {
		passwordRepeated.setCompoundDrawable(password_icon, null, icon, null);
		passwordRepeated.setTextColor( message != null ? (0xfffa5a59) : (0xff9ea6b2));
		password_repeated_error.setText(message);
		password_repeated_error.setVisibility( message != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * Resets the error state of the watched field when its text changes.
	 */
	private class TextWatcher implements android.text.TextWatcher {
		/**
		 * This view is compared by reference in afterTextChanged. A view that matches none of the
		 * four fields hits no branch, so nothing happens.
		 */
		private View watching;

		public TextWatcher (View watching) {
			this.watching = watching;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Any edit clears that field's right-hand icon, error color and error box by passing
			// null for both arguments. The update methods do not change the field's own text, so
			// this does not trigger the watcher again.
			if (watching == username) {
				updateUsername(null, null);
			} else if (watching == email) {
				updateEmail(null, null);
			} else if (watching == password) {
				updatePassword(null, null);
			} else if (watching == passwordRepeated) {
				updatePasswordRepeated(null, null);
			}
		}

		/**
		 * Only the after-change callback is needed, so this one and onTextChanged stay empty.
		 */
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}
	}
}
