/*
 * Loads the account shown by the settings fragment off the main thread and hands it back on the
 * main thread. doInBackground takes the account passed from the activity, or else restores it and
 * both host auths from the database. It then queries the matching UI account, refreshes the master
 * sync state and returns both accounts in a map under "account" and "uiAccount". onPostExecute
 * stores them on the fragment and calls loadSettings when the fragment is started and its settings
 * are not yet loaded.
 */
package com.android.email.activity.setup;

import android.database.Cursor;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.providers.UIProvider;

import java.util.HashMap;
import java.util.Map;

class AccountSettingsFragment$LoadAccountTask extends AsyncTask<Long, Void, Map<String, Object>> {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$LoadAccountTask(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Map<String, Object> doInBackground(Long... params) {
        Account tmpAccount;
        long entryTime = System.currentTimeMillis();
        // The first parameter is the account id, so execute must be given at least one value.
        long accountId = params[0].longValue();
        if (this.fragment.accountFromActivity != null) {
            tmpAccount = this.fragment.accountFromActivity;
        } else {
            LogUtils.d("AccountSettingsFragment", "LoadAccountTask->doInBackground,mAccountFromActivty is null, restore Account from database.");
            tmpAccount = Account.restoreAccount(this.fragment.context, accountId);
            if (tmpAccount != null) {
                tmpAccount.mHostAuthRecv = HostAuth.restoreHostAuth(this.fragment.context, tmpAccount.mHostAuthKeyRecv);
                tmpAccount.mHostAuthSend = HostAuth.restoreHostAuth(this.fragment.context, tmpAccount.mHostAuthKeySend);
                // Without a receive host auth the account counts as not found; a missing send host
                // auth is allowed.
                if (tmpAccount.mHostAuthRecv == null) {
                    tmpAccount = null;
                }
            }
        }
        // The UI account is queried whether or not the email account was found, so either map
        // entry can be null.
        Cursor uiAccountCursor = this.fragment.context.getContentResolver().query(EmailProvider.buildUri("uiaccount", accountId), UIProvider.ACCOUNTS_PROJECTION, null, null, null);
        com.android.mail.providers.Account tmpUiAccount = null;
        if (uiAccountCursor != null) {
            try {
                if (uiAccountCursor.moveToFirst()) {
                    tmpUiAccount = new com.android.mail.providers.Account(uiAccountCursor);
                }
            } finally {
                uiAccountCursor.close();
            }
        }
        this.fragment.refreshMasterSyncState();
        // Capacity 2 matches the two entries put below.
        Map<String, Object> result = new HashMap<>(2);
        result.put("account", tmpAccount);
        result.put("uiAccount", tmpUiAccount);
        LogUtils.d("AccountSettingsFragment", "LoadAccountTask->doInBackground->end: consuming:" + (System.currentTimeMillis() - entryTime));
        return result;
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        if (!isCancelled()) {
            Account tmpAccount = (Account) result.get("account");
            // uiAccount is assigned even when the account is null, so an earlier value is
            // overwritten, possibly with null.
            this.fragment.uiAccount = (com.android.mail.providers.Account) result.get("uiAccount");
            if (tmpAccount == null) {
                this.fragment.accountLoaded = false;
                return;
            }
            this.fragment.account = tmpAccount;
            // loadSettings runs here only when the fragment is already started and has not loaded
            // its settings; otherwise this task does not call it.
            if (this.fragment.isStarted && !this.fragment.settingsLoaded) {
                LogUtils.d("AccountSettingsFragment", "onPostExecute->start loadSettings");
                this.fragment.loadSettings();
            }
        }
    }
}
