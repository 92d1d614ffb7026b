// Stand-in for Honor's UI kit HwDisplayModeUtils: tells how the app is shown on the display.
package com.hihonor.uikit.hwadvancednumberpicker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public final class HwDisplayModeUtils {
    private HwDisplayModeUtils() {
    }

    /** Whether the activity of the context is in multi-window (split screen or free form) mode. */
    public static boolean isAppInMultiWindow(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return ((Activity) current).isInMultiWindowMode();
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return false;
    }
}
