// Stand-in for Honor's UI kit HwOverScrollLayout part BounceBackAnimatorListener: brings the content back to rest
// when the bounce ends.
package com.hihonor.uikit.hwoverscrolllayout.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BounceBackAnimatorListener extends AnimatorListenerAdapter {
    private final BounceBackRunnable runnable;

    BounceBackAnimatorListener(BounceBackRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        runnable.layout.startScrollToOffset(0, 0);
    }
}
