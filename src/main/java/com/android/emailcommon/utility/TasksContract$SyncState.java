/*
 * Holds the URI of the task provider's sync-state table, "syncstate" appended to
 * TasksContract.contentUri; the class cannot be instantiated.
 */
package com.android.emailcommon.utility;

import android.net.Uri;
import android.provider.SyncStateContract;

public final class TasksContract$SyncState implements SyncStateContract.Columns {
    /**
     * /syncstate uri
     */
    public static final Uri syncStateUri =
            Uri.withAppendedPath(TasksContract.contentUri, "syncstate");

    private TasksContract$SyncState() {
    }
}
