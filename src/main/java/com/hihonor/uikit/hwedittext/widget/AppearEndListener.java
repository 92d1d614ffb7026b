/*
 * Finishes a circle's fade-in: the circle becomes a solid disc if nothing changed its type
 * meanwhile, and its appear animator is cleared.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AppearEndListener extends AnimatorListenerAdapter {
    final PinCircle circle;

    AppearEndListener(PinCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.circle.drawType == DrawType.DRAW_TYPE_APPEAR_CIRCLE) {
            this.circle.drawType = DrawType.DRAW_TYPE_SOLID_CIRCLE;
        }
        // Nulling lets the next appear draw build a fresh animator.
        circle.appearAnimator = null;
    }
}
