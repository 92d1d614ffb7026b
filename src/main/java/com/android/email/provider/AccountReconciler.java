/*
 * Removes accounts that exist on only one side: provider rows whose address matches no system
 * account of either type, and system accounts whose name matches no provider row. Names are
 * compared lower-cased, so differences in case do not count.
 */
package com.android.email.provider;

import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps the provider's accounts and the system's accounts of this app the same: an account that
 * one side lost is removed from the other.
 */
public class AccountReconciler {
    private static final String TAG = "AccountReconciler";
    private static final String[] ACCOUNT_TYPES = {"com.android.email", "com.android.email.exchange"};
    /** Flag of an account whose setup has not finished; the system does not know it yet. */
    private static final int FLAGS_INCOMPLETE = 1 << 4;

    private AccountReconciler() {
    }

    /**
     * Synchronized, so calls in this process run one at a time.
     */
    public static synchronized void reconcileAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        List<android.accounts.Account> systemAccounts = new ArrayList<>();
        Set<String> systemNames = new HashSet<>();
        for (String type : ACCOUNT_TYPES) {
            for (android.accounts.Account account : accountManager.getAccountsByType(type)) {
                systemAccounts.add(account);
                systemNames.add(account.name.toLowerCase(Locale.ENGLISH));
            }
        }
        Set<String> providerNames = new HashSet<>();
        try (Cursor cursor = context.getContentResolver().query(Account.CONTENT_URI,
                new String[] {"_id", "emailAddress", "flags"}, null, null, null)) {
            // Without provider rows nothing is removed; an empty name set would otherwise remove
            // every system account in the loop below.
            if (cursor == null) {
                return;
            }
            while (cursor != null && cursor.moveToNext()) {
                String address = cursor.getString(1);
                if (address == null) {
                    continue;
                }
                // The address is recorded before the flag check, so an account still being set up
                // keeps its system account even though this pass never removes its row.
                providerNames.add(address.toLowerCase(Locale.ENGLISH));
                if ((cursor.getInt(2) & FLAGS_INCOMPLETE) == 0
                        && !systemNames.contains(address.toLowerCase(Locale.ENGLISH))) {
                    LogUtils.i(TAG, "reconcileAccounts->removing account %d, gone from the system",
                            cursor.getLong(0));
                    // Rows are deleted by id; rows with a null address were skipped above and
                    // stay.
                    Account.delete(context, Account.CONTENT_URI, cursor.getLong(0));
                }
            }
        }
        for (android.accounts.Account account : systemAccounts) {
            if (!providerNames.contains(account.name.toLowerCase(Locale.ENGLISH))) {
                LogUtils.i(TAG, "reconcileAccounts->removing a system account of type %s without data",
                        account.type);
                accountManager.removeAccountExplicitly(account);
            }
        }
    }
}
