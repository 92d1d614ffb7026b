/*
 * Defines the task table URI, the projection that TasksContract's queries read, and two lookup
 * tables that translate incoming importance and completion codes into stored values. The static
 * block fills both tables once, at class load.
 */
package com.android.emailcommon.utility;

import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseIntArray;

public final class TasksContract$Tasks implements BaseColumns, TasksContract$SyncColumns, TasksContract$TasksColumns {
    /**
     * tasks messages uri
     */
    public static final Uri tasksUri =
            Uri.withAppendedPath(TasksContract.contentUri, "exchange_tasks");

    /**
     * task message importance
     * EAS:1--High
     * CESM:3(0--Low,1--Medium,2--High)
     */
    public static final SparseIntArray importanceMap = new SparseIntArray(3);

    /**
     * task complete status
     * EAS:0--uncomplete 1--complete
     * CESM:1--uncomplete 2--complete
     */
    public static final SparseIntArray statusMap = new SparseIntArray(2);

    static {
        // Keys 0 and 1 both give 0 and key 2 gives 1, so two inputs share one output.
        importanceMap.put(0, 0);
        importanceMap.put(1, 0);
        importanceMap.put(2, 1);

        // Key 0 gives 1 and key 1 gives 2, so get(1) returns 2; a key that is not listed, such as
        // 5, gives 0 from SparseIntArray.get.
        statusMap.put(0, 1);
        statusMap.put(1, 2);
    }

    /**
     * query projection
     */
    final static String[] projection = {
            TasksContract$Tasks._ID,
            TasksContract$Tasks.BODY,
            TasksContract$Tasks.DESCRIPTION,
            TasksContract$Tasks.IMPORTANCE,
            TasksContract$Tasks.REMINDER_TIME,
            TasksContract$Tasks.REMINDER_TYPE,
            TasksContract$Tasks.COMPLETE,
            TasksContract$Tasks.DATE_COMPLETED,
            TasksContract$Tasks.DELETE_FLAG,
            TasksContract$Tasks.DIRTY,
            TasksContract$Tasks.GUILD,
            TasksContract$Tasks.NOTES_ID,
            "data2",
    };

    private TasksContract$Tasks() {
    }
}
