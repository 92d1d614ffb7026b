/*
 * Paints up to three layers for a rounded rectangle of the current bounds and radius, each enabled
 * by the effect type: a blurred offset shadow, a diagonal gradient and two blurred ovals. draw
 * moves to the clip origin and runs them in that fixed order. The ovals come last because they
 * leave a clip that would cut off the shadow, which reaches below the bounds.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class RoundRectVisualEffect extends AbstractVisualEffect {
    private Path path;

    private Paint paint;

    private Paint shadowPaint;

    private Paint gradientPaint;

    private MaskFilter blurFilter;

    private MaskFilter edgeBlurFilter;

    public RoundRectVisualEffect(EffectParams params) {
        super(params);

        paint = new Paint();
        // Ovals use the wider 120 blur; the shadow's 50 may be lowered by updateBlur.
        blurFilter = new BlurMaskFilter(120, BlurMaskFilter.Blur.NORMAL);
        edgeBlurFilter = new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL);
        path = new Path();
        shadowPaint = new Paint();
        gradientPaint = new Paint();
        updateBlur(params.getResources());
    }

    private void updateBlur(Resources res) {
        if (res == null || res.getDisplayMetrics() == null) {
            return;
        }
        // Below a density of 3.5 the edge blur is scaled down with the density
        float screenDensity = res.getDisplayMetrics().density;
        int minimumTablet = Float.compare(screenDensity, 3.5f);
        if (minimumTablet >= 0) {
            return;
        }
        // Example: density 3.0 gives 3.0 / 4.5 * 50 ≈ 33.3; density 3.5 or more, or missing
        // Resources, keeps 50.
        edgeBlurFilter = new BlurMaskFilter(
                screenDensity / 4.5f * 50f,
                BlurMaskFilter.Blur.NORMAL);
    }

    private RectF getRightOvalBounds(RectF bounds) {
        RectF rightOvalBounds = new RectF();
        // With 100 x 100 bounds this gives left 45, top -92, right 100, bottom 38, so the oval
        // hangs mostly above the top edge until clipped.
        rightOvalBounds.left = bounds.left + bounds.width() * 0.45f;
        rightOvalBounds.top = bounds.top - bounds.height() * 0.92f;
        rightOvalBounds.right = rightOvalBounds.left + bounds.width() * 0.55f;
        rightOvalBounds.bottom = rightOvalBounds.top + bounds.height() * 1.3f;
        return rightOvalBounds;
    }

    private RectF getLeftOvalBounds(RectF bounds) {
        RectF leftOvalBounds = new RectF();
        // With 100 x 100 bounds this gives left 15, top 32, right 70, bottom 145, reaching past
        // the bottom edge until clipped.
        leftOvalBounds.left = bounds.left + bounds.width() * 0.15f;
        leftOvalBounds.top = bounds.top + bounds.height() * 0.32f;
        leftOvalBounds.right = leftOvalBounds.left + bounds.width() * 0.55f;
        leftOvalBounds.bottom = leftOvalBounds.top + bounds.height() * 1.13f;
        return leftOvalBounds;
    }

    private void drawGradient(Canvas c) {
        // Runs from the bottom-left corner to the top-right; with null positions the colors are
        // spread evenly.
        Shader gradientShader = new LinearGradient(
                0f,
                getBounds().height(),
                getBounds().width(),
                0f,
                getGradientColors(),
                getGradientPositions(),
                Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradientShader);
        c.drawRoundRect(
                getBounds(),
                getRadius(),
                getRadius(),
                gradientPaint);
        gradientPaint.setShader(null);
    }

    private void drawOvals(Canvas c) {
        path.rewind();
        path.addRoundRect(
                getBounds(),
                getRadius(),
                getRadius(),
                Path.Direction.CCW);
        // This clip stays until draw restores the canvas, so nothing drawn later in the same pass
        // can leave the rounded rectangle.
        c.clipPath(path);
        paint.setMaskFilter(blurFilter);
        RectF leftOvalBounds = getLeftOvalBounds(getBounds());
        // The oval colors need at least one entry; a second entry adds the right oval.
        paint.setColor(getOvalColors()[0]);
        c.drawOval(leftOvalBounds, paint);
        if (getOvalColors().length > 1) {
            RectF rightOvalBounds = getRightOvalBounds(getBounds());
            paint.setColor(getOvalColors()[1]);
            c.drawOval(rightOvalBounds, paint);
        }
        paint.setMaskFilter(null);
    }

    private void drawShadow(Canvas c) {
        // With 200 x 100 bounds this gives dx 8, dy 28, right 192, bottom 114, so the shadow
        // extends 14 past the bottom; its corners use a fixed 20, not getRadius().
        float dx = getBounds().width() * 0.04f;
        float dy = getBounds().height() * 0.28f;
        float right = getBounds().width() * 0.92f + dx;
        float bottom = getBounds().height() * 0.86f + dy;
        RectF shadowRectF = new RectF(
                dx,
                dy,
                right,
                bottom);
        shadowPaint.setColor(getShadowColor());
        shadowPaint.setMaskFilter(edgeBlurFilter);
        c.drawRoundRect(shadowRectF, 20, 20, shadowPaint);
        shadowPaint.setShader(null);
        shadowPaint.setMaskFilter(null);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect canvasRect = canvas.getClipBounds();
        float offsetX = canvasRect.left;
        float offsetY = canvasRect.top;
        // Draw relative to the clip origin
        if (offsetX != 0 || offsetY != 0) {
            canvas.translate(offsetX, offsetY);
        }
        // Saving after the translate lets restore drop the ovals' clip, while the translation is
        // undone by hand below.
        canvas.save();

        if (EffectType.isShadowEnabled(getEffectType())) {
            drawShadow(canvas);
        }
        if (EffectType.isGradientEnabled(getEffectType())) {
            drawGradient(canvas);
        }
        if (EffectType.isOvalEnabled(getEffectType())) {
            drawOvals(canvas);
        }

        canvas.restore();
        if (offsetX != 0 || offsetY != 0) {
            canvas.translate(-offsetX, -offsetY);
        }
    }

}
