/*
 * Ends a page-turn fade on a HwDotsIndicator: when the animator finishes, it clears the turning
 * flag and redraws, so the previous selected dot is no longer drawn.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

class AnimEndListener extends AnimatorListenerAdapter {
    final HwDotsIndicator indicator;

    AnimEndListener(HwDotsIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        indicator.mIsTurnedPages = false;
        indicator.invalidate();
        HnLogger.info("HwDotsIndicator", "onAnimationEnd. ");
    }
}
