package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import java.io.IOException;
import java.io.InputStream;

/**
 * What differs between the collection types (mail, calendar, contacts, tasks, notes) in a Sync:
 * the options and commands written into the request, and the parser of the response.
 */
public abstract class EasSyncCollectionTypeBase {
    /** Flag of the collection type (a bit per type). */
    public abstract int getCollectionTypeFlag();

    /** Writes the options (and any local changes) of the collection into the request. */
    public abstract void setSyncOptions(Context context, Serializer serializer, double protocolVersion,
            Account account, Mailbox mailbox, boolean isInitialSync, int numWindows) throws IOException;

    public abstract AbstractSyncParser getParser(Context context, Account account, Mailbox mailbox,
            InputStream inputStream) throws IOException;

    /** Called after a sync round that succeeded. */
    public void onSuccessfulSync(Context context, Account account) {
    }

    /** Whether syncing of this type is enabled for the account. */
    protected boolean isProviderSyncEnabled() {
        return true;
    }

    /** Writes DeletesAsMoves, GetChanges, WindowSize and the Options (filter and body preference). */
    protected void writeSyncOptions(Serializer s, String filter, double protocolVersion, int windowSize)
            throws IOException {
        s.data(Tags.SYNC_DELETES_AS_MOVES, "1");
        s.tag(Tags.SYNC_GET_CHANGES);
        s.data(Tags.SYNC_WINDOW_SIZE, String.valueOf(windowSize));
        s.start(Tags.SYNC_OPTIONS);
        if (filter != null) {
            s.data(Tags.SYNC_FILTER_TYPE, filter);
        }
        if (protocolVersion >= 12.0) {
            s.start(Tags.BASE_BODY_PREFERENCE);
            s.data(Tags.BASE_TYPE, "1");
            s.data(Tags.BASE_TRUNCATION_SIZE, "200000");
            s.end();
        } else {
            s.data(Tags.SYNC_TRUNCATION, "7");
        }
        s.end();
    }
}
