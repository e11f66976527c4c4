/*
 * Shows an EditText inside a FrameLayout whose own background appears as a border wherever the
 * frame has padding. setBorderColor and setBorderSizes go through super to change the frame
 * itself. The overridden setBackgroundColor and every other setter forward to the inner field. The
 * frame starts grey with no padding, so no border shows until setBorderSizes is called.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.peldelix.sdk.Utilities;

public class BorderedEditText extends FrameLayout {

    private EditText editText;
    private Utilities.Scaler scaler;

    public BorderedEditText(Context context) {
        super(context);

        scaler = new Utilities.Scaler(context);
        // Calls super because this class's own setBackgroundColor is overridden to colour the
        // inner field; calling it here would paint the EditText instead of the border.
        super.setBackgroundColor(0xFFDBDBDB);

        editText = new CustomEditText(context);
        editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.setTextSize(15);
        editText.setCursorVisible(true);
        editText.setTextColor(0xFF555555);
        editText.setHintTextColor(0xFFBABABA);
        // White field over the grey frame; the grey shows only through the padding set by
        // setBorderSizes.
        editText.setBackgroundColor(0xFFFFFFFF);
        addView(editText);
    }

    public void setBorderColor(int colour) {
        super.setBackgroundColor(colour);
    }

    public void setBorderSizes(int left, int top, int right, int bottom) {
        // Padding is the border thickness in raw pixels: setBorderSizes(0, 0, 0, 2) shows a
        // 2-pixel line under the field only.
        super.setPadding(left, top, right, bottom);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setTextSize(int size) {
        editText.setTextSize(size);
    }
    public void setText(CharSequence text) {
        editText.setText(text);
    }
    public void setTextColor(int colour) {
        editText.setTextColor(colour);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintTextColor(int colour) {
        editText.setHintTextColor(colour);
    }
    public void setGravity(int gravity) {
        editText.setGravity(gravity);
    }

    /**
     * Overridden so callers colour the field, not the border; the border colour has its own
     * setter.
     */
    @Override
    public void setBackgroundColor(int colour) {
        editText.setBackgroundColor(colour);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        editText.setPadding(left, top, right, bottom);
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        editText.setEllipsize(where);
    }

    public void setTypeface(Typeface tf) {
        editText.setTypeface(tf);
    }
    public void setCompoundDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        editText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // The gap between the text and any compound drawable is fixed at 8 in scaled units,
        // whatever drawables are passed.
        editText.setCompoundDrawablePadding(scaler.scale(8));
    }

    /**
     * Returns the inner field's live Editable, so later typing is reflected in it.
     */
    public Editable getText() {
        return editText.getText();
    }
}
