package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$6 implements Preference.OnPreferenceClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$6(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens signature settings for the current account. True marks the click as handled.
        this.fragment.openSignatureSettings(this.fragment.account);
        return true;
    }
}
