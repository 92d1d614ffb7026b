/*
 * Base for the effects. It holds the shared EffectParams, a corner radius and a drawing rectangle,
 * and seeds both from the shape's outline when built. setSize and setRadius replace them later,
 * and subclasses read everything through getters that mostly pass straight through to the params.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class AbstractVisualEffect implements VisualEffect {

    private EffectParams params;
    private float radius;
    private RectF bounds;
    private Outline outline;

    public AbstractVisualEffect(EffectParams params) {
        bounds = new RectF();
        outline = new Outline();
        this.params = params;
        // params and its shape must be non-null here; bounds keep left and top at 0, so only the
        // outline's width and height carry over.
        params.getShape().getOutline(outline);
        this.radius = outline.getRadius();
        Rect rect = new Rect();
        outline.getRect(rect);
        this.bounds.right = rect.width();
        this.bounds.bottom = rect.height();
    }

    @Override
    public void setSize(float width, float height) {
        bounds.right = width;
        bounds.bottom = height;
    }

    @Override
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getEffectType() {
        return params.getEffectType();
    }

    public int[] getGradientColors() {
        return params.getGradientColors();
    }

    public float[] getGradientPositions() {
        return params.getGradientPositions();
    }

    public int[] getOvalColors() {
        return params.getOvalColors();
    }

    public float getRadius() {
        return radius;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getShadowColor() {
        return params.getShadowColor();
    }

}
