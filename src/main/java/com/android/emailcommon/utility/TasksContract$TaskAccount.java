/*
 * Exposes the task provider URI for account rows, the "exchange_folder" path under
 * TasksContract.contentUri, with BaseColumns and sync column names.
 */
package com.android.emailcommon.utility;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TasksContract$TaskAccount implements BaseColumns, TasksContract$SyncColumns {
    /**
     * tasks accounts uri
     */
    public static final Uri taskAccountUri =
            Uri.withAppendedPath(TasksContract.contentUri, "exchange_folder");

    private TasksContract$TaskAccount() {
    }
}
