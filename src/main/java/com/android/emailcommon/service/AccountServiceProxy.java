package com.android.emailcommon.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.emailcommon.provider.Account;

/**
 * Account facts the Exchange code needs from the app: whether an account still has to be
 * provisioned again after the app was installed or upgraded, and the settings used when its
 * calendars are created.
 */
public class AccountServiceProxy {
    /** Calendar color of the account's calendars, an ARGB int. */
    public static final String CONFIG_ACCOUNT_COLOR = "accountColor";
    public static final String CONFIG_ACCOUNT_EMAIL = "accountEmail";

    private static final String PREFS_NAME = "AccountUpgrade";
    private static final String KEY_UPGRADED_PREFIX = "upgraded_";
    private static final int[] ACCOUNT_COLORS = {0xff0aa2ff, 0xff53bf5a, 0xffff8a00, 0xffe64b74,
            0xff9c5cf0, 0xff00b3a4};

    private final Context context;

    public AccountServiceProxy(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until markUpgraded has been called for the account in this installation. Declared as
     * a service call, which the callers handle.
     */
    public boolean isUpgradeAccount(long accountId) throws RemoteException {
        return !prefs().getBoolean(KEY_UPGRADED_PREFIX + accountId, false);
    }

    public void markUpgraded(long accountId) throws RemoteException {
        prefs().edit().putBoolean(KEY_UPGRADED_PREFIX + accountId, true).apply();
    }

    /**
     * The settings of the account that new calendars take: a color picked by account id and
     * the account's address.
     */
    public Bundle getAccountConfig(long accountId) {
        Bundle bundle = new Bundle();
        bundle.putInt(CONFIG_ACCOUNT_COLOR,
                ACCOUNT_COLORS[(int) (Math.abs(accountId) % ACCOUNT_COLORS.length)]);
        Account account = Account.restoreAccount(context, accountId);
        if (account != null) {
            bundle.putString(CONFIG_ACCOUNT_EMAIL, account.emailAddress);
        }
        return bundle;
    }
}
