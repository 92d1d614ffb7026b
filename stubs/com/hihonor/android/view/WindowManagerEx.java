// Stand-in for Honor's platform API com.hihonor.android.view.WindowManagerEx: vendor window
// attributes. The vendor flags and the side display mode are kept per window's LayoutParams;
// this window manager applies none of them.
package com.hihonor.android.view;

import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class WindowManagerEx {
    private WindowManagerEx() {
    }

    public static class LayoutParamsEx {
        private static final Map<WindowManager.LayoutParams, int[]> VENDOR_ATTRS = new WeakHashMap<>();

        private final WindowManager.LayoutParams params;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            this.params = params;
        }

        /** [0] the vendor flags, [1] the side display mode. */
        private int[] attrs() {
            synchronized (VENDOR_ATTRS) {
                return VENDOR_ATTRS.computeIfAbsent(params, p -> new int[2]);
            }
        }

        public void addHwFlags(int flags) {
            int[] attrs = attrs();
            attrs[0] |= flags;
        }

        public void clearHwFlags(int flags) {
            int[] attrs = attrs();
            attrs[0] &= ~flags;
        }

        public void setDisplaySideMode(int mode) {
            attrs()[1] = mode;
        }

        /** The insets that keep content clear of the display's cutout, or null without insets. */
        public static Rect getDisplaySafeInsets(WindowInsets insets) {
            if (insets == null) {
                return null;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
                return new Rect();
            }
            return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
    }
}
