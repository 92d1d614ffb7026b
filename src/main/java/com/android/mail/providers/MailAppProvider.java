package com.android.mail.providers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.activity.setup.AccountSetupFinal;

import java.util.Optional;

/**
 * The app's view of its mail accounts: where to read them, and the account order and default
 * that the drawer keeps.
 */
public class MailAppProvider {
    private static final String TAG = "MailAppProvider";
    private static final String PREFS_NAME = "MailAppProvider";
    private static final String DEFAULT_ACCOUNT = "defaultAccount";
    private static final String ACCOUNT_AT_POSITION = "accountAtPosition";
    private static final String DRAW_SPLIT_LINE = "drawSplitLine";
    private static final Uri ACCOUNTS_URI = Uri.parse("content://" + UIProvider.AUTHORITY + "/uiaccts");

    private static MailAppProvider instance;

    private final Context context;

    private MailAppProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The app's instance; null before the application exists. */
    public static synchronized MailAppProvider getInstance() {
        if (instance == null) {
            Context app = EmailApplication.getInstance();
            if (app == null) {
                return null;
            }
            instance = new MailAppProvider(app);
        }
        return instance;
    }

    public static Uri getAccountsUri() {
        return ACCOUNTS_URI;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setDefaultAccount(String accountUri) {
        prefs().edit().putString(DEFAULT_ACCOUNT, accountUri).apply();
    }

    /** The uri of the account the drawer shows first, the one last chosen. */
    public String getLastViewedAccount() {
        return prefs().getString(DEFAULT_ACCOUNT, null);
    }

    public void setAccountAtPosition(int position, String accountUri) {
        prefs().edit().putString(ACCOUNT_AT_POSITION + position, accountUri).apply();
    }

    public String getAccountAtPosition(int position) {
        return prefs().getString(ACCOUNT_AT_POSITION + position, null);
    }

    /** 1 when the two pane layout draws its dividing line, 0 when it does not. */
    public static int getDrawSplitLineFlag() {
        MailAppProvider provider = getInstance();
        return provider == null ? 1 : provider.prefs().getInt(DRAW_SPLIT_LINE, 1);
    }

    /** Reads one account by its "uiaccount" uri. */
    public static Optional<Account> getAccountFromUri(Uri accountUri) {
        MailAppProvider provider = getInstance();
        if (provider == null || accountUri == null || Uri.EMPTY.equals(accountUri)) {
            return Optional.empty();
        }
        try (Cursor cursor = provider.context.getContentResolver().query(accountUri,
                UIProvider.ACCOUNTS_PROJECTION, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Optional.of(new Account(cursor));
            }
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "getAccountFromUri->%s", e.getMessage());
        }
        return Optional.empty();
    }

    public static Optional<Account> getAccountByUri(Uri accountUri) {
        return getAccountFromUri(accountUri);
    }

    public static int getAccountSize() {
        MailAppProvider provider = getInstance();
        if (provider == null) {
            return 0;
        }
        try (Cursor cursor = provider.context.getContentResolver().query(ACCOUNTS_URI,
                new String[] {"_id"}, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** The intent that sets up a first account, or null when there is one. */
    public static Intent getNoAccountIntent(Context context) {
        if (getAccountSize() > 0) {
            return null;
        }
        return AccountSetupFinal.createNewAccountIntent(context);
    }
}
