/*
 * Gathers accounts from two sources: the mail provider's accounts URI, whose rows are read one by
 * one into Account objects, and AccountManager, which is queried by the email and exchange account
 * type strings. getSyncingAccounts reads the same provider rows but keeps only real accounts that
 * do not need an account sync. syncAccount maps the account's protocol to a service, checks that
 * the address is registered in AccountManager under that service's type, and then requests a
 * manual, non-retrying sync on either the calendar or the email authority. The methods share no
 * state, and each call queries its source again.
 */
package com.android.mail.utils;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.email.service.EmailServiceUtils;
import com.android.email.service.EmailServiceUtils.EmailServiceInfo;
import com.android.mail.providers.Account;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.providers.UIProvider;
import com.google.common.collect.Lists;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.List;

public class AccountUtils {

    /**
     * Get a list of all accounts that we have in our mail provider.
     *
     * @param context The context of the caller
     * @return All the accounts that we have
     */
    public static Account[] getMailAccounts(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final List<Account> accounts = Lists.newArrayList();
        Cursor c = null;
        try {
            // The query has no selection or sort order, so every provider row comes back. Unlike
            // getSyncingAccounts, an exception from the query or from an Account constructor
            // reaches the caller, though the finally block still closes the cursor.
            c = resolver.query(MailAppProvider.getAccountsUri(),
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null);
            // A null cursor gives an empty array, never null.
            if (c != null) {
                while (c.moveToNext()) {
                    accounts.add(new Account(c));
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return accounts.toArray(new Account[accounts.size()]);
    }

    /**
     * Get the email and exchange accounts known to the {@link AccountManager}.
     */
    public static java.util.List<android.accounts.Account> getAccountManagerAccounts(Context context) {
        com.google.common.collect.ImmutableList.Builder<android.accounts.Account> allAccounts = com.google.common.collect.ImmutableList.builder();
        if(context == null){
            com.android.baseutils.LogUtils.w("AccountUtils", "context is null.");
            return allAccounts.build();
        }
        AccountManager am = AccountManager.get(context);
        // The LinkedHashSet drops the second type if both resource strings are equal, so the same
        // accounts are not added twice. It also keeps email accounts ahead of exchange accounts in
        // the result.
        java.util.Set<String> types = new java.util.LinkedHashSet<String>();
        
        types.add(context.getString(R.string.account_manager_type_email));
        types.add(context.getString(R.string.account_manager_type_exchange));
        for (String type : types) {
            android.accounts.Account[] accountsForType =
                am.getAccountsByType(type);
            // Every element of the array is appended, and an empty array adds nothing.
            allAccounts.add(accountsForType);
        }       
        
        return allAccounts.build();
    }

    /**
     * Get the accounts from the mail provider that do not require an account sync.
     *
     * @param context the context of the caller.
     * @return array of accounts
     */
    public static Account[] getSyncingAccounts(Context context) {
        final List<Account> accounts = Lists.newArrayList();
        if (context == null) {
            // A null context gives an empty array rather than null.
            return accounts.toArray(new Account[accounts.size()]);
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(MailAppProvider.getAccountsUri(),
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null);
            if (c != null) {
                while (c.moveToNext()) {
                    Account account = new Account(c);
                    // Only real accounts that do not require an account sync are kept.
                    if (!account.isAccountSyncRequired() && !account.isVirtualAccount()) {
                        accounts.add(account);
                    }
                }
            }
        } catch (Exception e) {
            com.android.baseutils.LogUtils.w("AccountUtils", "getSyncingAccounts->ex:", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return accounts.toArray(new Account[accounts.size()]);
    }


    /**
     * Check if the account is present in the {@link AccountManager}.
     *
     * @param accountName the account name to look for
     * @param accountType the account type to look for
     * @return true if the account is present in AccountManager.
     */
    private static boolean isAccountInAccountManager(Context context, String accountName,
            String accountType) {
        if (context == null || TextUtils.isEmpty(accountName)  || TextUtils.isEmpty(accountType)) {
            com.android.baseutils.LogUtils.w("AccountUtils", "isAccountInAccountManager: input is null, return!");
            return false;
        }
        final AccountManager accountManager = AccountManager.get(context);
        final android.accounts.Account[] accountManagerAccounts = accountManager
                .getAccountsByType(accountType);
        if (accountManagerAccounts != null && accountManagerAccounts.length > 0) {
            for(android.accounts.Account account : accountManagerAccounts) {
                if (accountName.equalsIgnoreCase(account.name)
                        && accountType.equalsIgnoreCase(account.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void syncAccount(Context context, com.android.emailcommon.provider.Account account) {
        if (context == null || account == null) {
            com.android.baseutils.LogUtils.w("AccountUtils", "syncAccount context or account is null, return!");
            return;
        }
        // A null result means no service is known for the account's protocol, and no sync is
        // requested.
        EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(context, account.getProtocol(context));
        if (null == serviceInfo) {
            com.android.baseutils.LogUtils.w("AccountUtils", "syncAccount-->serviceInfo == null");
            return;
        } else if (!isAccountInAccountManager(context, account.emailAddress, serviceInfo.accountType)) {
            com.android.baseutils.LogUtils.w("AccountUtils", "The account is not present in AccountManager!");
            return;
        }
        final android.accounts.Account androidAccount =
                new android.accounts.Account(account.emailAddress, serviceInfo.accountType);
        // The capacity of 4 matches the four extras put below.
        final Bundle extras = new Bundle(4);
        // A manual sync is treated as user-initiated. With do-not-retry, the sync is not
        // rescheduled after a soft failure.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
        extras.putBoolean("__isUserRequest__", true);
        // keep the UI from showing the sync status
        extras.putBoolean("__isUpdateUISyncStatus__", false);
        String authority;
        // The authority is chosen from the account name alone.
        if(EmailServiceUtils.isCalendarSyncAccount(androidAccount.name)) {
            authority="com.android.calendar";
        }else {
            authority="com.android.email.provider";
        }    
        // requestSync only queues the sync, so this method returns before the sync runs.
        ContentResolver.requestSync(androidAccount, authority, extras);
        com.android.baseutils.LogUtils.i("AccountUtils","syncAccount->requestSync-> SecurityPolicy syncAccount %s, %s, %s",
                    HnUtils.accountToString(androidAccount), authority, extras.toString());
    }

}
