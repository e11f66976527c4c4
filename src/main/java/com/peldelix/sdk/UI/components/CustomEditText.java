package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The SDK's text field. Over a full-screen game the keyboard keeps the field in view instead of
 * switching to the full-screen extract editor.
 */
public class CustomEditText extends EditText {
    public CustomEditText(Context context) {
        super(context);

        setImeOptions(getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }
}
