/*
 * Syncs an Exchange contacts folder. setSyncOptions writes the folder's part of a Sync request,
 * and getParser hands the response stream to ContactsSyncParser. The static wipe methods delete
 * raw contacts from the system contacts provider through a URI that asSyncAdapter marks as a
 * sync-adapter call and scopes to the account. A single-folder wipe is narrowed further by the
 * SYNC1 column.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.ContactsSyncParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sync of a contacts folder into the system contacts provider.
 */
public class EasSyncContacts extends EasSyncCollectionTypeBase {
    static final String ACCOUNT_TYPE = "com.android.email.exchange";

    public EasSyncContacts(Context context, Account account, Mailbox mailbox) {
    }

    /**
     * Adds the sync-adapter flag, the account name and ACCOUNT_TYPE as query parameters, so the
     * provider treats the delete as a call from this account's sync adapter.
     */
    static Uri asSyncAdapter(Uri uri, String accountName) {
        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE).build();
    }

    /** Deletes every contact of the account. */
    public static void wipeAccountFromContentProvider(Context context, String emailAddress) {
        wipe(context, emailAddress, null);
    }

    /** Deletes the contacts of one server folder of the account. */
    public static void wipeFolderContacts(Context context, String emailAddress, String folderServerId) {
        wipe(context, emailAddress, folderServerId);
    }

    /**
     * A null folderServerId deletes every raw contact of the account. Otherwise the selection also
     * requires SYNC1 to equal the folder's server id, and args grow to three values in placeholder
     * order: name, type, folder id.
     */
    private static void wipe(Context context, String emailAddress, String folderServerId) {
        try {
            String where = ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";
            String[] args = {emailAddress, ACCOUNT_TYPE};
            if (folderServerId != null) {
                where += " AND " + ContactsContract.RawContacts.SYNC1 + "=?";
                args = new String[] {emailAddress, ACCOUNT_TYPE, folderServerId};
            }
            context.getContentResolver().delete(
                    asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, emailAddress), where, args);
        } catch (IllegalArgumentException | SecurityException e) {
            // A refusal by the provider is only logged by exception class and nothing is rethrown,
            // so callers cannot tell that the wipe failed.
            LogUtils.w("EasSyncContacts", "wipe: %s", e.getClass().getName());
        }
    }

    @Override
    public int getCollectionTypeFlag() {
        // Bit 17 of the collection-type flags; mail uses bit 0 (value 1).
        return 1 << 17;
    }

    @Override
    public void setSyncOptions(Context context, Serializer serializer, double protocolVersion,
            Account account, Mailbox mailbox, boolean isInitialSync, int numWindows) throws IOException {
        // An initial sync gets no options. Otherwise the window is ten items per window:
        // numWindows 3 gives 30, and from 52 windows up it is held at 512. The filter is null, so
        // no FilterType is sent.
        if (!isInitialSync) {
            writeSyncOptions(serializer, null, protocolVersion, Math.min(numWindows * 10, 512));
        }
    }

    @Override
    public AbstractSyncParser getParser(Context context, Account account, Mailbox mailbox,
            InputStream inputStream) throws IOException {
        return new ContactsSyncParser(context, context.getContentResolver(), inputStream, mailbox,
                account);
    }
}
