/*
 * Calendar handler for EasSyncBase: it supplies sync options, the calendar parser and a type flag.
 * It also offers a static wipe of the account's calendars in the system calendar provider. It
 * keeps no fields; everything it needs comes in as arguments.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.adapter.AbstractSyncParser;
import com.android.exchange.adapter.CalendarSyncParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sync of a calendar folder into the system calendar provider.
 */
public class EasSyncCalendar extends EasSyncCollectionTypeBase {
    private static final String ACCOUNT_TYPE = "com.android.email.exchange";

    public EasSyncCalendar(Context context, Account account, Mailbox mailbox) {
    }

    /**
     * Marks the URI as a sync-adapter call for the given account name and this account type.
     */
    static Uri asSyncAdapter(Uri uri, String accountName) {
        return uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE).build();
    }

    /** Deletes every calendar (and so every event) of the account. */
    public static void wipeAccountFromContentProvider(Context context, String emailAddress) {
        try {
            // The URI and the selection name the same account, so only that account's calendars
            // match.
            context.getContentResolver().delete(
                    asSyncAdapter(CalendarContract.Calendars.CONTENT_URI, emailAddress),
                    CalendarContract.Calendars.ACCOUNT_NAME + "=? AND "
                            + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                    new String[] {emailAddress, ACCOUNT_TYPE});
        } catch (IllegalArgumentException | SecurityException e) {
            // Only these two exception kinds are caught; they are logged by class name and do not
            // reach the caller.
            LogUtils.w("EasSyncCalendar", "wipeAccountFromContentProvider: %s", e.getClass().getName());
        }
    }

    @Override
    public int getCollectionTypeFlag() {
        // Bit 16, which is 65536.
        return 1 << 16;
    }

    @Override
    public void setSyncOptions(Context context, Serializer serializer, double protocolVersion,
            Account account, Mailbox mailbox, boolean isInitialSync, int numWindows) throws IOException {
        // An initial sync sends no options; later rounds pass numWindows * 10 capped at 512, so 3
        // windows give 30 and 52 windows give 512.
        if (!isInitialSync) {
            // FilterType 4: events of the last two weeks and later
            writeSyncOptions(serializer, "4", protocolVersion, Math.min(numWindows * 10, 512));
        }
    }

    @Override
    public AbstractSyncParser getParser(Context context, Account account, Mailbox mailbox,
            InputStream inputStream) throws IOException {
        return new CalendarSyncParser(context, context.getContentResolver(), inputStream, mailbox,
                account);
    }
}
