package com.android.emailcommon.utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.Optional;

/**
 * Holds the task provider's base URI and query helpers. Every query and the update are scoped to
 * one account by collection name and type.
 */
public final class TasksContract {
    public static final Uri contentUri = Uri.parse("content://com.hihonor.provider.calendar.exchange.task");
    public static final Uri CONTENT_URI = contentUri;

    private TasksContract() {
    }

    /**
     * The tasks to send with a sync request: the account's dirty tasks. With the first sync key,
     * "0", the server accepts no changes, so the result is empty.
     */
    public static Optional<Cursor> queryTasks(Context c, String accountName, String type,
            String syncKey) {
        if (syncKey == null || "0".equals(syncKey)) {
            return Optional.empty();
        }
        return getDirtyTasks(c, accountName, type);
    }

    /**
     * get the dirty data according to the account name and type
     *
     * @return cursor object if successful, and empty otherwise
     * @param c : Context
     * @param accountName: the accountname of account
     * @param type: the type of CollectionName
     */
    public static Optional<Cursor> getDirtyTasks(Context c,
            String accountName, String type) {
        // Any null argument returns empty without querying, so callers cannot tell a bad argument
        // from a provider that returned no cursor.
        if (c == null || accountName == null || type == null){
            LogUtils.w("TasksContract", "getDirtyTasks->invalid param");
            return Optional.empty();
        }

        ContentResolver cr = c.getContentResolver();
        StringBuilder where = new StringBuilder();
        where.append(TasksContract$Tasks.COLLECTION_NAME + "=?")
                .append(" AND " + TasksContract$Tasks.COLLECTION_NAME_TYPE + "=?")
                .append(" AND " + TasksContract$Tasks.DIRTY + "=?");
        // ContentResolver.query can return null, hence ofNullable. A present cursor belongs to the
        // caller, who must close it.
        return Optional.ofNullable(cr.query(TasksContract$Tasks.tasksUri, TasksContract$Tasks.projection,
                where.toString(), new String[]{accountName, type, "1"}, null));
    }

    /**
     * get the dirty data according to the account name, type and collection id
     *
     * @return cursor object if successful, and empty otherwise
     * @param c : Context
     * @param accountName: the accountname of account
     * @param type: the type of CollectionName
     * @param collectionId: the collectionId of account
     */
    public static Optional<Cursor> getDirtyTasksByCollectionId(Context c,
            String accountName, String type,
            String collectionId) {
        if (c == null || accountName == null || type == null || collectionId == null) {
            LogUtils.w("TasksContract", "getDirtyTasksByCollectionId->invalid param");
            return Optional.empty();
        }

        ContentResolver cr = c.getContentResolver();
        StringBuilder where = new StringBuilder();
        where.append(TasksContract$Tasks.COLLECTION_NAME + "=?")
                .append(" AND " + TasksContract$Tasks.COLLECTION_NAME_TYPE + "=?")
                .append(" AND " + TasksContract$Tasks.COLLECTIONID + "=?")
                .append(" AND " + TasksContract$Tasks.DIRTY + "=?");
        // Same as getDirtyTasks, but limited to one collection id.
        return Optional.ofNullable(cr.query(TasksContract$Tasks.tasksUri, TasksContract$Tasks.projection,
                where.toString(), new String[]{accountName, type, collectionId, "1"}, null));
    }

    /**
     * get the data according to the note-id
     *
     * @return cursor object if successful, and empty otherwise
     * @param c : Context
     * @param accountName: the accountname of account
     * @param type: the type of CollectionName
     * @param notesId: the id of data
     */
    public static Optional<Cursor> getTaskByClientId(Context c, String accountName,
            String type, String notesId) {
        if (c == null || accountName == null || type == null || notesId == null) {
            LogUtils.w("TasksContract", "getTaskByClientId->invalid param");
            return Optional.empty();
        }

        ContentResolver cr = c.getContentResolver();
        StringBuilder where = new StringBuilder();
        where.append(TasksContract$Tasks.COLLECTION_NAME + "=?")
                .append(" AND " + TasksContract$Tasks.COLLECTION_NAME_TYPE + "=?")
                .append(" AND " + TasksContract$Tasks.NOTES_ID + "=?");
        // No collection id filter here, so the same notes id can match rows in several collections
        // of the account.
        return Optional.ofNullable(cr.query(TasksContract$Tasks.tasksUri, TasksContract$Tasks.projection,
                where.toString(), new String[]{accountName, type, notesId}, null));
    }

    /**
     * get the data according to the guid and collectionId
     *
     * @return cursor object if successful, and empty otherwise
     * @param c : Context
     * @param accountName: the accountname of account
     * @param type: the type of CollectionName
     * @param collectionId: the collectionId of account
     * @param guid: the guid of task messages
     */
    public static Optional<Cursor> getTaskByServerId(Context c, String accountName,
            String type, String collectionId, String guid) {
        if (c == null || accountName == null || type == null ||
                collectionId == null || guid == null) {
            LogUtils.w("TasksContract", "getTaskByServerId->invalid param");
            return Optional.empty();
        }

        ContentResolver cr = c.getContentResolver();
        StringBuilder where = new StringBuilder();
        where.append(TasksContract$Tasks.COLLECTION_NAME + "=?")
                .append(" AND " + TasksContract$Tasks.COLLECTION_NAME_TYPE + "=?")
                .append(" AND " + TasksContract$Tasks.COLLECTIONID + "=?")
                .append(" AND " + TasksContract$Tasks.GUILD + "=?");
        // GUILD names the "guid" column, the task's server id.
        return Optional.ofNullable(cr.query(TasksContract$Tasks.tasksUri, TasksContract$Tasks.projection,
                where.toString(), new String[]{accountName, type, collectionId, guid}, null));
    }

    /**
     * update rows according to the id
     *
     * @param c : Context
     * @param accountName: the accountname of account
     * @param type: the type of CollectionName
     * @param id: the id of task
     * @param values: the content values
     */
    public static void updateTasksById(Context c, String accountName,
            String type, long id, ContentValues values) {
        // The id is not range checked. A value that matches no row makes the update change
        // nothing.
        if (c == null || accountName == null || type == null || values == null) {
            LogUtils.w("TasksContract", "updateTasksById->invalid param");
            return;
        }

        try {
            ContentResolver cr = c.getContentResolver();
            StringBuilder where = new StringBuilder();
            where.append(TasksContract$Tasks.COLLECTION_NAME + "=?")
                    .append(" AND " + TasksContract$Tasks.COLLECTION_NAME_TYPE + "=?")
                    .append(" AND " + TasksContract$Tasks._ID + "=?");
            // The returned row count is ignored, so the log line below is written even when no row
            // matched.
            cr.update(TasksContract$Tasks.tasksUri, values, where.toString(),
                    new String[]{accountName, type, String.valueOf(id)});
            // The account name is masked before logging. Only the id is written as is.
            LogUtils.i("TasksContract", "updateTasksById-> accountName: %s, id: %d",
                    HnUtils.maskEmailAddress(accountName), id);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            // Failures are logged by class name only and never rethrown, so the caller never
            // learns whether the update happened.
            LogUtils.e("TasksContract", "updateTasksById-> exception: %s", e.getClass().getName());
        } catch (Exception e) {
            LogUtils.e("TasksContract", "updateTasksById-> Unknown exception: %s", e.getClass().getName());
        }
    }

}
