/*
 * Lets the system AccountManager create accounts of the app's account types. onBind hands out the
 * authenticator's binder only for the authenticator action. addAccount then either registers the
 * account straight from the options bundle, setting sync per authority, or answers with an intent
 * to the app's setup screen. The other authenticator requests get null, or a false result for
 * hasFeatures.
 */
package com.android.email.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.email.activity.setup.AccountSetupFinal;
import com.hihonor.email.R;
import com.hihonor.emailcommon.provider.AccountHelper;

/**
 * The authenticator of the app's system accounts. An account is added with the options the app
 * passes (see EmailServiceUtils.setupAccountManagerAccount): name, password, which kinds of data
 * sync and the mail's sync interval; without them the user is sent to the app's account setup.
 */
public class AuthenticatorService extends Service {
    /**
     * Sync authorities set for a new account; EmailServiceUtils.setupAccountSync later changes the
     * same ones.
     */
    private static final String EMAIL_AUTHORITY = "com.android.email.provider";
    private static final String CALENDAR_AUTHORITY = "com.android.calendar";
    private static final String CONTACTS_AUTHORITY = "com.android.contacts";

    /**
     * Made once in onCreate, so every bind gets the binder of this one authenticator.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A bind with any other action gets no binder.
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
            return authenticator.getIBinder();
        }
        return null;
    }

    static class Authenticator extends AbstractAccountAuthenticator {
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                String authTokenType, String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            // The "username" key alone picks the direct path. Missing booleans read as false and a
            // missing sync interval as 0, since that is what Bundle returns for absent keys.
            if (options != null && options.containsKey("username")) {
                String name = options.getString("username");
                Account account = new Account(name, accountType);
                // Registers the account with the given password and no user data.
                AccountManager.get(context).addAccountExplicitly(account,
                        options.getString("password"), null);
                setSync(account, EMAIL_AUTHORITY, options.getBoolean("email"));
                AccountHelper.updateAccountSyncInterval(options.getInt("syncInterval"), account);
                // Only accounts of the Exchange type also get calendar and contacts sync set;
                // mail-type accounts get the email authority alone.
                String exchangeType = context.getString(R.string.account_manager_type_exchange);
                if (exchangeType.equals(accountType)) {
                    setSync(account, CALENDAR_AUTHORITY, options.getBoolean("calendar"));
                    setSync(account, CONTACTS_AUTHORITY, options.getBoolean("contacts"));
                    HnAuthenticatorServiceEx.getInstance().setSyncTask(options,
                            EmailServiceUtils.getServiceInfo(context, "eas"), account, context);
                }
                // Returning the name and type tells the AccountManager the account was added, with
                // no screen in between.
                result.putString(AccountManager.KEY_ACCOUNT_NAME, name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                return result;
            }
            // Without usable options the setup screen runs instead. It carries the response so it
            // can report the outcome, and setPackage keeps the intent inside this app.
            Intent intent = new Intent(AccountSetupFinal.ACTION_CREATE_ACCOUNT);
            intent.setPackage(context.getPackageName());
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        private static void setSync(Account account, String authority, boolean sync) {
            // The authority is made syncable whatever the flag; the flag only decides whether it
            // syncs automatically.
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, sync);
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                Bundle options) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle loginOptions) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                String[] features) {
            // Reports that the account has none of the asked features, whatever they are.
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle loginOptions) {
            return null;
        }
    }
}
