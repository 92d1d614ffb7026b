// Stand-in for Honor's platform API com.hihonor.android.util.HwPCUtilsEx: desktop (PC cast)
// mode. This device has no desktop mode, so it is never in it.
package com.hihonor.android.util;

public class HwPCUtilsEx {
    private HwPCUtilsEx() {
    }

    public static boolean isPcCastMode() {
        return false;
    }
}
