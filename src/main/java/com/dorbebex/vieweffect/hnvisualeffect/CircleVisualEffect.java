/*
 * Paints one blurred disc in the average of the oval colors, clipped to a circle of the current
 * radius centered in the bounds.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class CircleVisualEffect extends AbstractVisualEffect {
    private Path path;

    private Paint paint;

    private MaskFilter blurFilter;

    public CircleVisualEffect(EffectParams params) {
        super(params);
        paint = new Paint();
        blurFilter = new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL);
        path = new Path();
        // Needs a non-null, non-empty oval color array at construction, since the average is taken
        // once here and never refreshed.
        paint.setColor(Utils.averageColor(getOvalColors()));
        paint.setMaskFilter(blurFilter);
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
        // Saving after the translate lets restore drop the clipPath set in drawClippedCircle,
        // while the translation is undone by hand below.
        canvas.save();
        drawClippedCircle(canvas);
        canvas.restore();
        if (offsetX != 0 || offsetY != 0) {
            canvas.translate(-offsetX, -offsetY);
        }
    }

    private void drawClippedCircle(Canvas canvas) {
        float radius = getRadius();
        path.reset();
        path.addCircle(
                getBounds().centerX(),
                getBounds().centerY(),
                radius,
                Path.Direction.CCW);
        canvas.clipPath(path);
        // The filled circle is centered on the bottom edge, so only its overlap with the centered
        // clip circle stays visible.
        canvas.drawCircle(
                getBounds().centerX(),
                getBounds().height(),
                radius,
                paint);
    }

}
