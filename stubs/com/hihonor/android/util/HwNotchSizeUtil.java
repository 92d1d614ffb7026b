// Stand-in for Honor's platform API com.hihonor.android.util.HwNotchSizeUtil: the size of the
// screen's notch. This device's screen has no notch.
package com.hihonor.android.util;

public class HwNotchSizeUtil {
    private HwNotchSizeUtil() {
    }

    public static boolean hasNotchInScreen() {
        return false;
    }

    /** Width and height of the notch. */
    public static int[] getNotchSize() {
        return new int[] {0, 0};
    }

    /** Width and height of the notch on the given display. */
    public static int[] getNotchSize(int displayId) {
        return new int[] {0, 0};
    }
}
