// Stand-in for Honor's UI kit PinCircle part AppearUpdateListener: follows the fill-in animation of a PIN circle.
package com.hihonor.uikit.hwedittext.widget;

import android.animation.ValueAnimator;

class AppearUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PinCircle circle;

    AppearUpdateListener(PinCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.circle.appearProgress = (Float) animation.getAnimatedValue();
        this.circle.pinView.invalidate();
    }
}
