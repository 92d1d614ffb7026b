/*
 * Runs one long-poll request that tells the server which folders to watch and how long to hold the
 * connection. It then turns the server's answer into sync requests for the folders the server
 * names. buildRequestEntity fills the watched list and parseResponse matches the returned ids
 * against that same list, so both must run in that order on one instance. The static helpers ask
 * the framework for a push-only sync, which sets the next ping going.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Parser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One Ping (push) request: waits on the server until a watched folder changes or the heartbeat
 * runs out, then asks for a sync of the changed folders.
 */
public class EasPing extends EasOperation {
    private static final String TAG = "EasPing";
    private static final String ACCOUNT_TYPE = "com.android.email.exchange";
    /** Ping status: the heartbeat ran out without changes. */
    public static final int PING_EXPIRED = 1;
    /** Ping status: some folders changed. */
    public static final int PING_CHANGES = 2;
    /**
     * Heartbeat sent to the server, in seconds; both timeouts are derived from it.
     */
    private static final long HEARTBEAT_SECONDS = 480;

    private final android.accounts.Account androidAccount;
    /**
     * Folders named in the last request, used by parseResponse to turn server ids back into local
     * mailbox ids.
     */
    private final ArrayList<Mailbox> watched = new ArrayList<>();

    public EasPing(Context context, Account account, android.accounts.Account androidAccount) {
        super(context, account);
        this.androidAccount = androidAccount;
    }

    /**
     * Extras shared by every request helper: the "__push_only__" marker plus the framework's
     * expedited and manual flags.
     */
    private static Bundle pushOnlyBundle() {
        final Bundle extras = new Bundle();
        extras.putBoolean("__push_only__", true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        return extras;
    }

    /** Asks the framework for a push-only sync, which (re)starts the account's ping. */
    public static void requestSync(android.accounts.Account account) {
        ContentResolver.requestSync(account, EmailContent.AUTHORITY, pushOnlyBundle());
        LogUtils.i(TAG, "requestSync -> push only");
    }

    /**
     * Issues exactly the same push-only request as requestSync, as does runScheduledPing; nothing
     * is scheduled here.
     */
    public static void requestPingSync(android.accounts.Account account) {
        requestSync(account);
    }

    public static void runScheduledPing(android.accounts.Account account) {
        requestSync(account);
    }

    @Override
    protected String getCommand() {
        return "Ping";
    }

    @Override
    protected long getTimeout() {
        // The server may hold the request for the whole heartbeat, so a minute of margin is added:
        // (480 + 60) * 1000 = 540000 ms.
        return (HEARTBEAT_SECONDS + 60) * 1000;
    }

    @Override
    protected long getReadTimeout() {
        // Reads get the same 540 s limit, since no bytes may arrive until the server answers.
        return getTimeout();
    }

    @Override
    protected HttpEntity buildRequestEntity() throws IOException {
        // Cleared first so that folders from an earlier request can't be matched against a later
        // answer.
        watched.clear();
        // Selects this account's folders of type 0, calendar or contacts whose sync key is neither
        // null nor "0", so folders never synced are left out.
        try (Cursor c = context.getContentResolver().query(Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION,
                "accountKey=? AND type IN (0," + Mailbox.TYPE_CALENDAR + "," + Mailbox.TYPE_CONTACTS
                        + ") AND syncKey IS NOT NULL AND syncKey<>'0'",
                new String[] {Long.toString(getAccountId())}, null)) {
            while (c != null && c.moveToNext()) {
                final Mailbox mailbox = new Mailbox();
                mailbox.restore(c);
                watched.add(mailbox);
            }
        }
        final Serializer s = new Serializer();
        s.start(Tags.PING_PING).data(Tags.PING_HEARTBEAT_INTERVAL, Long.toString(HEARTBEAT_SECONDS));
        // With no qualifying folders, the Folders element is omitted and only the heartbeat is
        // sent.
        if (!watched.isEmpty()) {
            s.start(Tags.PING_FOLDERS);
            for (Mailbox mailbox : watched) {
                // The class is "Calendar" or "Contacts" for those types and "Email" for everything
                // else in the list.
                s.start(Tags.PING_FOLDER).data(Tags.PING_ID, mailbox.serverId)
                        .data(Tags.PING_CLASS, Mailbox.isCalendarType(mailbox.type) ? "Calendar"
                                : Mailbox.isContactsType(mailbox.type) ? "Contacts" : "Email")
                        .end();
            }
            s.end();
        }
        s.end().done();
        return createByteEntity(s);
    }

    @Override
    protected int parseResponse(EasResponse response) throws IOException {
        final InputStream in = response.getInputStream();
        // A missing or empty body is treated as the heartbeat running out without changes.
        if (in == null || response.isEmpty()) {
            return PING_EXPIRED;
        }
        final PingParser parser;
        try {
            parser = new PingParser(in);
        } catch (Parser.EmptyStreamException e) {
            return PING_EXPIRED;
        }
        parser.parse();
        // A returned id outside watched is ignored; for example, ids "5" and "9" with only "5"
        // watched give one mailbox id.
        if (parser.status == PING_CHANGES) {
            final ArrayList<Long> changed = new ArrayList<>();
            for (Mailbox mailbox : watched) {
                if (parser.folders.contains(mailbox.serverId)) {
                    changed.add(mailbox.id);
                }
            }
            LogUtils.i(TAG, "ping -> %d folders changed", changed.size());
            if (!changed.isEmpty()) {
                requestSyncForMailboxes(androidAccount, EmailContent.AUTHORITY, changed);
            }
        }
        // Any other status is passed through; if no Status element appeared, the default 0 is
        // returned.
        return parser.status;
    }

    /** Reads Status and the changed Folders of a Ping response. */
    private static class PingParser extends Parser {
        int status;
        final ArrayList<String> folders = new ArrayList<>();

        PingParser(InputStream in) throws IOException {
            super(in);
        }

        /**
         * The document must open with Ping or EasParserException is thrown; each Folder under
         * Folders adds its text as a server id, and unknown elements are skipped whole.
         */
        void parse() throws IOException {
            if (nextTag(0) != Tags.PING_PING) {
                throw new EasParserException();
            }
            while (nextTag(0) != END_DOCUMENT) {
                if (tag == Tags.PING_STATUS) {
                    status = getValueInt();
                } else if (tag == Tags.PING_FOLDERS) {
                    while (nextTag(Tags.PING_FOLDERS) != END) {
                        if (tag == Tags.PING_FOLDER) {
                            folders.add(getValue());
                        } else {
                            skipTag();
                        }
                    }
                } else {
                    skipTag();
                }
            }
        }
    }
}
