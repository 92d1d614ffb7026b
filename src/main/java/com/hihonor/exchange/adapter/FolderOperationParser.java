/*
 * Base parser for the replies to folder create, delete and update requests. parse reads the
 * status, any new sync key and the server id, then passes the status and id to the subclass's
 * handleParseResult, which queues provider operations in two lists. commit then applies them in a
 * fixed order. First the account's sync key update joins the mailbox batch, and that batch goes to
 * the email provider. Next each pending parent is queried again so that its child links and child
 * flags match the rows just written. Last, the calendar list is applied under
 * getProviderAuthority.
 */
package com.hihonor.exchange.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class FolderOperationParser extends Parser {
    private static final String[] mailboxProjection = {"_id", "flags"};

    private static final String[] parentKeyProjection = {"_id", "parentKey"};

    Account account;
    /**
     * Committed last, to whichever authority getProviderAuthority picks; subclasses add to it
     * directly.
     */
    final ArrayList<ContentProviderOperation> calendarOperations = new ArrayList();
    Context context;
    EasFolder folder;
    private final ArrayList<ContentProviderOperation> operations = new ArrayList();
    /**
     * Server ids of parents whose children changed; the LinkedHashSet drops duplicates and keeps
     * insertion order.
     */
    private Set<String> pendingParentIds = new LinkedHashSet();
    /**
     * Set by parse when the reply's sync key differs from the key the account had stored.
     */
    private boolean syncKeyChanged = false;

    public FolderOperationParser(InputStream in, Context context, Account account,
            EasFolder folder) throws IOException {
        super(in);
        this.context = context;
        this.account = account;
        this.folder = folder;
    }

    /**
     * Runs after the first batch has been applied, so the queries below see folders that were just
     * inserted or moved. All parent ids share one args array, in which only the first slot
     * changes, and the resulting updates are committed as a second batch to the email provider.
     */
    private void updateParentKeys() throws IOException {
        if (pendingParentIds.isEmpty()) {
            return;
        }
        String[] args = {null,
                Long.toString(account.id)};
        for (String id : pendingParentIds) {
            args[0] = id;
            updateFlags(args);
        }
        commitOperations(operations, "com.android.email.provider");
        pendingParentIds.clear();
    }

    void addOperation(ContentProviderOperation op) {
        operations.add(op);
    }

    /**
     * Only folders that map to type 1 (folder types 1 and 12) queue their parent, and the string
     * "-1" is never queued.
     */
    void addParentServerId(String parentServerId) {
        if (mapFolderType(folder.getType()) == 1) {
            if (!Long.toString(-1L).equals(parentServerId)) {
                pendingParentIds.add(parentServerId);
            }
        }
    }

    /**
     * An empty list skips applyBatch. A provider failure is rethrown as IOException and leaves the
     * list as it was. On success the list is emptied so that a later call does not apply it again.
     */
    private void commitOperations(ArrayList<ContentProviderOperation> operations, String authority)
            throws IOException {
        try {
            if (!operations.isEmpty()) {
                context.getContentResolver().applyBatch(authority, operations);
            }
        } catch (RemoteException e) {
            LogUtils.e("FolderOperationParser",
                    "RemoteException in commit: " + authority);
            throw new IOException(e.getMessage());
        } catch (OperationApplicationException e2) {
            LogUtils.e("FolderOperationParser",
                    "OperationApplicationException in commit: " + authority);
            throw new IOException(e2.getMessage());
        }
        operations.clear();
    }

    /**
     * Queues a parentKey update for every row matching the selection whose parentKey differs, and
     * reports whether any row matched; it returns false when there is no match or the cursor is
     * null.
     */
    private boolean updateChildrenParent(long parentKey, String selection,
            String[] args) {
        Cursor c2 = context.getContentResolver().query(Mailbox.CONTENT_URI,
                parentKeyProjection, selection, args, null);
        if (c2 != null) {
            try {
                if (c2.getCount() != 0) {
                    boolean hasChildren = false;
                    while (c2.moveToNext()) {
                        long id = c2.getLong(0);
                        // Example: children that already point at parentKey get no update but
                        // still set hasChildren.
                        if (parentKey != c2.getLong(1)) {
                            ContentValues cv = new ContentValues(1);
                            cv.put("parentKey", parentKey);
                            operations.add(ContentProviderOperation
                                    .newUpdate(
                                            ContentUris.withAppendedId(Mailbox.CONTENT_URI, id))
                                    .withValues(cv).build());
                        }
                        hasChildren = true;
                    }
                    c2.close();
                    return hasChildren;
                }
            } catch (Throwable th) {
                try {
                    c2.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        if (c2 != null) {
            c2.close();
        }
        return false;
    }

    /**
     * The key is only queued here, so it is saved in the same batch as the folder rows.
     */
    private void updateSyncKey() {
        if (syncKeyChanged) {
            ContentValues cv = new ContentValues(1);
            cv.put("syncKey", account.syncKey);
            operations.add(ContentProviderOperation
                    .newUpdate(account.getAccountUri())
                    .withValues(cv)
                    .build());
        }
    }

    /**
     * Looks up the parent by server id within the account. If found, its children are re-pointed
     * to its row id and its flags are recomputed, with an update queued only when the flags
     * actually change. An unknown server id queues nothing.
     */
    private void updateFlags(String[] args) {
        Uri uri = Mailbox.CONTENT_URI;
        Cursor c = context.getContentResolver().query(uri,
                mailboxProjection, "serverId=? and accountKey=?", args, null);
        if (c != null) {
            try {
                if (c.moveToNext()) {
                    long id = c.getLong(0);
                    int oldFlag = c.getInt(1);
                    int newFlag;
                    // Set or clear the two low flag bits depending on whether the folder has children
                    if (updateChildrenParent(
                            id, "parentServerId=? and accountKey=?", args)) {
                        // Example: flags 8 become 11.
                        newFlag = oldFlag | 3;
                    } else {
                        // -4 masks off the two lowest bits; for example flags 11 become 8.
                        newFlag = oldFlag & -4;
                    }
                    if (oldFlag != newFlag) {
                        ContentValues cv = new ContentValues(1);
                        cv.put("flags", newFlag);
                        operations.add(ContentProviderOperation.newUpdate(
                                ContentUris.withAppendedId(uri, id)).withValues(cv).build());
                    }
                }
            } catch (Throwable th) {
                try {
                    c.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        }
        if (c != null) {
            c.close();
        }
    }

    private void commit() throws IOException {
        LogUtils.i("FolderOperationParser", "commit");
        updateSyncKey();
        commitOperations(operations, "com.android.email.provider");
        updateParentKeys();
        commitOperations(calendarOperations, getProviderAuthority());
    }

    String getProviderAuthority() {
        // Folder type 13 commits calendar operations to the calendar provider; every other type
        // commits them to the email provider.
        return folder.getType() != 13 ? "com.android.email.provider" : "com.android.calendar";
    }

    /**
     * Maps folder types 1 and 12 to 1, 13 to 81, and every other type to -1.
     */
    int mapFolderType(int folderType) {
        if (folderType == 1) {
            return 1;
        }
        if (folderType == 12) {
            return 1;
        }
        if (folderType != 13) {
            return -1;
        }
        return 81;
    }

    abstract void handleParseResult(int status, String serverId) throws CommandStatusException;

    public boolean parse() throws CommandStatusException, IOException {
        // The status stays 9 when the reply has no status tag; parse then returns false, and
        // FolderUpdateParser handles it like a rejected update.
        int status = 9;
        String serverId = "";
        // Reads tags until nextTag returns 1; unknown tags are skipped so their content does not
        // upset the loop.
        while (nextTag(0) != 1) {
            int currentTag = this.tag;
            if (currentTag == 460) {
                status = readStatus();
                LogUtils.i("FolderOperationParser",
                        LogUtils.getShortClassName(this) + "->parse->status:" + status);
                folder.setStatus(status);
            } else if (currentTag == 466) {
                String newKey = readString();
                if (newKey != null) {
                    // The account's key in memory is replaced even when it is unchanged; only a
                    // different key queues a database update.
                    this.syncKeyChanged = !newKey.equals(account.syncKey);
                    LogUtils.i("FolderOperationParser",
                            LogUtils.getShortClassName(this)
                                    + "parse->newKey:"
                                    + newKey
                                    + " ;mSyncKeyChanged:"
                                    + this.syncKeyChanged);
                    account.syncKey = newKey;
                }
            } else if (currentTag == 456) {
                serverId = readString();
            } else {
                skip();
            }
        }
        // A CommandStatusException from the subclass skips commit, so nothing that was queued gets
        // applied.
        handleParseResult(status, serverId);
        commit();
        return status == 1;
    }
}
