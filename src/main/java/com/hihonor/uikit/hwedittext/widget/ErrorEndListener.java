/*
 * Finishes one circle's error shake: the circle returns to an empty ring if it is still in the
 * error type, and its animation flags are cleared. The circle with no previous one, circle 0, ends
 * the cascade by resetting the whole view.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ErrorEndListener extends AnimatorListenerAdapter {
    final PinCircle circle;

    ErrorEndListener(PinCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.circle.drawType == DrawType.DRAW_TYPE_ERROR_DISAPPEAR_CIRCLE) {
            this.circle.drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
        }
        this.circle.errorAnimating = false;
        this.circle.errorAnimator = null;
        if (this.circle.previousCircle == null) {
            this.circle.resetCircles();
        }
    }
}
