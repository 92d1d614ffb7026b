/*
 * Keeps the picker's accessibility description in step with the system. Each time accessibility is
 * switched on or off, the new state and the AccessibilityManager given at construction are passed
 * to setAccessibilityDescriptionEnabled.
 */
package com.hihonor.uikit.hwadvancednumberpicker.widget;

import android.view.accessibility.AccessibilityManager;

/**
 * Forwards accessibility state changes to the picker.
 *
 */
class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {
    final HwAdvancedNumberPicker picker;
    /**
     * Held only to pass along with every state change.
     */
    final AccessibilityManager accessibilityManager;

    AccessibilityStateListener(HwAdvancedNumberPicker picker, AccessibilityManager accessibilityManager) {
        this.picker = picker;
        this.accessibilityManager = accessibilityManager;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        picker.setAccessibilityDescriptionEnabled(enabled, accessibilityManager);
    }
}
