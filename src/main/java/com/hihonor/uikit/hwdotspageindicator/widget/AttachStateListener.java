/*
 * Mirrors the indicator's window attachment into mAttachedToWindow and, only while auto play is
 * enabled, starts auto play when attached and stops it when detached.
 */
package com.hihonor.uikit.hwdotspageindicator.widget;

import android.view.View;

/**
 * Tracks the attach state of the indicator and starts or stops auto play accordingly.
 *
 */

class AttachStateListener implements View.OnAttachStateChangeListener {
    final HwDotsPageIndicator indicator;

    AttachStateListener(HwDotsPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        indicator.mAttachedToWindow = true;
        if (indicator.mIsAutoPlay) {
            indicator.startAutoPlay();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // Stopping auto play also clears mIsAutoPlay, so a later attach does not restart it on its
        // own.
        indicator.mAttachedToWindow = false;
        if (indicator.mIsAutoPlay) {
            indicator.stopAutoPlay();
        }
    }
}
