/*
 * Handles the server's reply to a folder create request. After checking the opening tag, the
 * shared parse loop reads the status and server id and then calls handleParseResult. Status 1
 * writes the mailbox row, as an update or an insert, and for calendar folders also updates the
 * calendar row. Status 2 deletes the local folder. Any other status throws CommandStatusException
 * before anything is committed. Operations are only queued here; the base class commit applies
 * them.
 */
package com.hihonor.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.utility.CalendarFolderSyncHelper;

import java.io.IOException;
import java.io.InputStream;

public class FolderCreateParser extends FolderOperationParser {
    public FolderCreateParser(InputStream in, Account account, Context context,
            EasFolder folder) throws IOException {
        super(in, context, account, folder);
    }

    /**
     * A positive folder id means the local row already exists and is updated with the server's
     * values; zero or a negative id inserts a new row.
     */
    private void addMailbox(String serverId) {
        ContentProviderOperation operation;
        ContentValues values = buildMailboxValues(serverId);
        LogUtils.i("FolderCreateParser", "addMailboxOp " + folder.getId());
        if (folder.getId() > 0) {
            operation = ContentProviderOperation
                    .newUpdate(ContentUris.withAppendedId(Mailbox.CONTENT_URI, folder.getId()))
                    .withValues(values).build();
        } else {
            operation = ContentProviderOperation.newInsert(Mailbox.CONTENT_URI).withValues(values)
                    .build();
        }
        addOperation(operation);
    }

    /**
     * Example: a folder of type 12 under parent "0" gets type 1, parentKey -1, parentServerId "-1"
     * and flags 88, and no parent is queued. Under any other parent it keeps the folder's
     * parentKey and queues the parent for child-flag recalculation. Type 13 maps to 81 and gets
     * flags 0.
     */
    private ContentValues buildMailboxValues(String serverId) {
        ContentValues values = new ContentValues(10);
        values.put("displayName", folder.getDisplayName());
        values.put("serverId", serverId);
        String parentServerId;
        if ("0".equals(folder.getParentServerId())) {
            parentServerId = Long.toString(-1L);
            values.put("parentKey", -1L);
        } else {
            parentServerId = folder.getParentServerId();
            values.put("parentKey", folder.getParentKey());
            addParentServerId(parentServerId);
        }

        values.put("parentServerId", parentServerId);
        values.put("accountKey", account.id);
        int type = mapFolderType(folder.getType());
        values.put("type", type);
        values.put("dirty", 0);
        values.put("syncInterval",
                Mailbox.isSyncableType(type) ? 1 : 0);
        values.put("flags", (type == 1) ? 88 : 0);
        // True for types below 64, so true for 1 and -1 and false for the calendar type 81.
        values.put("flagVisible", type < 64);
        return values;
    }

    private void deleteFolder(long mailboxId) {
        // Nothing is deleted when there is no local row, that is when the id is zero or less.
        if (mailboxId <= 0) {
            return;
        }
        ContentProviderOperation operation;
        int type = mapFolderType(folder.getType());
        // Calendar folders are deleted from the calendar provider by row id and mail folders from
        // the mailbox table; other mapped types are only logged. Both deletes go into
        // calendarOperations, which commit under getProviderAuthority: the email provider unless
        // the folder type is 13.
        if (Mailbox.isCalendarType(type)) {
            LogUtils.i("FolderCreateParser", "delete calendar " + mailboxId);
            String[] arr = {Long.toString(mailboxId)};
            operation = ContentProviderOperation
                    .newDelete(CalendarFolderSyncHelper.getCalendarUri(account.getCalendarAccountName()))
                    .withSelection("_id=?", arr)
                    .build();
        } else if (type == 1) {
            LogUtils.i("FolderCreateParser", "delete mail " + mailboxId);
            operation = ContentProviderOperation.newDelete(
                    ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId))
                    .build();
        } else {
            LogUtils.w("FolderCreateParser", "unsupported mailbox type " + type);
            return;
        }
        calendarOperations.add(operation);
    }

    private void updateCalendarFolder(String displayName,
                                      String serverId, long mailboxId) {
        // Only calendar types are affected; the folder id is used as the calendar row's _id, and
        // the row gets the new server id and is marked not dirty.
        int type = mapFolderType(folder.getType());
        if (!Mailbox.isCalendarType(type)) {
            return;
        }
        LogUtils.i("FolderCreateParser", "update calendar " + mailboxId);
        Uri calendar =
                CalendarFolderSyncHelper.getCalendarUri(account.getCalendarAccountName());
        ContentValues cv = new ContentValues();
        cv.put("calendar_displayName", displayName);
        cv.put("_sync_id", serverId);
        cv.put("dirty", "0");
        String[] args = new String[] {Long.toString(mailboxId)};
        ContentProviderOperation operation = ContentProviderOperation.newUpdate(calendar)
                .withSelection("_id=?", args)
                .withValues(cv)
                .build();
        calendarOperations.add(operation);
    }

    @Override
    void handleParseResult(int status, String serverId)
            throws CommandStatusException {
        // Status 1 is the only status for which parse returns true; the exception thrown for other
        // statuses leaves every queued operation uncommitted.
        if (status == 1) {
            addMailbox(serverId);
            updateCalendarFolder(
                    folder.getDisplayName(), serverId, folder.getId());
        } else if (status == 2) {
            deleteFolder(folder.getId());
        } else {
            LogUtils.w("FolderCreateParser", "unhandled error " + status);
            throw new CommandStatusException(status);
        }
    }

    @Override
    public boolean parse() throws CommandStatusException, IOException {
        // A reply that does not open with tag 467 is rejected with an IOException before any state
        // changes.
        if (nextTag(0) != 467) {
            LogUtils.e("FolderCreateParser", "current tag is not FOLDER_FOLDER_CREATE");
            throw new IOException();
        }
        return super.parse();
    }
}
