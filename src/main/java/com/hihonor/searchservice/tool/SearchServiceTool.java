/*
 * Checks in turn for a non-null context, the msc.config.globalSearch system property, a package
 * manager and an installed com.hihonor.searchservice package, returning false at the first check
 * that fails.
 */
package com.hihonor.searchservice.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.searchservice.logger.DSLog;

public final class SearchServiceTool {
    private static final String TAG = "SearchServiceTool";

    private SearchServiceTool() {
    }

    public static boolean isSearchServiceAvailable(Context context) {
        if (context == null) {
            DSLog.error(TAG, "context is null");
            return false;
        }
        // The property defaults to true, so a device that lacks it counts as supported.
        boolean isValidDevice = SystemPropertiesEx.getBoolean("msc.config.globalSearch", true);
        if (!isValidDevice) {
            DSLog.error(TAG, "msc.config.globalSearch is false, not support HnSearchService");
            return false;
        }
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            return false;
        }
        // A missing package makes getApplicationInfo throw NameNotFoundException; RuntimeException
        // is caught as well, so any failure of the query yields false instead of propagating.
        try {
            ApplicationInfo info =
                    manager.getApplicationInfo("com.hihonor.searchservice", 0);
            if (info == null) {
                DSLog.error(TAG, "com.hihonor.searchservice is not installed");
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            DSLog.error(TAG, "getApplicationInfo throws Exception");
            return false;
        }
    }
}
