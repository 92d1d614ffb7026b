/*
 * Handles the server's reply to a folder delete request. On status 1 it queues deletion of the
 * folder's mailbox row and, recursively, of every descendant row, and deletes their attachment
 * files at once. For calendar folders it also queues removal of the calendar folder. Any other
 * status changes nothing locally. The queued rows are applied by the base class commit.
 */
package com.hihonor.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.exchange.CommandStatusException;
import com.android.exchange.utility.CalendarFolderSyncHelper;

import java.io.IOException;
import java.io.InputStream;

public class FolderDeleteParser extends FolderOperationParser {
    private static final String[] idProjection = {"_id"};

    public FolderDeleteParser(InputStream in, Account account, Context context,
            EasFolder folder) throws IOException {
        super(in, context, account, folder);
    }

    /**
     * Walks the folder tree depth first: each child of pkey in this account is queued for deletion
     * and then searched for its own children. The queries still find those rows because no delete
     * is applied until commit. A pkey of zero or less ends the walk.
     */
    private void deleteChildFolders(long pkey) {
        if (pkey > 0) {
            String[] args = {
                    Long.toString(pkey),
                    Long.toString(account.id)};
            Cursor c = context.getContentResolver().query(Mailbox.CONTENT_URI,
                    idProjection, "parentKey=? and accountKey=?", args, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        long childId = c.getLong(0);
                        addOperation(ContentProviderOperation
                                .newDelete(ContentUris
                                        .withAppendedId(Mailbox.CONTENT_URI, childId))
                                .build());
                        // Attachment files are deleted right away, unlike the rows, which wait for
                        // commit.
                        AttachmentUtilities.deleteAllMailboxAttachmentFiles(context, account.id, childId);
                        deleteChildFolders(childId);
                    }
                } finally {
                    c.close();
                }
            }
        }
    }

    private void deleteFolder() {
        addOperation(ContentProviderOperation
                .newDelete(ContentUris.withAppendedId(Mailbox.CONTENT_URI, folder.getMailboxId()))
                .build());
        AttachmentUtilities.deleteAllMailboxAttachmentFiles(context, account.id, folder.getMailboxId());
    }

    @Override
    void handleParseResult(int status, String serverId) {
        if (status == 1) {
            deleteFolder();
            deleteChildFolders(folder.getMailboxId());
            int type = mapFolderType(folder.getType());
            if (Mailbox.isCalendarType(type)) {
                CalendarFolderSyncHelper.deleteCalendarFolder(
                        folder.getServerId(), account, calendarOperations);
            }
        }
    }

    @Override
    public boolean parse() throws CommandStatusException, IOException {
        // A reply that does not open with tag 468 is rejected.
        if (nextTag(0) != 468) {
            LogUtils.e("FolderDeleteParser", "current tag is not FOLDER_FOLDER_DELETE");
            throw new IOException();
        }
        return super.parse();
    }
}
