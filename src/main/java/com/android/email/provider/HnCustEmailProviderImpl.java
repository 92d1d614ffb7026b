/*
 * Overrides the provider hooks with flag-gated behavior. When HnCustUtilityImpl.IS_ATT is set,
 * account queries are split on the isValidated column: normal queries see only validated accounts,
 * and getInvalidAccountCursor reads the unvalidated ones. When manual sync in roaming is
 * supported, isManualOrSameSync returns true for the manual interval, or while roaming when a
 * periodic sync with the requested period already exists. uiSaveMessageField copies meeting info
 * from a bundle onto a message.
 */
package com.android.email.provider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.HnCustUtilityImpl;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;

import java.util.List;

public class HnCustEmailProviderImpl extends HnCustEmailProvider {
    private static final String ACCOUNT_IS_VALIDATED = "=1";
    private static final int ACCOUNT_URI_MATCH = 0;
    /**
     * -2 and -1 are the syncInterval values isManualOrSameSync tests for; -2 maps to
     * KICK_SYNC_INTERVAL_TIME as the period.
     */
    private static final int AUTO_POLL = -2;
    private static final long KICK_SYNC_INTERVAL_TIME = 1680L;
    private static final int MANUAL_POLL = -1;
    private Context mContext;

    public HnCustEmailProviderImpl(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override // com.android.email.provider.HnCustEmailProvider
    public Cursor getInvalidAccountCursor(EmailProvider emailProvider, SQLiteDatabase database, String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        if (!HnCustUtilityImpl.IS_ATT || emailProvider == null || database == null || table == null) {
            return null;
        }
        String invalidSelection = "isValidated=0";
        // The caller's selection is parenthesized before the AND so an OR inside it cannot bypass
        // the validity test; e.g. "a=1 OR b=2" becomes "(a=1 OR b=2) AND isValidated=0".
        if (!TextUtils.isEmpty(selection)) {
            invalidSelection = "(" + selection + ") AND " + invalidSelection;
        }
        return database.query(table, columns, invalidSelection, selectionArgs, null, null, orderBy, limit);
    }

    @Override // com.android.email.provider.HnCustEmailProvider
    public String getUiAccountsQueryString(String query) {
        if (!HnCustUtilityImpl.IS_ATT || TextUtils.isEmpty(query)) {
            return query;
        }
        // With the flag on, any non-empty query is replaced outright by one selecting only
        // validated account ids; the caller's query text is dropped.
        return "select _id from Account WHERE isValidated=1";
    }

    @Override // com.android.email.provider.HnCustEmailProvider
    public String getValidAccountSelection(String selection, int match) {
        // Only match 0 (ACCOUNT_URI_MATCH) gets the validated filter; an empty selection becomes
        // the filter alone, otherwise the two are ANDed with parentheses as in
        // getInvalidAccountCursor.
        if (!HnCustUtilityImpl.IS_ATT || match != 0) {
            return selection;
        }
        if (TextUtils.isEmpty(selection)) {
            return "isValidated=1";
        }
        return "(" + selection + ") AND " + "isValidated=1";
    }

    @Override // com.android.email.provider.HnCustEmailProvider
    public boolean isManualOrSameSync(Context context, Account account, int syncInterval) {
        if (!HnCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() || context == null || account == null) {
            return false;
        }
        // The manual value -1 returns true before the network is checked, so it holds even when
        // not roaming.
        if (syncInterval == -1) {
            return true;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isRoaming()) {
            return false;
        }
        // Periodic syncs registered for the account under the email provider authority are
        // compared by period only.
        List<PeriodicSync> periodicSyncs = ContentResolver.getPeriodicSyncs(account, "com.android.email.provider");
        // Periodic sync periods are in seconds; the interval is in minutes
        long period = syncInterval == -2 ? KICK_SYNC_INTERVAL_TIME : syncInterval * 60000L / 1000L;
        // For syncInterval 15 the period is 15 * 60000 / 1000 = 900, while -2 uses the fixed 1680;
        // one matching entry returns true, and an empty list returns false.
        for (PeriodicSync periodicSync : periodicSyncs) {
            if (periodicSync.period == period) {
                return true;
            }
        }
        return false;
    }

    @Override // com.android.email.provider.HnCustEmailProvider
    public void uiSaveMessageField(EmailContent.Message message, Bundle bundle) {
        String string = bundle.getString("meetinginfo");
        // A null message, or a missing or empty meetinginfo value, leaves the message unchanged.
        if (message != null && !TextUtils.isEmpty(string)) {
            message.meetingInfo = string;
        }
    }
}
