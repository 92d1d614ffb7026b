/*
 * Each animation frame copies the animator's value into the circle's appearProgress and
 * invalidates the PIN view so that it redraws.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.animation.ValueAnimator;

/**
 * Follows the fill-in animation of a PIN circle.
 */
class AppearUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PinCircle circle;

    AppearUpdateListener(PinCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs a float animator; any other value type throws ClassCastException.
        this.circle.appearProgress = (Float) animation.getAnimatedValue();
        this.circle.pinView.invalidate();
    }
}
