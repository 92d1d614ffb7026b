/*
 * Copies each frame's animated value into the indicator's animatedFraction and redraws; the
 * animator must produce Float values or the cast throws.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.animation.ValueAnimator;

class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HwDotsIndicator indicator;

    AnimUpdateListener(HwDotsIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        indicator.animatedFraction = (Float) valueAnimator.getAnimatedValue();
        indicator.invalidate();
    }
}
