/*
 * Mutable holder of what an effect reads: the shape that seeds size and radius, the effect type
 * checked through EffectType, gradient and oval colors, a shadow color, and Resources used for
 * density-based blur.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.shapes.Shape;

public class EffectParams {
    private Shape shape;
    private int effectType;
    private int[] gradientColors;
    private float[] gradientPositions;
    /**
     * Default used until setShadowColor is called.
     */
    private int shadowColor = Color.parseColor("#33256FFF");
    private int[] ovalColors;
    private Resources resources;

    public int getEffectType() {
        return effectType;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    public float[] getGradientPositions() {
        return gradientPositions;
    }

    public int[] getOvalColors() {
        return ovalColors;
    }

    public Resources getResources() {
        return resources;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public Shape getShape() {
        return shape;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    /**
     * Arrays are stored as given, not copied, so later edits to the caller's array reach later
     * reads through the getters.
     */
    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
    }

    public void setOvalColors(int[] ovalColors) {
        this.ovalColors = ovalColors;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

}
