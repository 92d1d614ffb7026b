/*
 * Finishes a circle's fade-out: the circle goes back to an empty ring if it is still in the remove
 * type, and the remove animator is cleared so a later remove starts afresh.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class RemoveEndListener extends AnimatorListenerAdapter {
    final PinCircle circle;

    RemoveEndListener(PinCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.circle.drawType == DrawType.DRAW_TYPE_REMOVE_DISAPPEAR_CIRCLE) {
            this.circle.drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
        }
        circle.removeAnimator = null;
    }
}
