package com.android.mail.utils;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.baseutils.LogUtils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.view.WindowManagerEx;

/**
 * curved side display modify compat
 */
public class CurvedSideAdaptUtils {
    private static final String TAG = "CurvedSideAdaptUtils";

    private static final String PROPERTY_MSC_CONFIG = "msc.config.curved_side_disp";

    /**
     * Static helpers only; the constructor throws so no instance can exist, even through
     * reflection.
     */
    private CurvedSideAdaptUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * getSafeInsets
     *
     * @param view view object
     * @return Rect
     */
    public static Rect getSafeInsets(View view) {
        if (view == null) {
            LogUtils.w(TAG, "getSafeInsets->view is null");
            return null;
        }
        // Null covers both a null view and the property being unset, so callers must read null as
        // no insets.
        return isCurvedSideEnabled() ? WindowManagerEx.LayoutParamsEx.getDisplaySafeInsets(view.getRootWindowInsets()) : null;
    }

    /**
     * Subtracts the curved side safe insets from the width in the natural rotation
     *
     * @param window windowObject Main window
     * @param width Show the div width
     * @return int
     */
    public static int subtractSafeInsets(Window window, int width) {
        int resultWidth = width;
        int deduction = 0;
        if (window != null) {
            Rect rect = getSafeInsets(window.getDecorView());
            // Insets are subtracted only in natural rotation. In other rotations, or with no
            // insets, width is returned unchanged. Example: width 1080 with left 40 and right 40
            // gives 1000.
            if (window.getWindowManager().getDefaultDisplay().getRotation() ==
                    Surface.ROTATION_0 && rect != null) {
                deduction = rect.left + rect.right;
                resultWidth = resultWidth - deduction;
            }
        }
        return resultWidth;
    }

    /**
     * is curved side disp enable
     *
     * @return boolean
     */
    public static boolean isCurvedSideEnabled() {
        // Any non-empty property value enables the mode; an unset property reads as the empty
        // default.
        return !TextUtils.isEmpty(SystemPropertiesEx.get(PROPERTY_MSC_CONFIG, ""));
    }

    /**
     * set curved side mode
     *
     * @param window windowObject Main window
     */
    public static void setCurvedSideMode(Window window) {
        if (!isCurvedSideEnabled()) {
            return;
        }
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            new WindowManagerEx.LayoutParamsEx(attributes).setDisplaySideMode(1);
            // Writing the attributes back is what makes the window apply the changed side mode.
            window.setAttributes(attributes);
        }
    }
}
