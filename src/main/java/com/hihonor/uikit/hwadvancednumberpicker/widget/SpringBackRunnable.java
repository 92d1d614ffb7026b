package com.hihonor.uikit.hwadvancednumberpicker.widget;

/**
 * Springs the picker back so that an element sits at the initial scroll offset.
 *
 */
class SpringBackRunnable implements Runnable {
    final HwAdvancedNumberPicker picker;

    SpringBackRunnable(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void run() {
        picker.mPreviousScrollerY = 0;
        // Already aligned with the resting offset, so the spring-back finishes without animating.
        if (picker.mInitialScrollOffset == picker.mCurrentScrollOffset) {
            picker.finishSpringBack();
            return;
        }
        // With 60 px elements, an offset of 40 exceeds 30 and becomes -20, so the picker moves on
        // to the next element instead of back.
        int offset = picker.mInitialScrollOffset - picker.mCurrentScrollOffset;
        // snap to the nearer element when more than half an element away
        if (Math.abs(offset) > picker.mSelectorElementHeight / 2) {
            offset += offset > 0 ? -picker.mSelectorElementHeight : picker.mSelectorElementHeight;
        }
        picker.mSpringBackFriction = 1.0;
        if (offset < 0) {
            picker.mSpringBackHelper.springBack(0, 0, offset - 1);
        } else {
            picker.mSpringBackHelper.springBack(0, offset + 1, 0);
        }
        picker.invalidate();
    }
}
