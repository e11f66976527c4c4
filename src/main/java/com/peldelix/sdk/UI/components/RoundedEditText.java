/*
 * An edit field with fixed text size and colors that fills its parent and gets a white background,
 * plain for ROUNDED_NONE and otherwise a RoundedDrawable with 3 dp corners on the sides the type
 * names.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

public class RoundedEditText extends CustomEditText {
    /**
     * Values for the constructor's type argument.
     */
    public static final int ROUNDED_TOP = 0;
    public static final int ROUNDED_BOTTOM = 1;
    public static final int ROUNDED_NONE = 2;
    public static final int ROUNDED = 3;
    private Utilities.Scaler scaler;

    @SuppressWarnings("deprecation")
    public RoundedEditText(Context context, int type) {
        super(context);

        scaler = new Utilities.Scaler(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTextSize(14);
        setTextColor(0xFF9EA6B2);
        setHintTextColor(0xFFCFD3D9);
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        // ROUNDED_NONE takes a plain color; a type value outside these four constants makes
        // generateDrawable return null.
        if(type == ROUNDED_NONE){
            setBackgroundColor(0xFFFFFFFF);
        }else{
            CompatibilityManager.viewSetBackground(this,generateDrawable(type));
        }
    }

    private Drawable generateDrawable(int type){
        RoundedDrawable roundedDrawable = null;
        switch(type){
            case ROUNDED_NONE:
                roundedDrawable = null;
                break;
            case ROUNDED_BOTTOM:
                roundedDrawable = new RoundedDrawable(0xFFFFFFFF,scaler.scale(3F), RoundedDrawable.ROUND_TYPE.ROUNDED_BOTTOM);
                break;
            case ROUNDED_TOP:
                roundedDrawable = new RoundedDrawable(0xFFFFFFFF,scaler.scale(3F), RoundedDrawable.ROUND_TYPE.ROUNDED_TOP);
                break;
            case ROUNDED:
                roundedDrawable =  new RoundedDrawable(0xFFFFFFFF,scaler.scale(3F),RoundedDrawable.ROUND_TYPE.ROUNDED);
                break;
        }
        return roundedDrawable;
    }

    /**
     * Sets the four drawables at their intrinsic bounds, with 8 dp of padding between each
     * drawable and the text.
     */
    public void setCompoundDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        setCompoundDrawablePadding(scaler.scale(8F));
    }
}
