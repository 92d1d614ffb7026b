/*
 * Turns generic motion scroll events, such as a mouse wheel, into picker scrolling. The vertical
 * scroll axis is truncated to whole notches, each notch moves the picker by one element height,
 * and the picker is then redrawn.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hwunifiedinteract.widget.HwGenericEventDetector.OnScrollListener;

/**
 * Scrolls the picker by whole elements on generic scroll events.
 *
 */
class GenericScrollListener implements OnScrollListener {
    final HwAdvancedNumberPicker picker;

    GenericScrollListener(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onScrollBy(float xOffset, float yOffset, @NonNull MotionEvent event) {
        // The cast truncates toward zero, so 0.5 scrolls nothing and -1.7 scrolls by minus one
        // element height; the x and y offset arguments are ignored and the event is always
        // consumed.
        int delta = (int) event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        picker.scrollBy(0, (delta * picker.mSelectorElementHeight));
        picker.invalidate();
        return true;
    }
}
