package com.android.emailcommon.utility;

/**
 * tasks sync columns
 */
public interface TasksContract$SyncColumns {
}
