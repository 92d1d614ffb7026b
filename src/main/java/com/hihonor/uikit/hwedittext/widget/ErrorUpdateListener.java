/*
 * Copies the error animator's integer value, 0 to 150, into the circle for drawError and redraws
 * the view. At 50 it hands the shake on to the previous circle, so the cascade runs from the last
 * filled circle back to the first.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.animation.ValueAnimator;

class ErrorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PinCircle circle;

    ErrorUpdateListener(PinCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.circle.animValue = (Integer) animation.getAnimatedValue();
        // halfway through the first shake step, start the previous circle's error animation
        if (circle.animValue >= 50 && this.circle.previousCircle != null
                && !this.circle.previousCircle.isErrorAnimating()) {
            this.circle.previousCircle.startError();
        }
        this.circle.pinView.invalidate();
    }
}
