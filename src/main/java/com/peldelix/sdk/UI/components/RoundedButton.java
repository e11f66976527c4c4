/*
 * A Button whose background is a StateListDrawable of rounded fills picked by BUTTON_STYLE. DENY
 * and FACEBOOK keep one fill whether pressed or not, CALL_TO_ACTION swaps fills on press, POST
 * swaps on enabled state, and FOLLOW and MENU_ITEM match no case, so their state list is empty.
 */
package com.peldelix.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.Button;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.CompatibilityManager;

public class RoundedButton extends Button {
    public enum BUTTON_STYLE {
        BUTTON_FACEBOOK,BUTTON_CALL_TO_ACTION,BUTTON_FOLLOW,BUTTON_POST,MENU_ITEM,BUTTON_DENY
    }

    /**
     * Corner radius in dp, converted to pixels through scaler.
     */
    private float radius = 3;
    private float[] outerRadii;
    Utilities.Scaler scaler;
    ShapeDrawable drawable;

    @SuppressWarnings("deprecation")
    public RoundedButton(Context context, BUTTON_STYLE style) {
        super(context);
        scaler = new Utilities.Scaler(context);
        // RoundRectShape takes an x and a y radius for each of the four corners, so all eight
        // entries get the same scaled radius.
        outerRadii = new float[] {scaler.scale(radius),scaler.scale(radius),scaler.scale(radius),scaler.scale(radius),
                scaler.scale(radius),scaler.scale(radius),scaler.scale(radius),scaler.scale(radius)};

        drawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));

        CompatibilityManager.viewSetBackground(this, getDrawable(style));
    }

    /**
     * StateListDrawable picks the first added entry whose states match, so each case adds its
     * pressed or enabled entry before the negated one.
     */
    private StateListDrawable getDrawable(BUTTON_STYLE style ){
        StateListDrawable stateListDrawable = new StateListDrawable();

        switch(style){
            case BUTTON_DENY:{
                RoundedDrawable stateEnabled = null;
                RoundedDrawable stateDisabled = new RoundedDrawable(0xFFFA5A59,scaler.scale(3F)).generate();

                // addState skips the null pressed entry. A pressed DENY or FACEBOOK button then
                // falls back to the wildcard match, which the not-pressed entry meets, so it keeps
                // its color.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, stateEnabled);
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, stateDisabled);
            }break;
            case BUTTON_FACEBOOK:{
                RoundedDrawable stateEnabled = null;
                RoundedDrawable stateDisabled = new RoundedDrawable(0xFF3B5998,scaler.scale(3F)).generate();

                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, stateEnabled);
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, stateDisabled);
            }break;
            case BUTTON_CALL_TO_ACTION:{
                // The pressed and not-pressed fills use different colors, both with 3 dp corners.
                RoundedDrawable stateEnabled =  new RoundedDrawable(0xFF2FB166,scaler.scale(3F)).generate();
                RoundedDrawable stateDisabled = new RoundedDrawable(0xFF25C86A,scaler.scale(3F)).generate();

                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, stateEnabled);
                stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, stateDisabled);
            }break;
            case BUTTON_POST:{
                RoundedDrawable stateEnabled =  new RoundedDrawable(0xFF25C86A,scaler.scale(3F)).generate();
                RoundedDrawable stateDisabled = new RoundedDrawable(0xFFFFFFFF,scaler.scale(3F)).generate();

                // POST keys on the enabled state instead of pressed, so setEnabled(false) switches
                // it to the second fill.
                stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, stateEnabled);
                stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, stateDisabled);
            }break;
        }
        return stateListDrawable;
    }

}
