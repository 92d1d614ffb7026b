/*
 * Syncs an Exchange mail folder. setSyncOptions writes DeletesAsMoves, GetChanges, the window size
 * and an Options block with a FilterType and a body preference, and getParser passes the response
 * to EmailSyncParser. The static helpers derive the FilterType from the look-back settings and
 * report whether the account has a signing or encryption certificate alias.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.EmailSyncParser;
import com.android.exchange.adapter.Serializer;
import com.android.exchange.adapter.Tags;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sync of a mail folder.
 */
public class EasSyncMail extends EasSyncCollectionTypeBase {
    private static final int EMAIL_WINDOW_SIZE = 10;
    private static final int MAX_WINDOW_SIZE = 512;

    /**
     * The FilterType of the mail folder: the folder's own look-back when set, else the account's
     * (1 = one day ... 5 = one month, 0 = all).
     */
    public static String getEmailFilter(Account account, Mailbox mailbox) {
        // The mailbox's own look-back wins only when it is above 0. A null mailbox or a value of 0
        // falls back to the account's value.
        int lookback = mailbox != null && mailbox.syncLookback > 0 ? mailbox.syncLookback
                : account.syncLookback;
        // Any value outside 0..7 becomes 3, so an account look-back of 9 yields "3". The returned
        // string is never null.
        if (lookback < 0 || lookback > 7) {
            lookback = 3;
        }
        return Integer.toString(lookback);
    }

    /** Whether the account signs or encrypts mail (has an S/MIME certificate set). */
    public static boolean isSmimeAccount(Account account) {
        // Returns false for a null account; either alias alone is enough.
        return account != null && (account.getSignCertAlias() != null
                || account.getEncryptCertAlias() != null);
    }

    @Override
    public int getCollectionTypeFlag() {
        return 1;
    }

    @Override
    public void setSyncOptions(Context context, Serializer s, double protocolVersion,
            Account account, Mailbox mailbox, boolean isInitialSync, int numWindows)
            throws IOException {
        // Same order of elements as the base writeSyncOptions, except that FilterType is always
        // written and BASE_TYPE is "2" rather than "1".
        if (isInitialSync) {
            return;
        }
        s.data(Tags.SYNC_DELETES_AS_MOVES, "1");
        s.tag(Tags.SYNC_GET_CHANGES);
        // numWindows 4 asks for 40 items; 52 or more windows are held at 512.
        s.data(Tags.SYNC_WINDOW_SIZE,
                String.valueOf(Math.min(EMAIL_WINDOW_SIZE * numWindows, MAX_WINDOW_SIZE)));
        s.start(Tags.SYNC_OPTIONS);
        s.data(Tags.SYNC_FILTER_TYPE, getEmailFilter(account, mailbox));
        if (protocolVersion >= 12.0) {
            s.start(Tags.BASE_BODY_PREFERENCE);
            s.data(Tags.BASE_TYPE, "2");
            s.data(Tags.BASE_TRUNCATION_SIZE, "200000");
            s.end();
        } else {
            s.data(Tags.SYNC_TRUNCATION, "7");
        }
        s.end();
    }

    @Override
    public AbstractSyncParser getParser(Context context, Account account, Mailbox mailbox,
            InputStream inputStream) throws IOException {
        return new EmailSyncParser(context, context.getContentResolver(), inputStream, mailbox, account);
    }
}
