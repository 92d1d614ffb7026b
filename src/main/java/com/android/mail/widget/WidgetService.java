package com.android.mail.widget;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Helpers of the mail widgets' data service.
 */
public class WidgetService {
    private static final String APP_LOCK_STATUS = "app_lock_func_status";
    private static final String APP_LOCK_LIST = "app_lock_list";

    private WidgetService() {
    }

    /** Whether the user has put this app behind the system's app lock. */
    public static boolean isAppLocked(Context context) {
        if (Settings.Secure.getInt(context.getContentResolver(), APP_LOCK_STATUS, 0) != 1) {
            return false;
        }
        String lockedApps = Settings.Secure.getString(context.getContentResolver(), APP_LOCK_LIST);
        if (TextUtils.isEmpty(lockedApps)) {
            return false;
        }
        for (String app : lockedApps.split(";")) {
            if (context.getPackageName().equals(app.trim())) {
                return true;
            }
        }
        return false;
    }
}
