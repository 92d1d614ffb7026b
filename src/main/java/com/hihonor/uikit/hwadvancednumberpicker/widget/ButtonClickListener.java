/*
 * Turns taps on the picker's two buttons into single steps. The view id selects stepDown for the
 * decrement button or stepUp for the increment button; any other view, or a null one, is only
 * logged.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.View;

import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwadvancednumberpicker.R;

/**
 * Handles clicks on the increment and decrement buttons.
 *
 */
class ButtonClickListener implements View.OnClickListener {
    final HwAdvancedNumberPicker picker;

    ButtonClickListener(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            HnLogger.warning(HwAdvancedNumberPicker.TAG, "null view.");
            return;
        }
        if (view.getId() == R.id.hwadvancednumberpicker_decrement) {
            // The current text is saved before stepping changes it, so the picker still holds the
            // text shown before the step.
            picker.mPreviousValueText = picker.mCurrentValueText;
            picker.stepDown();
        } else if (view.getId() == R.id.hwadvancednumberpicker_increment) {
            picker.mPreviousValueText = picker.mCurrentValueText;
            picker.stepUp();
        } else {
            HnLogger.warning(HwAdvancedNumberPicker.TAG, "nothing to do.");
        }
    }
}
