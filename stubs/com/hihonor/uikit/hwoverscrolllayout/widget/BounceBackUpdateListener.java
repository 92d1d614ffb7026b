// Stand-in for Honor's UI kit HwOverScrollLayout part BounceBackUpdateListener: moves the content by each step of
// the bounce animation.
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.animation.ValueAnimator;

class BounceBackUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final BounceBackRunnable runnable;

    private int lastValue;

    BounceBackUpdateListener(BounceBackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        runnable.dispatchBounce(value - lastValue);
        lastValue = value;
    }
}
