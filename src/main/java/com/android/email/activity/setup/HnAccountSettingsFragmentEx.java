/*
 * Static helpers for account settings that deal with task and notes sync. They check whether the
 * "eas" service is enabled, ask the ContentResolver whether an account's task or note authority is
 * syncable, clear a per-account task flag in shared preferences, and set the sync interval of an
 * account's mailboxes of one type. The helpers share no state and read or write only through the
 * given map, account or context. getInstance asks the extension loader for an instance and falls
 * back to a plain one, so it never returns null.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils.EmailServiceInfo;
import com.hihonor.extemsion.HnExtensionUtils;

import java.util.Map;

public class HnAccountSettingsFragmentEx {
    private static final String TASK_PROTOCOL = "eas";

    /**
     * A missing "eas" entry counts the same as a disabled one, so a map without that key gives
     * true.
     */
    public static boolean shouldUpdateResourceWithTask(Map<String, EmailServiceInfo> resultMap) {
        EmailServiceInfo info = resultMap.get(TASK_PROTOCOL);
        return info == null || !info.enabled;
    }

    /**
     * getIsSyncable reports a positive value when syncable, 0 when not and a negative value when
     * unknown, so an unknown state also counts as supported here.
     */
    public static boolean isAccSupportTask(Account ac) {
        return ContentResolver.getIsSyncable(ac, "com.hihonor.provider.calendar.exchange.task") != 0;
    }

    public static boolean isAccSupportNotes(Account ac) {
        return ContentResolver.getIsSyncable(ac, "com.hihonor.provider.notepad.exchange.note") != 0;
    }

    /**
     * The flag is stored under the account id as a string; it is removed only when it is present
     * and true, so a stored false stays.
     */
    public static void deleteTaskSyncSign(long accountId, Context context) {
        if (context == null) {
            LogUtils.w("LogUtils", "deleteTaskSyncSign-> context is null");
            return;
        }
        SharedPreferences taskSyncPrefer = context.getSharedPreferences("isSupportTask", 0);
        if (taskSyncPrefer != null && taskSyncPrefer.getBoolean(String.valueOf(accountId), false)) {
            // commit writes synchronously, so the key is gone when the method returns.
            taskSyncPrefer.edit().remove(String.valueOf(accountId)).commit();
        }
    }

    /**
     * Sets the sync interval of the account's folders of the given type (for example 67 tasks,
     * 70 notes; -1 stops their sync).
     */
    public static void updateFolderSyncByType(com.android.emailcommon.provider.Account account,
            Context context, int type, int syncInterval) {
        if (account == null || context == null) {
            return;
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("syncInterval", syncInterval);
        // Every mailbox row with this account id and type is updated at once; an account with id 5
        // passes the selection arguments "5" and the type as text.
        context.getContentResolver().update(com.android.emailcommon.provider.Mailbox.CONTENT_URI,
                values, "accountKey=? AND type=?",
                new String[] {String.valueOf(account.id), String.valueOf(type)});
    }

    public static HnAccountSettingsFragmentEx getInstance() {
        HnAccountSettingsFragmentEx ext = (HnAccountSettingsFragmentEx) HnExtensionUtils.createObj(HnAccountSettingsFragmentEx.class);
        // The fallback builds a new plain instance on each call that gets null from the loader.
        return ext != null ? ext : new HnAccountSettingsFragmentEx();
    }
}
