package com.android.email.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.LegacyConversions;
import com.android.email.mail.Store;
import com.android.email.mail.store.ImapFolder;
import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The IMAP mail service: its binder serves the app's requests for IMAP accounts (folder list,
 * attachments, sending), and its static methods sync a mailbox and upload local changes.
 */
public class ImapService extends Service {
    private static final String TAG = "ImapService";
    /** Messages loaded per sync, and added by each "load more". */
    public static final int SYNC_SIZE = 25;
    /** Messages up to this size are loaded whole; bigger ones only in part. */
    private static final int MAX_SMALL_MESSAGE_SIZE = 25600;
    static final int LOAD_COMPLETE = 1;
    static final int LOAD_PARTIAL = 2;
    private static final String[] LOCAL_PROJECTION = {"_id", "syncServerId", "flagRead",
            "flagFavorite"};

    private static final HnCustImapService CUST_SERVICE = custService();

    private static HnCustImapService custService() {
        HnCustImapService cust = HnCustUtils.createObj(HnCustImapService.class);
        return cust != null ? cust : new HnCustImapService();
    }

    private final EmailServiceStub binder = new ServiceStub();

    /** The binder of the IMAP and POP3 services. */
    static class ServiceStub extends EmailServiceStub {
        @Override
        public void sendMail(long accountId) {
            sendMailImpl(context, accountId, new android.os.Bundle());
        }

        /** Nothing runs in the background between requests, so there is nothing to stop. */
        @Override
        public void stopSync(long accountId) {
            LogUtils.d(TAG, "stopSync->%d", accountId);
        }

        /** IMAP and POP3 accounts need nothing set up on the service side. */
        @Override
        public int createAccount(Account account) {
            return 0;
        }

        /** Stores keep no cache beyond their connections, which are closed after each sync. */
        @Override
        public void clearCache(String protocol) {
            LogUtils.d(TAG, "clearCache->%s", protocol);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder.setContext(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Syncs one mailbox with its server folder: new messages (the newest ones, more with
     * loadMore) are stored, flags of known ones updated and the ones gone from the server removed.
     * Returns the sync status, 0 when done.
     */
    public static int synchronizeMailboxSynchronous(Context context, Account account,
            Mailbox mailbox, boolean loadMore, boolean userRequest) throws MessagingException {
        // The local changes go up first (an upload sync asks for the mailboxes that hold them).
        processPendingActionsSynchronous(context, account);
        if (TextUtils.isEmpty(mailbox.serverId)) {
            // A local mailbox that no server folder backs (yet): there is nothing to fetch.
            return 0;
        }
        Store store = Store.getInstance(account, context);
        Folder remoteFolder = store.getFolder(mailbox.serverId);
        if (mailbox.type == Mailbox.TYPE_DRAFTS) {
            HnImapServiceEx.getInstance().setDraftFolderRole(remoteFolder, Folder.FolderRole.DRAFTS,
                    false);
        }
        remoteFolder.open(Folder.OpenMode.READ_WRITE);
        try {
            HashMap<String, long[]> local = new HashMap<>();
            try (Cursor cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI, LOCAL_PROJECTION,
                    "accountKey=? AND mailboxKey=?",
                    new String[] {Long.toString(account.id), Long.toString(mailbox.id)}, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    String serverId = cursor.getString(1);
                    if (!TextUtils.isEmpty(serverId)) {
                        local.put(serverId, new long[] {cursor.getLong(0), cursor.getInt(2),
                                cursor.getInt(3)});
                    }
                }
            }
            Message[] remote = remoteFolder.getMessages(null, null);
            Arrays.sort(remote, Comparator.comparingLong(m -> parseUid(m.getUid())));
            HashSet<String> remoteUids = new HashSet<>();
            for (Message message : remote) {
                remoteUids.add(message.getUid());
            }
            // gone from the server
            for (String serverId : local.keySet()) {
                if (!remoteUids.contains(serverId)) {
                    EmailContent.delete(context, EmailContent.Message.CONTENT_URI,
                            local.get(serverId)[0]);
                }
            }
            // flags of the known ones
            ArrayList<Message> known = new ArrayList<>();
            ArrayList<Message> unknown = new ArrayList<>();
            // the unknown ones newer than the newest known one, all loaded whatever the window
            int newer = 0;
            for (Message message : remote) {
                boolean isKnown = local.containsKey(message.getUid());
                (isKnown ? known : unknown).add(message);
                newer = isKnown || known.isEmpty() ? 0 : newer + 1;
            }
            if (!known.isEmpty()) {
                FetchProfile flagsOnly = new FetchProfile();
                flagsOnly.add(FetchProfile.Item.FLAGS);
                remoteFolder.fetch(known.toArray(new Message[0]), flagsOnly, null);
                for (Message message : known) {
                    long[] row = local.get(message.getUid());
                    boolean read = message.isSet(Flag.SEEN);
                    boolean favorite = message.isSet(Flag.FLAGGED);
                    if (read != (row[1] != 0) || favorite != (row[2] != 0)) {
                        ContentValues values = new ContentValues();
                        values.put("flagRead", read);
                        values.put("flagFavorite", favorite);
                        // the server's flags go only to a message with no change waiting in Message_Updates;
                        // that change goes up at the next upload
                        context.getContentResolver().update(EmailContent.Message.CONTENT_URI, values, "_id=? and "
                                + "not exists (select 1 from Message_Updates u where u._id=?)",
                                new String[] {String.valueOf(row[0]), String.valueOf(row[0])});
                    }
                }
            }
            int syncSize = CUST_SERVICE.changeSyncSize(context, account, SYNC_SIZE);
            int wanted = loadMore ? newer + syncSize : Math.max(syncSize - known.size(), newer);
            int from = Math.max(unknown.size() - wanted, 0);
            Message[] toLoad = unknown.subList(from, unknown.size()).toArray(new Message[0]);
            loadMessages(context, account, mailbox, remoteFolder, toLoad);
            LogUtils.i(TAG, "synchronizeMailbox->%s: %d on server, %d new loaded",
                    mailbox.serverId, remote.length, toLoad.length);
        } finally {
            remoteFolder.close(false);
        }
        return 0;
    }

    private static long parseUid(String uid) {
        try {
            return Long.parseLong(uid);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Fetches flags and envelope, then small messages whole and big ones in part, and stores them. */
    private static void loadMessages(Context context, Account account, Mailbox mailbox,
            Folder remoteFolder, Message[] messages) throws MessagingException {
        if (messages.length == 0) {
            return;
        }
        FetchProfile envelope = new FetchProfile();
        envelope.add(FetchProfile.Item.FLAGS);
        envelope.add(FetchProfile.Item.ENVELOPE);
        remoteFolder.fetch(messages, envelope, null);
        ArrayList<Message> smimeMessages = new ArrayList<>();
        HnImapServiceSmimeEx smime = HnImapServiceSmimeEx.getInstance();
        ArrayList<String> unread = new ArrayList<>();
        for (Message message : messages) {
            if (!message.isSet(Flag.SEEN)) {
                unread.add(message.getUid());
            }
            if (smime.isSmimeMessage(message)) {
                // its row from the envelope first: loadSmimeMessages fills that row
                Utilities.copyOneMessageToProvider(context, message, account, mailbox, LOAD_PARTIAL);
                smimeMessages.add(message);
                continue;
            }
            FetchProfile body = new FetchProfile();
            boolean small = message.getSize() <= MAX_SMALL_MESSAGE_SIZE;
            body.add(small ? FetchProfile.Item.BODY : FetchProfile.Item.BODY_SANE);
            if (!small) {
                // the parts' sizes, which a body cut at its start doesn't give
                body.add(FetchProfile.Item.STRUCTURE);
            }
            remoteFolder.fetch(new Message[] {message}, body, null);
            Utilities.copyOneMessageToProvider(context, message, account, mailbox,
                    small ? LOAD_COMPLETE : LOAD_PARTIAL);
        }
        smime.loadSmimeMessages(context, account, mailbox, remoteFolder, smimeMessages);
        if (!unread.isEmpty()) {
            // The sync adapter posts the new-mail notification for these at the end of the sync.
            HnUtils.addNewEmailServerIdsForSendNotification(account.id, mailbox, unread, false);
        }
    }

    /**
     * Uploads the local changes: new drafts (when drafts are synced), deletions (flag \Deleted and
     * expunge), read and favorite changes, and moves between folders (copy, then delete the
     * original).
     */
    public static void processPendingActionsSynchronous(Context context, Account account)
            throws MessagingException {
        Store store = Store.getInstance(account, context);
        if (HnUtility.isSyncDraftEnabled()) {
            uploadDrafts(context, account, store);
        }
        String[] projection = {"_id", "syncServerId", "mailboxKey", "flagRead", "flagFavorite"};
        String[] args = {Long.toString(account.id)};
        try (Cursor deleted = context.getContentResolver().query(
                EmailContent.Message.DELETED_CONTENT_URI, projection, "accountKey=?", args, null)) {
            while (deleted != null && deleted.moveToNext()) {
                String serverId = deleted.getString(1);
                Mailbox mailbox = Mailbox.restoreMailboxWithId(context, deleted.getLong(2));
                if (!TextUtils.isEmpty(serverId) && mailbox != null
                        && !TextUtils.isEmpty(mailbox.serverId)) {
                    Folder folder = store.getFolder(mailbox.serverId);
                    folder.open(Folder.OpenMode.READ_WRITE);
                    try {
                        folder.setFlags(new Message[] {folder.createMessage(serverId)},
                                new Flag[] {Flag.DELETED}, true);
                        folder.expunge();
                    } finally {
                        folder.close(false);
                    }
                }
                EmailContent.delete(context, EmailContent.Message.DELETED_CONTENT_URI,
                        deleted.getLong(0));
            }
        }
        try (Cursor updated = context.getContentResolver().query(
                EmailContent.Message.UPDATED_CONTENT_URI, projection, "accountKey=?", args, null)) {
            while (updated != null && updated.moveToNext()) {
                long messageId = updated.getLong(0);
                EmailContent.Message current = EmailContent.Message.restoreMessageWithId(context, messageId);
                uploadChange(context, store, updated, current);
                if (current == null) {
                    EmailContent.delete(context, EmailContent.Message.UPDATED_CONTENT_URI, messageId);
                } else {
                    // The original goes only while the message is as uploaded: a change made during
                    // the upload keeps it, so the next upload sends that change too.
                    context.getContentResolver().delete(EmailContent.Message.UPDATED_CONTENT_URI, "_id=? and exists "
                            + "(select 1 from Message m where m._id=? and m.flagRead=? and m.flagFavorite=? "
                            + "and m.mailboxKey=?)", new String[] {String.valueOf(messageId), String.valueOf(messageId),
                            current.flagRead ? "1" : "0", current.flagFavorite ? "1" : "0",
                            String.valueOf(current.mailboxKey)});
                }
            }
        }
    }

    /**
     * Uploads the drafts written on the device (no server id yet) to the server's drafts folder,
     * when drafts are synced. A draft with recipients that aren't valid addresses goes up only when
     * the extension allows it.
     */
    private static void uploadDrafts(Context context, Account account, Store store)
            throws MessagingException {
        Mailbox drafts = Mailbox.restoreMailboxOfType(context, account.id, Mailbox.TYPE_DRAFTS);
        if (drafts == null || TextUtils.isEmpty(drafts.serverId)) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                new String[] {"_id"}, "mailboxKey=? AND (syncServerId IS NULL OR syncServerId='')",
                new String[] {Long.toString(drafts.id)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getLong(0));
            }
        }
        if (ids.isEmpty()) {
            return;
        }
        HnImapServiceEx ex = HnImapServiceEx.getInstance();
        Folder folder = store.getFolder(drafts.serverId);
        folder.open(Folder.OpenMode.READ_WRITE);
        try {
            for (long id : ids) {
                EmailContent.Message draft = EmailContent.Message.restoreMessageWithId(context, id);
                if (draft == null) {
                    continue;
                }
                boolean illegal = hasIllegalRecipients(draft);
                if (illegal && !ex.canUpSync(context, id)) {
                    continue;
                }
                Message message = (Message) LegacyConversions.buildEnvelopePart(context, draft, true);
                if (illegal) {
                    ex.setAllowIllegal(message);
                }
                ex.setDraftFolderRole(folder, Folder.FolderRole.DRAFTS, illegal);
                message.setFlag(Flag.SEEN, true);
                message.setFlag(Flag.DRAFT, true);
                message.setUid(null);
                folder.appendMessages(new Message[] {message});
                if (!TextUtils.isEmpty(message.getUid())) {
                    ContentValues values = new ContentValues();
                    values.put("syncServerId", message.getUid());
                    EmailContent.update(context, EmailContent.Message.CONTENT_URI, id, values);
                }
            }
        } finally {
            folder.close(false);
        }
    }

    private static boolean hasIllegalRecipients(EmailContent.Message draft) {
        for (String list : new String[] {draft.to, draft.cc, draft.bcc}) {
            if (Address.parseAddresses(list, false, 0, false).length
                    != Address.parseAddresses(list, true, 0, false).length) {
                return true;
            }
        }
        return false;
    }

    private static void uploadChange(Context context, Store store, Cursor original,
            EmailContent.Message current) throws MessagingException {
        String serverId = original.getString(1);
        Mailbox oldMailbox = Mailbox.restoreMailboxWithId(context, original.getLong(2));
        if (current == null || TextUtils.isEmpty(serverId) || oldMailbox == null) {
            return;
        }
        Folder folder = store.getFolder(oldMailbox.serverId);
        folder.open(Folder.OpenMode.READ_WRITE);
        try {
            Message[] message = {folder.createMessage(serverId)};
            if ((original.getInt(3) != 0) != current.flagRead) {
                folder.setFlags(message, new Flag[] {Flag.SEEN}, current.flagRead);
            }
            if ((original.getInt(4) != 0) != current.flagFavorite) {
                folder.setFlags(message, new Flag[] {Flag.FLAGGED}, current.flagFavorite);
            }
            if (current.mailboxKey != oldMailbox.id && folder instanceof ImapFolder) {
                Mailbox newMailbox = Mailbox.restoreMailboxWithId(context, current.mailboxKey);
                if (newMailbox != null && TextUtils.isEmpty(newMailbox.serverId)) {
                    // A local system mailbox (e.g. the trash): its folder is made on the server.
                    ImapFolder created = (ImapFolder) store.getFolder(newMailbox.displayName);
                    if (!created.exists()) {
                        created.create();
                    }
                    newMailbox.serverId = newMailbox.displayName;
                    newMailbox.update(context, newMailbox.toContentValues());
                }
                if (newMailbox != null) {
                    ((ImapFolder) folder).copyMessages(message, store.getFolder(newMailbox.serverId));
                    folder.setFlags(message, new Flag[] {Flag.DELETED}, true);
                    folder.expunge();
                    // the copy gets its own uid; the next sync of that folder stores it
                    EmailContent.delete(context, EmailContent.Message.CONTENT_URI, current.id);
                }
            }
        } finally {
            folder.close(false);
        }
    }
}
