/*
 * Opens the signature settings for the fragment's current account when the preference is tapped,
 * and reports the click as handled.
 */
package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$SignatureClickListener implements Preference.OnPreferenceClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$SignatureClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.openSignatureSettings(this.fragment.account);
        return true;
    }
}
