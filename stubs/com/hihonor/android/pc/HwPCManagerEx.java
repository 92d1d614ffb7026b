// Stand-in for Honor's platform API com.hihonor.android.pc.HwPCManagerEx: projection to a
// Windows PC. This device has no projection, so it is never in that mode.
package com.hihonor.android.pc;

public class HwPCManagerEx {
    private HwPCManagerEx() {
    }

    public static boolean isInWindowsCastMode() {
        return false;
    }
}
