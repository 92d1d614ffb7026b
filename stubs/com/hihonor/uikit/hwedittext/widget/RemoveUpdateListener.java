// Stand-in for Honor's UI kit PinCircle part RemoveUpdateListener: follows the emptying animation of a PIN circle.
package com.hihonor.uikit.hwedittext.widget;

import android.animation.ValueAnimator;

class RemoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PinCircle circle;

    RemoveUpdateListener(PinCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.circle.removeProgress = (Float) animation.getAnimatedValue();
        this.circle.pinView.invalidate();
    }
}
