/*
 * Builds the spoken description for the picker and filters accessibility events.
 * sendAccessibilityEvent first rebuilds mAccessibilityDescription from the current value text, the
 * suffix, the scroll type and the state of the fling and spring-back scrollers. It sends the event
 * only when that text differs from the last one sent. The initialize and populate hooks then
 * control what the event carries: the description goes only into the initialize step, and only
 * once the adjust scroller has stopped.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Builds the picker's accessibility description and sends events only when it changes.
 *
 */
class AccessibilityHelper extends View.AccessibilityDelegate {
    final HwAdvancedNumberPicker picker;
    private String lastDescription = "";
    private String lastText = "";

    AccessibilityHelper(HwAdvancedNumberPicker picker) {
        this.picker = picker;
    }

    /**
     * Scroll type 0, or no scroll-type support, gives value plus suffix; type 1 gives the value
     * alone; type 2 depends on scrolling state; any other type leaves the previous description in
     * place.
     */
    private void updateDescription() {
        if (!picker.mIsScrollTypeSupported) {
            picker.mAccessibilityDescription = picker.mCurrentValueText + picker.mDescriptionSuffix;
        } else if (picker.mAccessibilityScrollType == 0) {
            picker.mAccessibilityDescription = picker.mCurrentValueText + picker.mDescriptionSuffix;
        } else if (picker.mAccessibilityScrollType == 1) {
            picker.mAccessibilityDescription = picker.mCurrentValueText;
        } else if (picker.mAccessibilityScrollType == 2) {
            updateScrollingDescription();
        }
        // lastText is updated only after the settled check has compared against it, so that check
        // always sees the text from the previous call.
        lastText = picker.mCurrentValueText + "";
    }

    /**
     * While a fling runs, only the value is spoken; after the fling, while spring-back runs, value
     * plus suffix; once both have stopped, the settled rules apply.
     */
    private void updateScrollingDescription() {
        if (picker.mFlingScroller.isFinished()) {
            if (picker.mSpringBackHelper.isFinished()) {
                updateSettledDescription();
                return;
            }
            picker.mAccessibilityDescription = picker.mCurrentValueText + picker.mDescriptionSuffix;
        } else {
            picker.mAccessibilityDescription = picker.mCurrentValueText + "";
        }
    }

    private void updateSettledDescription() {
        // If the value changed since the last call, value plus suffix is spoken; if it did not
        // change, only the suffix is spoken, so the same number is not read twice.
        if (lastText != null && !lastText.equals(picker.mCurrentValueText)) {
            picker.mAccessibilityDescription = picker.mCurrentValueText + picker.mDescriptionSuffix;
        } else {
            picker.mAccessibilityDescription = picker.mDescriptionSuffix;
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        if (host == null || event == null) {
            return;
        }
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(HwAdvancedNumberPicker.class.getSimpleName());
        // Clearing the text list and blanking the description while the adjust scroller moves
        // keeps intermediate values from being announced.
        event.getText().clear();
        if (picker.mAdjustScroller.isFinished()) {
            event.setContentDescription(picker.mAccessibilityDescription);
        } else {
            event.setContentDescription(null);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        if (host == null || event == null) {
            return;
        }
        super.onPopulateAccessibilityEvent(host, event);
        // The populate step never carries the description; it is set only during initialization.
        event.setContentDescription(null);
    }

    @Override
    public void sendAccessibilityEvent(View host, int eventType) {
        updateDescription();
        // Duplicate suppression: two calls with the value unchanged produce one event, and a null
        // description never sends.
        if (picker.mAccessibilityDescription != null
                && !picker.mAccessibilityDescription.equals(lastDescription)) {
            lastDescription = picker.mAccessibilityDescription;
            super.sendAccessibilityEvent(host, eventType);
        }
    }
}
