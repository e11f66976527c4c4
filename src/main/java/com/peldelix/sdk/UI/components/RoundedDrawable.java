/*
 * A ShapeDrawable that paints one color inside a RoundRectShape whose rounded corners are chosen
 * by ROUND_TYPE. Every constructor stores its arguments and then calls init, which builds the
 * shape from radius and type; with no radius given the radius is 0 and the corners stay square.
 */
package com.peldelix.sdk.UI.components;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class RoundedDrawable extends ShapeDrawable {
    public enum ROUND_TYPE {
        ROUNDED_TOP,ROUNDED_BOTTOM,ROUNDED,ROUNDED_LEFT,ROUNDED_RIGHT,NONE
    }
    private int color;
    /**
     * Default used by constructors that take no type.
     */
    private ROUND_TYPE type = ROUND_TYPE.ROUNDED;
    private float radius;
    private int borderSize,borderColor;

    public RoundedDrawable(int color){
        super();
        this.color = color;
        init();
    }
    public RoundedDrawable(int color,float radius){
        super();
        this.color = color;
        this.radius = radius;
        init();
    }
    public RoundedDrawable(int color,float radius,ROUND_TYPE type){
        super();
        this.color = color;
        this.type = type;
        this.radius = radius;
        init();
    }

    public RoundedDrawable(int color,ROUND_TYPE type){
        super();
        this.color = color;
        this.type = type;
        init();
    }

    public RoundedDrawable(int color,int borderColor,int borderSize){
        super();
        this.color = color;
        this.borderColor = borderColor;
        this.borderSize = borderSize;
        init();
    }
    public RoundedDrawable(int color,int borderColor,int borderSize,float radius){
        super();
        this.color = color;
        this.borderColor = borderColor;
        this.borderSize = borderSize;
        this.radius = radius;
        init();
    }
    /**
     * Runs at the end of each constructor, after the fields it reads are set; nothing rebuilds the
     * shape afterward.
     */
    private void init(){

        setShape(new RoundRectShape(generateRadii(type), null, null));
        getPaint().setColor(color);

        if(borderSize>1){
        }
    }
    /**
     * Returns this object, allowing new RoundedDrawable(...).generate() inside an expression.
     */
    public RoundedDrawable generate(){
        return this;
    }

    /**
     * RoundRectShape reads the pairs in the order top-left, top-right, bottom-right, bottom-left,
     * so ROUNDED_RIGHT's array rounds only the top-right and bottom-right corners.
     */
    private float[] generateRadii(ROUND_TYPE type){
        // NONE keeps the eight zero radii of square corners.
        float[] outerRadii = new float[8];
        switch(type){
            case ROUNDED_TOP:
                outerRadii = new float[] {radius,radius,radius,radius,
                        0,0,0,0};
                break;
            case ROUNDED_BOTTOM:
                outerRadii = new float[] {0,0,0,0,
                        radius,radius,radius,radius};
                break;
            case ROUNDED:
                outerRadii = new float[] {radius,radius,radius,radius,
                        radius,radius,radius,radius};
                break;
            case ROUNDED_RIGHT:
                outerRadii = new float[] {0,0,radius,radius,radius,radius,0,0};
                break;
            case ROUNDED_LEFT:
                outerRadii = new float[] {radius,radius,0,0,0,0,radius,radius};
                break;
        }
        return outerRadii;
    }
}
