/*
 * Opens the out-of-office settings for the fragment's current account when the preference is
 * tapped, and reports the click as handled.
 */
package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$OutOfOfficeClickListener implements Preference.OnPreferenceClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$OutOfOfficeClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.openOutOfOfficeSettings(this.fragment.account);
        return true;
    }
}
