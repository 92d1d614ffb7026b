// Stand-in for Honor's platform service com.hihonor.android.tmr.util.TMRManagerProxy: time
// recognition in free text. This device has no recognition engine, so it finds no times.
package com.hihonor.android.tmr.util;

import java.util.Date;

public class TMRManagerProxy {
    private TMRManagerProxy() {
    }

    /** Start and end offsets of the times found in the text; null when none are found. */
    public static int[] getTime(String text) {
        return null;
    }

    /** The dates a time expression stands for, relative to now; null when none are found. */
    public static Date[] convertDate(String text, long now) {
        return null;
    }
}
