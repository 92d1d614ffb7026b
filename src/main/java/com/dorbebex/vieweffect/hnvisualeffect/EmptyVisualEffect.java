/*
 * An effect whose draw does nothing, keeping the shared size and radius handling.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import android.graphics.Canvas;

public class EmptyVisualEffect extends AbstractVisualEffect {

    public EmptyVisualEffect(EffectParams params) {
        super(params);
    }

    @Override
    public void draw(Canvas canvas) {
    }

}
