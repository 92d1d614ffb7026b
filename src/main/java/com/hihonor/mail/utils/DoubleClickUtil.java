/*
 * Debounces clicks per integer type by remembering the last accepted click time of each type in a
 * static map and treating another click within one second as a double click.
 */
package com.hihonor.mail.utils;

import com.android.mail.utils.LogUtils;

import java.util.HashMap;

public class DoubleClickUtil {
    private static HashMap<Integer, Long> lastClickTimes = new HashMap<Integer, Long>();

    private DoubleClickUtil() {
    }

    public static boolean isDoubleClick(int type) {
        long currentTime = System.currentTimeMillis();
        long difference;
        if (lastClickTimes.containsKey(type)) {
            long lastTime = lastClickTimes.get(type);
            // The absolute difference also catches a clock that moved backwards, for example last
            // 5600 and now 5000 gives 600.
            difference = currentTime > lastTime ? currentTime - lastTime : lastTime - currentTime;
            if (difference < 1000L) {
                LogUtils.info("DoubleClickUtil", "double clicked in 1s, return true");
                // A rejected click does not update the stored time, so the one-second window runs
                // from the last accepted click.
                return true;
            }
        }
        lastClickTimes.put(type, currentTime);
        return false;
    }
}
