package com.hihonor.uikit.hwadvancednumberpicker.widget;

/**
 * Lowers the picker's fade level by one step and redraws it.
 *
 */
class FadeOutRunnable implements Runnable {
    final HwAdvancedNumberPicker picker;

    FadeOutRunnable(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void run() {
        picker.mFadeLevel -= 1.5F;
        // Cleared so that the next fade step can be scheduled; each run lowers the level by 1.5.
        picker.mIsFadeScheduled = false;
        picker.invalidate();
    }
}
