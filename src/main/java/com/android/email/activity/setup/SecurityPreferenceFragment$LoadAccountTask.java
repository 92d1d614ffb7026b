/*
 * Loads an Account by id on a background thread and hands it to the owning
 * SecurityPreferenceFragment on the UI thread, by setting mAccount and then calling
 * initPreferences. If no account comes back, the host activity is finished so the settings screen
 * never shows without an account.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;

import java.util.Optional;

class SecurityPreferenceFragment$LoadAccountTask extends AsyncTask<Long, Void, Optional<Account>> {
    final SecurityPreferenceFragment fragment;

    SecurityPreferenceFragment$LoadAccountTask(SecurityPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Runs on the executor chosen by onActivityCreated; an empty result means either the host was
     * already going away or the id was missing or unknown.
     */
    @Override // android.os.AsyncTask
    protected Optional<Account> doInBackground(Long... params) {
        Activity hostActivity = this.fragment.getActivity();
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            LogUtils.w(SecurityPreferenceFragment.TAG, "doInBackground->host activity is null or finishing.");
            return Optional.empty();
        }
        if (params == null || params.length == 0 || params[0] == null) {
            LogUtils.w(SecurityPreferenceFragment.TAG, "doInBackground-> could not get account id");
            return Optional.empty();
        }
        Account account = Account.restoreAccountWithId(hostActivity.getApplicationContext(), params[0].longValue());
        if (account != null) {
            account.getHostAuth(hostActivity);
        }
        return Optional.ofNullable(account);
    }

    /**
     * Three outcomes: host gone, so only log; account present, so bind it, but only while the task
     * is live and the fragment is still attached; no account, so close the screen.
     */
    @Override // android.os.AsyncTask
    protected void onPostExecute(Optional<Account> accountOpt) {
        Activity hostActivity = this.fragment.getActivity();
        if (hostActivity == null || hostActivity.isFinishing() || hostActivity.isDestroyed()) {
            LogUtils.w(SecurityPreferenceFragment.TAG, "onPostExecute->host activity is null or finishing.");
        } else if (accountOpt.isPresent()) {
            if (!isCancelled() && this.fragment.isAdded()) {
                this.fragment.mAccount = accountOpt.get();
                this.fragment.initPreferences();
            }
        } else {
            hostActivity.finish();
        }
    }
}
