package com.android.email.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.mail.Store;
import com.android.email.mail.store.Pop3Store;
import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The POP3 mail service: its binder serves the app's requests for POP3 accounts, and
 * {@link #synchronizeMailboxSynchronous} syncs the INBOX.
 */
public class Pop3Service extends Service {
    private static final String TAG = "Pop3Service";
    /** Messages loaded per sync (newest first), and added by each "load more". */
    private static final int SYNC_SIZE = 25;
    private static final int MAX_SMALL_MESSAGE_SIZE = 25600;
    /** Lines of the body loaded for a big message. */
    private static final int PARTIAL_LINES = 400;

    private final EmailServiceStub binder = new ImapService.ServiceStub();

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
     * Syncs the INBOX: messages gone from the server are removed locally, and the newest new ones
     * (deltaMessageCount more when the user asks for more) are loaded, small ones whole.
     * Returns the sync status, 0 when done.
     */
    public static int synchronizeMailboxSynchronous(Context context, Account account,
            Mailbox mailbox, int deltaMessageCount) throws MessagingException {
        if (mailbox.type != Mailbox.TYPE_INBOX) {
            return 0;
        }
        Pop3Store.Pop3Folder remoteFolder =
                (Pop3Store.Pop3Folder) Store.getInstance(account, context).getFolder("INBOX");
        // The Inbox has one connection, which the message view's fetch (EmailServiceStub.loadMore) uses too:
        // one at a time.
        synchronized (remoteFolder) {
            // A POP3 session sees the mailbox as it was at sign-in: one that the fetch left open would not
            // show new mail.
            remoteFolder.close(false);
            remoteFolder.open(Folder.OpenMode.READ_WRITE);
            try {
                // The account's messages in any mailbox are known (one moved to Trash is not loaded
                // again); the Inbox's are removed when gone from the server.
                HashMap<String, Long> local = new HashMap<>();
                HashMap<String, Long> inbox = new HashMap<>();
                try (Cursor cursor = context.getContentResolver().query(
                        EmailContent.Message.CONTENT_URI, new String[] {"_id", "syncServerId", "mailboxKey"},
                        "accountKey=?", new String[] {Long.toString(account.id)}, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        if (!TextUtils.isEmpty(cursor.getString(1))) {
                            local.put(cursor.getString(1), cursor.getLong(0));
                            if (cursor.getLong(2) == mailbox.id) {
                                inbox.put(cursor.getString(1), cursor.getLong(0));
                            }
                        }
                    }
                }
                int count = remoteFolder.getMessageCount();
                Message[] remote = count == 0 ? new Message[0]
                        : remoteFolder.getMessages(1, count, null);
                HashMap<String, Message> remoteByUid = new HashMap<>();
                for (Message message : remote) {
                    remoteByUid.put(message.getUid(), message);
                }
                for (String uid : inbox.keySet()) {
                    if (!remoteByUid.containsKey(uid)) {
                        EmailContent.delete(context, EmailContent.Message.CONTENT_URI, inbox.get(uid));
                    }
                }
                int toLoad = deltaMessageCount > 0 ? deltaMessageCount : SYNC_SIZE;
                HnPop3ServiceEx ex = HnPop3ServiceEx.getInstance();
                int loaded = 0;
                ArrayList<String> unread = new ArrayList<>();
                // newest last on the server: walk backwards
                for (int i = remote.length - 1; i >= 0 && loaded < toLoad; i--) {
                    Pop3Store.Pop3Message message = (Pop3Store.Pop3Message) remote[i];
                    if (local.containsKey(message.getUid())) {
                        continue;
                    }
                    try {
                        ex.fecthMessageHeader(remoteFolder, message, mailbox);
                    } catch (IOException e) {
                        throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
                    }
                    com.android.emailcommon.mail.FetchProfile envelope =
                            new com.android.emailcommon.mail.FetchProfile();
                    envelope.add(com.android.emailcommon.mail.FetchProfile.Item.ENVELOPE);
                    remoteFolder.fetch(new Message[] {message}, envelope, null);
                    boolean small = message.getSize() <= MAX_SMALL_MESSAGE_SIZE;
                    // With S/MIME on, fecthMessageHeader has stored the whole message: only an S/MIME one
                    // over the limit stays partial (isSetPartialFlag).
                    boolean partial = SmimeUtilities.isSmimeEnabled() ? ex.isSetPartialFlag(message) : !small;
                    remoteFolder.fetchBody(message, partial ? PARTIAL_LINES : -1, null);
                    Utilities.copyOneMessageToProvider(context, message, account, mailbox,
                            partial ? ImapService.LOAD_PARTIAL : ImapService.LOAD_COMPLETE);
                    loaded++;
                    unread.add(message.getUid());
                }
                if (!unread.isEmpty()) {
                    // POP3 keeps no read flag on the server: every new message is unread.
                    HnUtils.addNewEmailServerIdsForSendNotification(account.id, mailbox, unread, false);
                }
                LogUtils.i(TAG, "synchronizeMailbox->%d on server, %d loaded", remote.length, loaded);
            } finally {
                remoteFolder.close(false);
            }
        }
        return 0;
    }
}
