package com.hihonor.emailcommon.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.baseutils.LogUtils;

/**
 * Counts the failed initial syncs of each Exchange calendar folder, in the app's preferences.
 */
public final class SyncFailCounterUtils {
    private static final String TAG = "SyncFailCounterUtils";

    private static final String PREFS_NAME = "calendar_sync_fail_counter";

    private SyncFailCounterUtils() {
    }

    /**
     * A failed initial sync adds one to the folder's count; any successful sync clears it.
     */
    public static void updateCalendarSyncFailCount(Context context, long mailboxId,
            boolean isInit, boolean isException) {
        if (context == null || mailboxId < 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = Long.toString(mailboxId);
        if (!isException) {
            prefs.edit().remove(key).apply();
        } else if (isInit) {
            int count = prefs.getInt(key, 0) + 1;
            prefs.edit().putInt(key, count).apply();
            LogUtils.i(TAG, "calendar initial sync of mailbox %d failed %d time(s)", mailboxId,
                    count);
        }
    }

}
