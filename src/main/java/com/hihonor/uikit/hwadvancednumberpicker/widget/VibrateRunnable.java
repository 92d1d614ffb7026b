/*
 * Performs a picker vibration for the view and feedback type fixed at construction. It first
 * consumes the pending vibrate request while holding the picker's mVibrateLock, then calls vibrate
 * after the lock is released.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.View;

/**
 * Consumes a pending vibration request and performs the feedback.
 *
 */
class VibrateRunnable implements Runnable {
    final HwAdvancedNumberPicker picker;
    private int feedbackType;
    private View view;

    VibrateRunnable(HwAdvancedNumberPicker picker, int feedbackType, View view) {
        this.picker = picker;
        this.feedbackType = feedbackType;
        this.view = view;
    }

    @Override
    public void run() {
        synchronized (picker.mVibrateLock) {
            picker.consumeVibrateRequest();
        }
        picker.vibrate(view, feedbackType);
    }
}
