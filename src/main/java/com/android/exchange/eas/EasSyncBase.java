/*
 * Downloads one folder's changes by repeating a Sync request while the server reports more, up to
 * 30 rounds. The constructor picks a handler by folder type, and that handler supplies the enabled
 * check, the request options and the parser. performOperation drives the loop; buildRequestEntity
 * and parseResponse form one round. initialSync and numWindows are updated each round and read
 * when the next request is built.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.CommandStatusException;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads the changes of one folder with the Sync command, repeating while the server has more.
 */
public class EasSyncBase extends EasOperation {
    private static final String TAG = "EasSyncBase";
    /**
     * Round results: MORE_AVAILABLE when the parser reports more data, DONE otherwise.
     */
    public static final int RESULT_DONE = 0;
    public static final int RESULT_MORE_AVAILABLE = 1;
    private static final int MAX_LOOPS = 30;

    protected final Mailbox mailbox;
    private final boolean fromAidl;
    private final EasSyncCollectionTypeBase collectionTypeHandler;
    private boolean initialSync;
    /**
     * Starts at 1 and grows by one for each non-initial round that reported more; it is passed to
     * the handler's options.
     */
    private int numWindows = 1;

    public EasSyncBase(Context context, Account account, Mailbox mailbox, boolean isFromAidl) {
        super(context, account);
        this.mailbox = mailbox;
        this.fromAidl = isFromAidl;
        collectionTypeHandler = getCollectionTypeHandler(context, account, mailbox);
    }

    /**
     * Checks calendar, contacts, tasks and notes in that order; any other type gets EasSyncMail.
     */
    private static EasSyncCollectionTypeBase getCollectionTypeHandler(Context context,
            Account account, Mailbox mailbox) {
        if (Mailbox.isCalendarType(mailbox.type)) {
            return new EasSyncCalendar(context, account, mailbox);
        } else if (Mailbox.isContactsType(mailbox.type)) {
            return new EasSyncContacts(context, account, mailbox);
        } else if (mailbox.type == Mailbox.TYPE_TASKS) {
            return new EasSyncTasks(context, account, mailbox);
        } else if (mailbox.type == Mailbox.TYPE_NOTES) {
            return new EasSyncNotes(context, account, mailbox);
        }
        return new EasSyncMail();
    }

    /** The folder being synced. */
    public Mailbox W() {
        return mailbox;
    }

    public boolean isMailboxSync() {
        // True for types numerically below TYPE_NOT_EMAIL.
        return mailbox.type < Mailbox.TYPE_NOT_EMAIL;
    }

    public boolean isInitialSync() {
        return initialSync;
    }

    @Override
    public int performOperation() {
        // A disabled provider skips the network and returns RESULT_DONE, unless the call came
        // through AIDL.
        if (!collectionTypeHandler.isProviderSyncEnabled() && !fromAidl) {
            LogUtils.i(TAG, "sync of type %d is disabled", mailbox.type);
            return RESULT_DONE;
        }
        int result;
        int loops = 0;
        do {
            // Re-evaluated every round, since the previous round's parser may have stored a new
            // key.
            initialSync = EmailContent.isInitialSyncKey(mailbox.syncKey);
            if (initialSync) {
                // The key sent is "0", and the parser compares the answer with the one kept.
                mailbox.syncKey = "0";
            }
            result = super.performOperation();
            // Both a finished and a partial round count as success for the handler.
            if (result == RESULT_MORE_AVAILABLE || result == RESULT_DONE) {
                collectionTypeHandler.onSuccessfulSync(context, account);
            }
            if (result == RESULT_MORE_AVAILABLE && !initialSync) {
                numWindows++;
            }
        } while (result == RESULT_MORE_AVAILABLE && ++loops < MAX_LOOPS);
        LogUtils.i(TAG, "performOperation -> mailbox %d result %d after %d rounds", mailbox.id,
                result, loops + 1);
        // Reaching the cap with more still available is reported as RESULT_DONE; other results
        // pass through.
        return result == RESULT_MORE_AVAILABLE ? RESULT_DONE : result;
    }

    @Override
    protected String getCommand() {
        return "Sync";
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        final Serializer s = new Serializer();
        final String syncKey = initialSync ? "0" : mailbox.syncKey;
        s.start(Tags.SYNC_SYNC).start(Tags.SYNC_COLLECTIONS).start(Tags.SYNC_COLLECTION);
        if (getProtocolVersion2() < 12.1) {
            s.data(Tags.SYNC_CLASS, getCollectionClass());
        }
        s.data(Tags.SYNC_SYNC_KEY, syncKey);
        s.data(Tags.SYNC_COLLECTION_ID, mailbox.serverId);
        collectionTypeHandler.setSyncOptions(context, s, getProtocolVersion2(), account, mailbox,
                initialSync, numWindows);
        s.end().end().end().done();
        return createByteEntity(s);
    }

    private String getCollectionClass() {
        if (Mailbox.isCalendarType(mailbox.type)) {
            return "Calendar";
        } else if (Mailbox.isContactsType(mailbox.type)) {
            return "Contacts";
        } else if (mailbox.type == Mailbox.TYPE_TASKS) {
            return "Tasks";
        } else if (mailbox.type == Mailbox.TYPE_NOTES) {
            return "Notes";
        }
        return "Email";
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException, CommandStatusException {
        final InputStream in = response.getInputStream();
        // A missing body, an empty response or an empty stream all end the round with RESULT_DONE.
        if (in == null || response.isEmpty()) {
            return RESULT_DONE;
        }
        final AbstractSyncParser parser;
        try {
            parser = collectionTypeHandler.getParser(context, account, mailbox, in);
        } catch (com.android.exchange.adapter.Parser.EmptyStreamException e) {
            return RESULT_DONE;
        }
        // A true result from the parser means more is available, so performOperation loops again.
        return parser.parseSyncResponse() ? RESULT_MORE_AVAILABLE : RESULT_DONE;
    }
}
