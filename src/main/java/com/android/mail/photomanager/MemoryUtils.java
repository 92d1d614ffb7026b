package com.android.mail.photomanager;

import android.app.ActivityManager;
import android.content.Context;

import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Memory facts that size the photo caches.
 */
public class MemoryUtils {
    private static long totalMemorySize = -1;

    private MemoryUtils() {
    }

    /** The device's total memory in bytes (read once). */
    public static synchronized long getTotalMemorySize() {
        if (totalMemorySize < 0) {
            ActivityManager manager = (ActivityManager) HnUtils.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            totalMemorySize = info.totalMem;
        }
        return totalMemorySize;
    }
}
