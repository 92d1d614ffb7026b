/*
 * Opens the incoming server settings for the current account, first setting needsAccountReload so
 * the fragment reloads the account afterward.
 */
package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$IncomingSettingsClickListener implements Preference.OnPreferenceClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$IncomingSettingsClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.needsAccountReload = true;
        this.fragment.openIncomingSettings(this.fragment.account);
        return true;
    }
}
