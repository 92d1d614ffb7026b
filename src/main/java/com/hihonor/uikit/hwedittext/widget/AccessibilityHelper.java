/*
 * Accessibility delegate for the PIN view: an accessibility click first focuses the view and asks
 * for the soft keyboard, and the default action handling still runs afterwards.
 */
package com.hihonor.uikit.hwedittext.widget;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

class AccessibilityHelper extends View.AccessibilityDelegate {
    final HnPinEditText pinView;

    AccessibilityHelper(HnPinEditText pinView) {
        this.pinView = pinView;
    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            this.pinView.focus();
        }
        return super.performAccessibilityAction(view, action, bundle);
    }
}
