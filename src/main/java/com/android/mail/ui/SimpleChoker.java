/*
 * Draws circles kept per child position onto a canvas when a flag allows it. Nothing in this class
 * assigns the circles list or drawEnabled, so callers must set these package-visible fields before
 * drawCircleAt draws anything.
 */
package com.android.mail.ui;

import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

public class SimpleChoker {
    int[] indexMap = null;
    int scale = 1;
    ArrayList<SimpleChoker$Circle> circles = null;
    ArrayList<View> views = null;
    boolean drawEnabled = false;

    // Draws the circle for the given child index, then any pending paths once.
    void drawCircleAt(Canvas canvas, int i) {
        // A negative or too-large index, a null list or canvas, or a false flag makes the call do
        // nothing.
        if (this.drawEnabled && i >= 0 && this.circles != null && i < this.circles.size() && canvas != null) {
            SimpleChoker$Circle circle = this.circles.get(i);
            canvas.drawCircle(circle.centerX, circle.centerY, circle.radius, circle.paint);
            if (circle.outlinePath != null) {
                canvas.drawPath(circle.outlinePath, circle.paint);
                // Setting each path to null right after drawing it means later calls for this
                // index draw only the circle.
                circle.outlinePath = null;
            }
            if (circle.fillPath != null) {
                canvas.drawPath(circle.fillPath, circle.paint);
                circle.fillPath = null;
            }
            if (circle.shadowPath != null) {
                canvas.drawPath(circle.shadowPath, circle.paint);
                circle.shadowPath = null;
            }
        }
    }
}
