/*
 * Turns an Exchange sync response for one task folder into queued content-provider operations,
 * then applies them as one batch. parseResponses sends add, change and delete commands to
 * parseAddCommands, parseChangeCommands and parseDeleteCommands, which all append to the shared
 * operations list. parseCollection handles the server's replies to client changes, writing server
 * ids back onto local rows. commitChanges must run after parsing, since nothing reaches the
 * provider until then. addTask and changeTask reserve a list slot with a placeholder when a task's
 * first field arrives, then replace it or trim it once the whole record is validated.
 */
package com.android.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.TasksContract;
import com.android.emailcommon.utility.TasksContract$TaskFolders;
import com.android.emailcommon.utility.TasksContract$Tasks;
import com.android.emailcommon.utility.Utility;
import com.hihonor.email.provider.TaskAndNoteSyncHelper;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Map;
import java.util.Optional;

public class TaskSyncParser extends AbstractSyncParser {
    private static final String TAG = "TaskSyncParser";
    /**
     * Insert on Uri.EMPTY used only to reserve a slot; addTask and changeTask replace it with the
     * real operation or remove it before parsing moves on.
     */
    private static final AbstractSyncAdapter.Operation placeholderOperation =
            new AbstractSyncAdapter.Operation(ContentProviderOperation.newInsert(Uri.EMPTY));

    private final Uri taskUri;

    /**
     * One list per parser instance, filled by every parse method and applied as a single batch by
     * commitChanges.
     */
    private final TaskSyncParser$TaskOperationList operations;

    private Account account;

    private Mailbox mailbox;

    public TaskSyncParser(
            final Context context,
            final ContentResolver resolver,
            final InputStream in,
            final Mailbox mailbox,
            final Account account
    ) throws IOException {
        super(context, resolver, in, mailbox, account);
        this.account = account;
        this.mailbox = mailbox;
        this.taskUri = TasksContract$Tasks.tasksUri;
        this.operations = new TaskSyncParser$TaskOperationList();
    }

    /**
     * Consumes the 1098 container until nextTag returns 3, keeping the text of the last 1099 child
     * and skipping unknown children.
     */
    private void parseDescription(final ContentValues contentValues) throws IOException {
        String descriptionText = null;
        while (nextTag(1098) != 3) {
            switch (tag) {
                case 1094:
                    // ignored
                    break;
                case 1099:
                    descriptionText = getValue();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        // A missing text child still stores an empty description; Windows line endings are changed
        // to \n, so "a\r\nb" is stored as "a\nb".
        contentValues.put(
                "description",
                descriptionText == null ? "" : descriptionText.replace("\r\n","\n")
        );
    }

    /**
     * Maps the current child tag of a task record onto a column of contentValues, consuming its
     * value; unknown tags are skipped so the parser stays aligned with the stream.
     */
    private void parseTaskField(final TaskSyncParser$TaskOperationList ops,
                                final ContentValues contentValues) throws IOException {
        switch (tag) {
            case 586:
                contentValues.put("complete", getValueInt());
                break;
            case 587:
                putParsedDate(contentValues,
                        "date_completed",
                        "TASK_DATE_COMPLETED");
                break;
            case 588:
                putParsedDate(contentValues,
                        "due_date",
                        "TASK_DUE_DATE");
                break;
            case 589:
                putParsedDate(contentValues,
                        "utc_due_date",
                        "TASK_UTC_DUE_DATE");
                break;
            case 590:
                // A priority with no entry in importanceMap falls back to importance 0, while the
                // raw priority is still stored in exchange_priority.
                final int exchPriority = getValueInt();
                final Integer importance = TasksContract$Tasks
                        .importanceMap
                        .get(exchPriority, 0);
                contentValues.put("exchange_priority",
                        exchPriority
                );
                contentValues.put("importance", importance);
                break;
            case 606:
                putParsedDate(contentValues,
                        "start_date",
                        "TASK_START_DATE");
                break;
            case 607:
                putParsedDate(contentValues,
                        "utc_start_date",
                        "TASK_UTC_START_DATE");
                break;
            case 608:
                contentValues.put("body", getValue());
                break;
            case 1098:
                parseDescription(contentValues);
                break;
            case 603:
                contentValues.put("reminder_type", getValue());
                break;
            case 604:
                // A reminder that fails to parse, or throws anything else, is only logged, so the
                // column stays unset and the rest of the task is still parsed.
                try {
                    final long utcReminderTime = Utility.parseEmailDateTimeToMillis(getValue());
                    contentValues.put("reminder_time",
                            utcReminderTime);
                    LogUtils.d(TAG,"TASK_REMINDER_TIME end utcReminderTime: %s", utcReminderTime);
                } catch (final ParseException e) {
                    LogUtils.w(TAG, "Parse error for TASK_REMINDER_TIME field.");
                } catch (final Exception e) {
                    LogUtils.w(TAG, "Exception: %s", e.getClass().getName());
                }
                break;
            case 584:
                // do nothing
                break;
            default:
                skipTag();
        }
    }

    /**
     * Guarantees a non-null body column, so a task sent without one is stored with an empty body.
     */
    private void ensureBody(final ContentValues contentValues) {
        if (contentValues.getAsString("body") == null) {
            contentValues.put("body", "");
        }
    }

    /**
     * Logs only the column names, joined with "/", and never their values.
     */
    private void logInvalidTask(final ContentValues contentValues, final String reason) {
        final StringBuilder sb = new StringBuilder("Task invalid, " + reason + ", skipping: Columns = ");
        for (final Map.Entry<String, Object> entry : contentValues.valueSet()) {
            sb.append(entry.getKey()).append('/');
        }
        LogUtils.d(TAG, sb.toString());
    }

    /**
     * Parses the current tag's value as a date-time in milliseconds and stores it under putTag;
     * putValue is used only as the label in the warning when parsing fails, in which case the
     * column is left out.
     */
    private void putParsedDate(final ContentValues cv, final String putTag, final String putValue)
            throws IOException {
        try {
            final long localStartDate = Utility.parseEmailDateTimeToMillis(getValue());
            LogUtils.i(TAG, "putContentValue->putTag: %s, localStartDate: %s",
                    putTag, localStartDate);
            cv.put(putTag, localStartDate);
        } catch (final ParseException e) {
            LogUtils.w(TAG, "Parse error for field: " + putValue, e);
        }
    }

    /**
     * Walks the responses to client-sent changes: 7 writes a server id back to the local task, 8
     * logs a change status, anything else is skipped.
     */
    @Override
    public void parseCollection() throws IOException {
        while (nextTag(6) != 3) {
            switch (tag) {
                case 7:
                    writeBackServerId();
                    break;
                case 8:
                    parseChangeResponses();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    /**
     * Deletes the task folder matching this mailbox's collectionId for the account, through the
     * shared helper.
     */
    @Override
    protected void resetAndDeleteData() {
        LogUtils.w(TAG, "Wiping task folder for account %d", account.id);
        TaskAndNoteSyncHelper.deleteEasFolder(
                context,
                account,
                mailbox.collectionId,
                TasksContract$TaskFolders.taskFoldersUri
        );
    }

    /**
     * The server id (13) has to come before the task data (29) inside the same add element, or
     * addTask receives null or the previous id; a BFException drops only that node and the loop
     * carries on.
     */
    public void parseAddCommands(final TaskSyncParser$TaskOperationList operations) throws IOException {
        String serverId = null;
        while (nextTag(7) != 3) {
            switch (tag) {
                case 13:
                    // server id
                    try {
                        serverId = getValue();
                    } catch (final Parser.BFException e) {
                        LogUtils.e(TAG, "The task node not sync because of IOException");
                    }
                    break;
                case 29:
                    // task data
                    try {
                        addTask(serverId, operations);
                    } catch (final Parser.BFException e) {
                        LogUtils.e(TAG, "The task node not sync because of IOException");
                    }
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    /**
     * Reads one add reply, where 12 is the client id, 13 is the server id and 14 is a status that
     * is consumed and dropped.
     */
    public void writeBackServerId() throws IOException {
        String clientId = null;
        String serverId = null;
        while (nextTag(7) != 3) {
            switch (tag) {
                case 12:
                    clientId = getValue();
                    break;
                case 13:
                    serverId = getValue();
                    break;
                case 14:
                    // status, read and ignored
                    getValue();
                    break;
                default:
                    skipTag();
                    break;
            }
        }

        // Both ids are needed, otherwise the reply is ignored without logging.
        if (clientId != null && serverId != null) {
            // Finds the local row through its client id; -1 means no row, or a failed query, and
            // nothing is queued.
            final long taskId = getTaskIdByClientId(clientId);
            if (taskId == -1) {
                LogUtils.e(TAG, "Write back serverId to DB fail, reason: can't find clientId " +
                        "%s in DB.", clientId);
                return;
            }
            final ContentValues cv = new ContentValues();
            cv.put("guid", serverId);
            // Scopes the update to this account's own task rows, so a matching _id under another
            // account is never touched.
            final String selection = "name=? AND type=? AND _id=?";
            final String[] selectionArgs = { account.emailAddress,
                    "com.android.email.exchange", String.valueOf(taskId) };
            operations.add(new AbstractSyncAdapter.Operation(
                    ContentProviderOperation.newUpdate(taskUri)
                            .withSelection(selection, selectionArgs).withValues(cv)));
            LogUtils.d(TAG,"New Task " + clientId + " was given serverId: " + serverId);
        }
    }

    /**
     * Builds an insert for one task record, starting with the account name, type, collectionId and
     * guid columns that identify its owner and its server copy.
     */
    void addTask(final String serverId, final TaskSyncParser$TaskOperationList ops)
            throws IOException {
        if (ops == null) {
            return;
        }
        LogUtils.i(TAG, "addTask->serverId = %s", serverId);
        int opCount = -1;
        // Starts true, so the placeholder is reserved once, on the first child tag; an empty
        // record adds nothing and leaves opCount at -1.
        boolean entityStarted = true;
        final ContentValues cv = new ContentValues();
        cv.put("name", account.emailAddress);
        cv.put("type", "com.android.email.exchange");
        cv.put("collectionId", mailbox.collectionId);
        cv.put("guid", serverId);
        while (nextTag(29) != 3) {
            if (entityStarted) {
                opCount = ops.addOperation(placeholderOperation);
                entityStarted = false;
            }
            parseTaskField(ops, cv);
        }
        if (opCount >= 0) {
            ensureBody(cv);
            // For example, with 4 queued operations the placeholder lands at index 4 and is
            // swapped here for the real insert.
            if (isValidTaskValues(cv)) {
                LogUtils.i(TAG, "addTask->insert task to notepad, serverId: %s", serverId);
                ops.set(opCount, new AbstractSyncAdapter.Operation(ContentProviderOperation
                        .newInsert(taskUri).withValues(cv)));
            } else {
                // Removes everything from opCount to the end: with size 5 and opCount 4,
                // opsToRemove is 1, and removing index opCount again each pass keeps pulling the
                // next entry back into that slot.
                final int opsToRemove = ops.size() - opCount;
                LogUtils.d(TAG,"Removing " + opsToRemove + " inserts from operations list");
                for (int i = 0; i < opsToRemove; i++) {
                    ops.remove(opCount);
                }
            }
        }
    }

    /**
     * Each 29 child is applied to the server id read most recently from a 13 tag in the same
     * change element.
     */
    public void parseChangeCommands(final TaskSyncParser$TaskOperationList operations) throws IOException {
        String serverId = null;
        while (nextTag(8) != 3) {
            switch (tag) {
                case 13:
                    serverId = getValue();
                    break;
                case 29:
                    LogUtils.d(TAG, "changing task " + serverId);
                    changeTask(serverId, operations);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    /**
     * Only logs a change whose reply has both a server id and a status; the values are not stored.
     */
    public void parseChangeResponses() throws IOException {
        String serverId = null;
        String error = null;
        while (nextTag(8) != 3) {
            switch (tag) {
                case 13:
                    serverId = getValue();
                    break;
                case 14:
                    error = getValue();
                    break;
                default:
                    skipTag();
                    break;
            }
        }
        if (serverId != null && error != null) {
            LogUtils.d(TAG,"Changed task " + serverId + " failed with status: " + error);
        }
    }

    /**
     * Queues an update of the existing local row for serverId, scoped by account, type and _id.
     */
    void changeTask(final String serverId, final TaskSyncParser$TaskOperationList ops) throws IOException {
        LogUtils.i(TAG, "changeTask->serverId = %s", serverId);
        int opCount = -1;
        boolean entityStarted = true;
        // Returns early when the row is not found, leaving the record's child tags unread by this
        // method.
        final long taskId = getTaskIdByServerId(serverId);
        if (taskId == -1) {
            LogUtils.e(TAG,"changeTask->update task from server fail, reason: can't find "
                    + "serverId %s in DB.", serverId);
            return;
        }

        final ContentValues cv = new ContentValues();
        // Unlike addTask, cv starts empty, so only the fields the server sent are overwritten,
        // along with a body that ensureBody may set to "".
        while (nextTag(29) != 3) {
            if (entityStarted) {
                opCount = ops.addOperation(placeholderOperation);
                entityStarted = false;
            }
            parseTaskField(ops, cv);
        }

        if (opCount >= 0) {
            ensureBody(cv);
            if (isValidTaskValues(cv)) {
                LogUtils.i(TAG, "changeTask->update task to notepad, serverId: %s", serverId);
                final String selection = "name=? AND type=? AND _id=?";
                final String[] selectionArgs = { account.emailAddress,
                        "com.android.email.exchange", String.valueOf(taskId) };
                ops.set(opCount,
                        new AbstractSyncAdapter.Operation(ContentProviderOperation.newUpdate(taskUri)
                                .withSelection(selection, selectionArgs).withValues(cv)));
            } else {
                // Same trimming as in addTask: the placeholder and any entries after it are
                // dropped when the values fail validation.
                final int opsToRemove = ops.size() - opCount;
                LogUtils.d(TAG,"Removing " + opsToRemove + " inserts from ops list");
                for (int i = 0; i < opsToRemove; i++) {
                    ops.remove(opCount);
                }
            }
        }
    }

    /**
     * Queues one delete per 13 tag whose server id maps to a local row; unknown ids are logged and
     * skipped.
     */
    public void parseDeleteCommands(final TaskSyncParser$TaskOperationList operations) throws IOException {
        while (nextTag(9) != 3) {
            switch (tag) {
                case 13:
                    final String serverId = getValue();
                    LogUtils.i(TAG, "deleteParser->serverId: " + serverId);
                    final long taskId = getTaskIdByServerId(serverId);
                    if (taskId == -1) {
                        LogUtils.e(TAG,"delete task from server fail, reason: can't find "
                                + "serverId %s in DB.", serverId);
                        // Goes straight to the next tag of the while loop, so no delete is queued.
                        continue;
                    }
                    final String selection = "name=? AND type=? AND _id=?";
                    final String[] selectionArgs = { account.emailAddress,
                            "com.android.email.exchange", String.valueOf(taskId) };
                    operations.add(new AbstractSyncAdapter.Operation(ContentProviderOperation.newDelete(taskUri)
                            .withSelection(selection, selectionArgs)));
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    /**
     * Returns the _id of the first row matching the client id for this account, or -1 when no
     * cursor, no row or an exception; the cursor is closed in every case.
     */
    long getTaskIdByClientId(final String clientId) {
        long taskId = -1;
        Cursor taskCursor = null;
        try {
            final Optional<Cursor> taskCursorOptional = TasksContract.getTaskByClientId(
                    context,
                    account.emailAddress,
                    "com.android.email.exchange",
                    clientId
            );

            if (!taskCursorOptional.isPresent()) {
                return taskId;
            }
            taskCursor = taskCursorOptional.get();

            // The break makes this run at most once, so only the first row is read.
            while (taskCursor.moveToFirst()) {
                taskId = taskCursor.getLong(taskCursor
                                .getColumnIndex("_id"));
                break;
            }
        } catch (final IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "getTaskIdByClientId-> exception: ", e.getClass().getName());
        } catch (final Exception e) {
            LogUtils.e(TAG, "getTaskIdByClientId-> Unknown exception: ", e.getClass().getName());
        } finally {
            if (taskCursor != null) {
                taskCursor.close();
            }
        }
        return taskId;
    }

    /**
     * Same lookup by server id, also limited to this mailbox's collectionId; returns -1 when
     * nothing is found or the query throws.
     */
    long getTaskIdByServerId(final String serverId) {
        long taskId = -1;
        Cursor taskCursor = null;
        try {
            final Optional<Cursor> taskCursorOptional = TasksContract.getTaskByServerId(
                    context,
                    account.emailAddress,
                    "com.android.email.exchange",
                    mailbox.collectionId,
                    serverId
            );

            if (!taskCursorOptional.isPresent()) {
                return taskId;
            }
            taskCursor = taskCursorOptional.get();

            if (taskCursor.moveToFirst()) {
                taskId = taskCursor.getLong(taskCursor
                        .getColumnIndex("_id"));
            }
        } catch (final IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e(TAG, "getTaskIdByServerId-> exception: %s", e.getClass().getName());
        } catch (final Exception e) {
            LogUtils.e(TAG, "getTaskIdByServerId-> Unknown exception: %s",
                    e.getClass().getName());
        } finally {
            if (taskCursor != null) {
                taskCursor.close();
            }
        }
        return taskId;
    }

    /**
     * Every check runs even after one fails, so each reason is logged before false is returned.
     */
    boolean isValidTaskValues(final ContentValues contentValues) {
        boolean isValid = true;

        if (contentValues == null) {
            LogUtils.e(TAG, "isValidTaskValues -> contentValues == null");
            return false;
        }

        if (contentValues.getAsString("body") == null) {
            logInvalidTask(contentValues, "SUBJECT is none");
            isValid = false;
        }

        // A task marked complete (1) must carry a completion date; complete 0, or no complete
        // column at all, passes this check.
        Integer complete = contentValues.getAsInteger("complete");
        if (contentValues.containsKey("complete") && complete == 1 &&
                !contentValues.containsKey("date_completed")) {
            logInvalidTask(contentValues, "Exception missing COMPLETED DATE");
            isValid = false;
        }

        return isValid;
    }

    /**
     * Entry point for server commands: 7 is add, 9 is delete and 8 is change, all feeding the same
     * operations list in stream order.
     */
    @Override
    public void parseResponses() throws IOException {
        LogUtils.i(TAG,"commandsParser()");

        while (nextTag(22) != 3) {
            switch (tag) {
                case 7:
                    parseAddCommands(operations);
                    break;
                case 9:
                    parseDeleteCommands(operations);
                    break;
                case 8:
                    parseChangeCommands(operations);
                    break;
                default:
                    skipTag();
                    break;
            }
        }
    }

    /**
     * Sends every queued operation in one batch to the task provider authority.
     */
    @Override
    public void commitChanges() throws IOException {
        try {
            AbstractSyncAdapter.applyBatch(
                    resolver,
                    "com.hihonor.provider.calendar.exchange.task",
                    operations
            );
        } catch (final RemoteException e) {
            LogUtils.e(
                    TAG,
                    e,
                    "RemoteException->Failed saving ops to tasks provider for %s" ,
                    HnUtils.maskEmailAddress(account.emailAddress)
            );
            // A remote failure is turned into an IOException so that it reaches the caller.
            throw new IOException("Remote exception caught; will retry");
        } catch (final IllegalArgumentException e) {
            LogUtils.w(
                    TAG,
                    e,
                    "Failed saving ops to tasks provider for %s" ,
                    HnUtils.maskEmailAddress(account.emailAddress)
            );
        }
    }
}
