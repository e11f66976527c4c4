/*
 * Builds a composer row with a rounded multi-line text field and a fixed-size post button on a
 * grey bar. A text watcher keeps the button disabled and greyed out while the field is empty, and
 * enables it with white text once characters are inserted. Tapping the button, or the keyboard's
 * send action when the field has text, hides the soft keyboard unless setKeepKeyBoardOpen(true)
 * was called, then passes the Input and its current text to the OnSubmitListener. The field is
 * never emptied on submit; clear() does that and also disables the button again.
 */
package com.peldelix.sdk.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.strings.StringsResource;

@SuppressLint("ViewConstructor")
public class Input extends LinearLayout {
    /**
     * Created as a RoundedEditText in the constructor and returned by getEditText, so callers can
     * read or adjust the field directly.
     */
    private CustomEditText editText;
    /**
     * Checked before every submit; it starts true.
     */
    private boolean enabled = true;
    /**
     * When false, every post click dismisses the soft keyboard before the submit listener runs.
     */
    private boolean keepKeyBoardOpen = false;
    private RoundedButton postButton;

    /**
     * Called with this Input and the field's text exactly as typed; the text is not trimmed, and
     * the field is not cleared before or after the call.
     */
    public interface OnSubmitListener {
        public void onSubmit(Input input, String content);
    }

    public EditText getEditText() {
        return editText;
    }

    public Input(Context context, String hint, final OnSubmitListener onSubmitListener) {
        super(context);

        final Utilities.Scaler scaler = new Utilities.Scaler(context);

        LinearLayout.LayoutParams linearLayoutParams;

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(scaler.scale(4), scaler.scale(4), scaler.scale(4), scaler.scale(4));

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        setDrawingCacheBackgroundColor(0xFFCFD3D9);
        setDrawingCacheEnabled(true);
        setPadding(scaler.scale(4), scaler.scale(4), scaler.scale(4), scaler.scale(4));
        setBackgroundColor(0xFFCFD3D9);

        // Width 0 with weight 1 gives the field all the horizontal space left over after the
        // fixed-width post button and its left margin.
        linearLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;

        editText = new RoundedEditText(getContext(), RoundedEditText.ROUNDED);
        editText.setLayoutParams(linearLayoutParams);
        editText.setPadding(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The field's height is capped at three lines; longer text is cut off at the start.
        editText.setMaxLines(3);
        editText.setEllipsize(TextUtils.TruncateAt.START);
        editText.setHint(hint);

        addView(editText);

        // The button keeps a fixed scaled size of 96 by 36 and is pinned to the bottom of the row,
        // so it stays bottom-aligned when the field is taller.
        linearLayoutParams = new LinearLayout.LayoutParams(scaler.scale(96), scaler.scale(36));
        linearLayoutParams.leftMargin = scaler.scale(4);
        linearLayoutParams.gravity = Gravity.BOTTOM;

        postButton = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_POST);
        postButton.setLayoutParams(linearLayoutParams);

        postButton.setText(StringsResource.getInstance().get("SocialBarPostButton"));
        postButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        postButton.setTextColor(0xFFBABABA);
        postButton.setTypeface(Typeface.DEFAULT_BOLD);
        postButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses this view's window token, so the keyboard shown for the field in the same
                // window is hidden.
                if (!keepKeyBoardOpen) {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                if (enabled) {
                        // Hands over the text as it is at click time; the listener decides whether
                        // to call clear().
                        onSubmitListener.onSubmit(Input.this, editText.getText().toString());
                }
            }
        });
        // Starts disabled because the field starts empty.
        postButton.setEnabled(false);

        addView(postButton);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A before value of 0 means nothing was replaced, only inserted; typing "a" into
                // an empty field gives before 0 and count 1, which enables the button.
                if (before == 0) {
                    postButton.setTextColor(0xFFFFFFFF);
                    postButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so deleting the last character or calling clear()
                // disables and greys out the button again.
                if (TextUtils.isEmpty(s)) {
                    postButton.setTextColor(0xFFBABABA);
                    postButton.setEnabled(false);
                }
            }
        });

        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the send action with non-empty text is handled, and it reuses the button's
                // click path so keyboard hiding and submission behave the same. Returning false in
                // every other case lets the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(editText.getEditableText().toString())) {
                    postButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    public void setKeepKeyBoardOpen(boolean keepKeyBoardOpen){
        this.keepKeyBoardOpen = keepKeyBoardOpen;
    }

    /**
     * Setting an empty string fires the text watcher, which disables the post button.
     */
    public void clear() {
        editText.setText("");
    }
}
