/*
 * Builds a password-reset screen: directions text, an email field with an icon, a hidden error row
 * and a send button, stacked in the scrolling area. Pressing the button hides the keyboard and
 * clears the error row. It then checks the address with checkInputs and, only when that passes,
 * shows loading and sends a ForgotPassword operation through operationHandler. Success swaps the
 * directions for confirmation text and hides the field and button; failure shows a message in the
 * error row. Any edit to the field calls updateEmail(null, null), which removes the error styling.
 */
package com.peldelix.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.components.BorderedTextView;
import com.peldelix.sdk.UI.components.RoundedButton;
import com.peldelix.sdk.UI.components.RoundedEditText;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operations.ForgotPassword;
import com.peldelix.sdk.strings.StringsResource;

@SuppressLint("ViewConstructor")
public class AuthenticateWithEmailForgotPassword extends ContentView {
	private RoundedEditText email;
	private TextView body;
	private BorderedTextView email_error;
	private Drawable email_icon;
	private Drawable error_icon;
	/**
	 * Reset to true at the start of every checkInputs call and read only there, so it never
	 * carries a result from an earlier press.
	 */
	private boolean isInputValid;
	/**
	 * Scratch reference: a fresh LayoutParams object is assigned before each child, so no two
	 * views share one instance.
	 */
	private LinearLayout.LayoutParams linearLayoutParams;
	
	public AuthenticateWithEmailForgotPassword(Context context) {
		super(context);
		setTitle(StringsResource.getInstance().get("RememberPasswordTitle"));
		
		// Icon bytes for the validation error, shown in the field's right drawable slot at 15x15
		// scaled units.
		byte[] error_icon_bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAABgAAAAYCAYAAADgdz34AAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYcwAAGHMBJcVjnwAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTAvMTUvMTNY216HAAABEklEQVRIia2VwQ2CQBAAh43YgV1Qgg9DESRg/FGWP6MkFmF8WAJd0IGa4IPTIJzHLnFfhLvM7LHsbXQv8iWwB3LgBmTx8dQwIx7bYgWcgTVQAaU4+A5YABvg4jbOgV8cY+GYe3GZ9yOxSnrwZLCUC91nGYZaEoAD3ATIgHqOZAJeA5m4gqZWiQKexsdTIwBWiRYOELVta8rKPavgI4FSQmAtHfbQSKCQ+MILBxDf7omaqOE/BQZJEB4U/Ct+CpR1mGxGr8BY5KBkJFD8pqaO/xIoG810rXwE2va3Xitigb9fWCTRvchN8H5oEhO6GWqGK09yFroBbYYrJWuhm/6z4ApJJUAJHIAncLXCPZKrYx2A8gWJ6cYo8Jbn3AAAAABJRU5ErkJggg==", Base64.DEFAULT);
		Bitmap error_icon_bitmap = BitmapFactory.decodeByteArray(error_icon_bytes, 0, error_icon_bytes.length);
		error_icon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(error_icon_bitmap, scale(15), scale(15), true));
		
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(scale(8), scale(16), scale(8), 0);
		body = new TextView(getContext());
		body.setIncludeFontPadding(false);
		body.setLayoutParams(linearLayoutParams);
		body.setText(StringsResource.getInstance().get("RememberPasswordDirections"));
		// Same grey that updateEmail restores on the email text when an error clears.
		body.setTextColor(0xFF9EA6B2);
		body.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		body.setGravity(Gravity.NO_GRAVITY);
		addScrollingView(body);
		
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		linearLayoutParams.setMargins(scale(8), scale(16), scale(8), 0);
		email = new RoundedEditText(getContext(), RoundedEditText.ROUNDED_TOP);
		email.setLayoutParams(linearLayoutParams);
		email.setPadding(scale(9), 0, scale(12), scale(1));
		// Text class with the email-address variation, so the keyboard can offer email-friendly
		// keys.
		email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		email.setHint(StringsResource.getInstance().get("RememberPasswordEmailPlaceholder"));
		byte[] email_icon_bytes = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACYAAAAkCAYAAADl9UilAAAABHNCSVQICAgIfAhkiAAAAAlwSFlzAAAYmwAAGJsBSXWDlAAAABx0RVh0U29mdHdhcmUAQWRvYmUgRmlyZXdvcmtzIENTNui8sowAAAAWdEVYdENyZWF0aW9uIFRpbWUAMTEvMjkvMTPz2pBbAAACn0lEQVRYhe2Yz0sUYRjHPzOkHSIFPUQYnWSHYMfdIQi9dUlBj+FdadWrEnQ1OwZR10zRzp6N1A7dOsXr7hvEG3iR+gNWCSzhnQ7zjr2NM7uM0U6H/R7fed7n+bzf9yfjhGHI/yi3aIAsdcHyqguWVw6AkGoEeArcBS4XxPIDeA88qpZLDUdINQzsA1cKAkrqO1B1tdYHwBJwXDAQRAxLwIETtwipbgJrwL2CoPaAWrVcOgRr8Qe+d6i1ngDm6ax7x8C81noi8L3DuNERUs1prdduV26d3U0ddG8PqNlAQioHqLnAquu6OwYG6Ih7qS4Zhh1g1RFShVbwUuB763aGf+DeOZdMnQfAc+AqRFOZfF68AeYD3/sWN3ysf3Zc160Bz+KOF9Ax8DBl2QwBq8CkHZwGBtAEFgPf20yM6qLuZbk0A7wA+pMdssBi/a17uVyydalN4gowCJyBmQKvhFQ7tHYv1SWjQZM7U60u8QYwGvheA0BI1SukuhZ/bLFzs3bcdSFVj+nbAEZNjVRlTeUeMB34XtMk7Qe2gDu0XnuQcCkx9R9M3qNE3nOup4FtAguB7/00nW8A28CIFZO69uBsqpPAduE6MBX3FVL1Ai+BmVZgK1rrlTi5kKpioIaSIyJj58aQbTbIV2Ay8D1pxS8Dy0mwUyKXNqzRjhPZ3JeS2NYf7uU4Uo6A+4HvvbNqzhK51+MIqZpE876bFtAmeawmsGji8xzCp8Bc4HuvrdrjwJYjpKoEvle3PjzGsrRDWg587wlAGIbsf/pSsd9jPUQuzXYYKtYGsFAtl07h95u/j2g9jRcEFWsXmK6WS0eOuR62aXMSd1B1YMoFBoDhgmFsDQMDrjlLxoC3wEmBQCeGYaxaLkmn+7cnp7pgedUFy6tfxXZSjY/0OVUAAAAASUVORK5CYII=", Base64.DEFAULT);
		Bitmap email_icon_bitmap = BitmapFactory.decodeByteArray(email_icon_bytes, 0, email_icon_bytes.length);
		// Scaled to 19x18 units and put in the left drawable slot; updateEmail always passes this
		// icon back as the left drawable, so only the right slot changes.
		email_icon = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(email_icon_bitmap, scale(19), scale(18), true));
		email.setCompoundDrawable(email_icon, null, null, null);
		email.setGravity(Gravity.CENTER_VERTICAL);
		email.addTextChangedListener(new TextWatcher(email));
		addScrollingView(email);
		
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		// Zero top margin keeps the error row directly under the field.
		linearLayoutParams.setMargins(scale(8), 0, scale(8), 0);
		email_error = new BorderedTextView(getContext());
		email_error.setPadding(scale(9), 0, scale(12), scale(9));
		email_error.setLayoutParams(linearLayoutParams);
		// Starts GONE so it takes no space until updateEmail or onFailure shows it.
		email_error.setVisibility(View.GONE);
		addScrollingView(email_error);
		
		linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
		linearLayoutParams.setMargins(scale(8), scale(16), scale(8), 0);
		final RoundedButton button = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
		button.setLayoutParams(linearLayoutParams);
		button.setText(StringsResource.getInstance().get("RememberPasswordSendButton"));
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(16);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses this view's window token, so it works whichever child currently has focus.
				imm.hideSoftInputFromWindow(AuthenticateWithEmailForgotPassword.this.getWindowToken(), 0);
				
				// Clears the previous attempt's error first; checkInputs or onFailure may show it
				// again.
				email_error.setVisibility(View.GONE);
				
				// The operation and its observer are built on every press, but the operation is
				// only sent after checkInputs returns true.
				final ForgotPassword forgotPassword = new ForgotPassword();
				forgotPassword.email = email.getText().toString();
				forgotPassword.setObserver(new OperationObserver(true) {
					@Override
					protected void onSuccess(OperationBase operation) {
						// Undoes the setLoading(true) that came just before the send.
						setLoading(false);
						
						body.setText(StringsResource.getInstance().get("RememberPasswordConfirmationDirections"));
						// INVISIBLE rather than GONE keeps the space these views took, so the
						// confirmation text stays in place.
						email.setVisibility(View.INVISIBLE);
						button.setVisibility(View.INVISIBLE);
					}

					@Override
					protected void onFailure(OperationBase operation) {
						setLoading(false);
						
						// TODO: actual error
						email_error.setText(StringsResource.getInstance().get("RememberPasswordEmailInvalidErrorMessage"));
						email_error.setVisibility(View.VISIBLE);
					}
				});
				
				// Invalid input never reaches operationHandler; checkInputs has already shown why.
				if (checkInputs(email)) {
					setLoading(true);
					operationHandler.sendOperation(forgotPassword);
				}
			}
		});
		addScrollingView(button);
	}
	
	private boolean checkInputs(RoundedEditText editText){
		isInputValid = true;
		
		if(TextUtils.isEmpty(editText.getText())) {
			updateEmail(error_icon, StringsResource.getInstance().get("RememberPasswordEmailEmptyErrorMessage"));
			isInputValid = false;
		} 
		else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString()).matches()){
			updateEmail(error_icon, StringsResource.getInstance().get("RememberPasswordEmailInvalidErrorMessage"));
			isInputValid = false;
		}
		
		return isInputValid;
	}
	
	/**
	 * Shadows android.text.TextWatcher by name inside this class. It holds the view it was
	 * attached to so afterTextChanged can act only for the email field.
	 */
	private class TextWatcher implements android.text.TextWatcher {
		private View watching;
		
		public TextWatcher(View watching) {
			this.watching = watching;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Any keystroke in the email field clears the error icon, the red text and the error
			// row.
			if(watching == email){
				updateEmail(null, null);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
	/**
	 * A null icon empties the right drawable slot. A null error restores grey text and hides the
	 * row (GONE); a non-null error turns the text red and shows the row.
	 */
	private void updateEmail(Drawable icon, String error) {
		email.setCompoundDrawable(email_icon, null, icon, null);
		email.setTextColor(error != null ? 0xFFFA5A59 : 0xFF9EA6B2);
		email_error.setText(error);
		email_error.setVisibility(error != null ? View.VISIBLE : View.GONE);
	}
}
