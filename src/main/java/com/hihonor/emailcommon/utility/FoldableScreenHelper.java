/*
 * Queries the platform fold-screen manager through reflection, so the code also runs on devices
 * that lack it. The static block looks up the class and its methods once and caches whether the
 * device is foldable and, only if it is, whether it folds vertically inward. getDisplayMode
 * instead calls the platform on every use, so isFolded follows the current posture. A failed
 * lookup leaves both cached flags false and the display mode at FOLD_MODE_UNKNOWN.
 */
package com.hihonor.emailcommon.utility;

import com.android.baseutils.LogUtils;

import java.lang.reflect.Method;

public class FoldableScreenHelper {
    private static final String TAG = "FoldableScreenHelper";
    private static Class<?> hwFoldManagerClass;
    private static Method getDisplayModeMethod;
    private static Method isFoldableMethod;
    private static Method isVerticalInwardFoldMethod;
    private static boolean foldable;
    private static boolean verticalInwardFold;

    /**
     * display mode returned when it cannot be read
     */
    private static final int FOLD_MODE_UNKNOWN = 0;

    static {
        try {
            hwFoldManagerClass = Class.forName("com.hihonor.android.fsm.HwFoldScreenManagerEx");
            isFoldableMethod = hwFoldManagerClass.getMethod("isFoldable");
            getDisplayModeMethod = hwFoldManagerClass.getMethod("getDisplayMode");
            Object result = HnUtils.invokeMethodSafely(isFoldableMethod, hwFoldManagerClass, (Object[]) null);
            // A null result counts as not foldable.
            foldable = result != null && (boolean) result;
            if (foldable) {
                // Looked up only once foldable is confirmed, so on other devices this handle stays
                // null and verticalInwardFold stays false.
                isVerticalInwardFoldMethod = hwFoldManagerClass.getMethod("isVerticalInwardFoldDevice");
                result = HnUtils.invokeMethodSafely(isVerticalInwardFoldMethod, hwFoldManagerClass, (Object[]) null);
                verticalInwardFold = result != null && (boolean) result;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "Get HwFoldScreenManagerEx class failed ClassNotFoundException " + e.toString());
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "ClassNotFoundException " + e.toString());
        } catch (SecurityException e) {
            LogUtils.e(TAG, "SecurityException " + e.toString());
        }
    }

    public static int getDisplayMode() {
        // Both handles are null when the static block failed, which falls through to
        // FOLD_MODE_UNKNOWN; a non-Integer result does the same.
        if (getDisplayModeMethod != null && hwFoldManagerClass != null) {
            Object object = HnUtils.invokeMethodSafely(getDisplayModeMethod, hwFoldManagerClass, (Object[]) null);
            if (object instanceof Integer) {
                return (Integer) object;
            }
        }
        return FOLD_MODE_UNKNOWN;
    }

    /**
     * Folded means the main or the sub screen is shown (display modes 2 and 3); mode 1 is the full,
     * unfolded screen.
     */
    public static boolean isFolded() {
        // FOLD_MODE_UNKNOWN, 0, matches neither value, so an unreadable mode counts as unfolded.
        int displayMode = getDisplayMode();
        return displayMode == 2 || displayMode == 3;
    }

    public static boolean isFoldable() {
        return foldable;
    }

    public static boolean isVerticalInwardFoldDevice() {
        return verticalInwardFold;
    }
}
