/*
 * Handles the server's reply to a folder update, such as a rename or a move. On status 1 it queues
 * an update of the local mailbox row with the new parent and name. When the parent changed, it
 * also queues both the old and the new parent for child-flag recalculation. For calendar folders
 * it then deletes or renames the calendar folder. On status 2, 5 or 9 it restores a calendar
 * folder's earlier name. Other statuses change nothing, and the base class commit applies all
 * queued operations.
 */
package com.hihonor.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.utility.CalendarFolderSyncHelper;

import java.io.IOException;
import java.io.InputStream;

public class FolderUpdateParser extends FolderOperationParser {
    public FolderUpdateParser(InputStream in, Account acct, Context context,
            EasFolder folder) throws IOException {
        super(in, context, acct, folder);
    }

    /**
     * A deleted calendar folder is removed from the calendar provider, and its mailbox stops
     * syncing because cv gets syncInterval 0. A folder whose parent is unchanged is renamed. A
     * moved calendar folder is only logged.
     */
    private void handleCalendarUpdate(String oldParentId,
                                      String newParentId, ContentValues cv) {
        if (folder.isDeleted()) {
            CalendarFolderSyncHelper.deleteCalendarFolder(
                    folder.getServerId(), account, calendarOperations);
            cv.put("syncInterval", 0);
            LogUtils.i("FolderUpdateParser",
                    "delete calendar folder, oldParentId: %s, newParentId: %s",
                    oldParentId, newParentId);
        } else if (TextUtils.equals(oldParentId, newParentId)) {
            CalendarFolderSyncHelper.updateCalendarFolder(
                    folder.getDisplayName(), folder.getServerId(), account, calendarOperations);
            LogUtils.i("FolderUpdateParser", "update calendar folder");
        } else {
            LogUtils.w("FolderUpdateParser", "Unknown calendar folder update scene");
        }
    }

    /**
     * Runs when the server rejects an update: it writes the stored name back into the calendar row
     * with the folder's id, but only if that row is still dirty, and marks the row clean.
     */
    private void revertDisplayName() {
        if (!folder.isDeleted()) {
            int type = mapFolderType(folder.getType());
            if (Mailbox.isCalendarType(type)) {
                ContentProviderOperation operation;
                LogUtils.i("FolderUpdateParser",
                        "the new name is exceptions, revert the changed");
                Uri calendar =
                        CalendarFolderSyncHelper.getCalendarUri(account.getCalendarAccountName());
                ContentValues cv = new ContentValues();
                cv.put("calendar_displayName", folder.getName());
                cv.put("dirty", "0");
                operation = ContentProviderOperation.newUpdate(calendar)
                        .withSelection("_id=? AND dirty=1", new String[] {
                                Long.toString(folder.getId())})
                        .withValues(cv)
                        .build();
                calendarOperations.add(operation);
            }
        }
    }

    private void updateFolder() {
        String oldParentId = folder.getOldParentServerId();
        String newParentId = folder.getParentServerId();
        // Both parents are queued because the old parent may lose its last child and the new one
        // gains one; addParentServerId ignores non-mail folders and "-1".
        if (!TextUtils.equals(newParentId, oldParentId)) {
            addParentServerId(newParentId);
            addParentServerId(oldParentId);
        }
        ContentValues cv = new ContentValues(5);
        cv.put("parentServerId", newParentId);
        // An empty new parent id stores parentKey -1 instead of the folder's key.
        cv.put("parentKey", TextUtils.isEmpty(newParentId) ? -1L : folder.getParentKey());
        // A null display name leaves the stored name unchanged.
        if (folder.getDisplayName() != null) {
            cv.put("displayName", folder.getDisplayName());
        }
        int type = mapFolderType(folder.getType());
        cv.put("type", type);
        if (Mailbox.isCalendarType(type)) {
            handleCalendarUpdate(oldParentId, newParentId, cv);
        }
        addOperation(ContentProviderOperation.newUpdate(
                ContentUris.withAppendedId(Mailbox.CONTENT_URI, folder.getMailboxId()))
                .withValues(cv).build());
    }

    @Override
    void handleParseResult(int status, String serverId) {
        LogUtils.i("FolderUpdateParser", "handleParseResult " + status);
        if (status == 1) {
            updateFolder();
        } else if (status == 2 || status == 5 || status == 9) {
            revertDisplayName();
        }
    }

    @Override
    public boolean parse() throws CommandStatusException, IOException {
        // A reply that does not open with tag 469 is rejected.
        if (nextTag(0) != 469) {
            LogUtils.e("FolderUpdateParser", "current tag is not FOLDER_FOLDER_UPDATE");
            throw new IOException();
        }
        return super.parse();
    }
}
