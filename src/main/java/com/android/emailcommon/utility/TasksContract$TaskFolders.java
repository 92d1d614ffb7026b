/*
 * Exposes the task provider URI for folder rows, the "exchange_tags" path under
 * TasksContract.contentUri; the class cannot be instantiated.
 */
package com.android.emailcommon.utility;

import android.net.Uri;

public final class TasksContract$TaskFolders implements TasksContract$SyncColumns {
    /**
     * tasks folders uri
     */
    public static final Uri taskFoldersUri =
            Uri.withAppendedPath(TasksContract.contentUri, "exchange_tags");

    private TasksContract$TaskFolders() {
    }
}
