/*
 * Contract for canvas-drawn effects whose size and corner radius can change.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Canvas;

public interface VisualEffect {
    void draw(Canvas canvas);

    void setSize(float width, float height);

    void setRadius(float radius);
}
