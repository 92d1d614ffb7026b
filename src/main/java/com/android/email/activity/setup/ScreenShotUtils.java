/*
 * Static helpers that block or allow screen capture on one window. setScreenCaptureDisabled first
 * sets or clears FLAG_SECURE and then the two recording flags, and setScreenShotForbidden forwards
 * to it. A null window is logged and left alone.
 */
package com.android.email.activity.setup;

import android.view.Window;
import android.view.WindowManager;

import com.android.baseutils.LogUtils;
import com.hihonor.android.view.WindowManagerEx;

/**
 * 截屏与录屏控制工具类
 *
 */
public class ScreenShotUtils {
    private ScreenShotUtils() {
    }

    /**
     * 禁用截屏
     * @param window 当前界面窗口
     * @param disable 禁用截屏标识，true禁用，false取消禁用
     */
    public static void setScreenCaptureDisabled(Window window, boolean disable) {
        if (window == null) {
            LogUtils.w("ScreenShotUtils", " disableScreenCapture: window is null!");
            return;
        }
        setSecureFlag(window, disable);
        setScreenRecordingDisabled(window, disable);
    }

    /** Same as setScreenCaptureDisabled, under the name the password dialogs use. */
    public static void setScreenShotForbidden(Window window, boolean forbidden) {
        setScreenCaptureDisabled(window, forbidden);
    }

    /**
     * 禁用录屏
     * @param window 当前窗口
     * @param disable 禁用录屏标识，true禁用，false取消禁用
     */
    public static void setScreenRecordingDisabled(Window window, boolean disable) {
        if (window == null) {
            LogUtils.w("ScreenShotUtils", "disableScreenRecording: window is null!");
            return;
        }
        final WindowManager.LayoutParams origParam = window.getAttributes();
        // The two flags are added or cleared on a LayoutParamsEx wrapper built from the window's
        // current attributes: true adds both and false clears both.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(
            origParam);
        if (disable) {
            layoutParamsEx.addHwFlags(4096);
            layoutParamsEx.addHwFlags(8192);
        } else {
            layoutParamsEx.clearHwFlags(4096);
            layoutParamsEx.clearHwFlags(8192);
        }
        window.clearFlags(0);
    }

    private static void setSecureFlag(Window window, boolean disable) {
        if (disable) {
            // FLAG_SECURE makes the system treat the window's content as secure, which keeps it
            // out of screenshots and off non-secure displays.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
