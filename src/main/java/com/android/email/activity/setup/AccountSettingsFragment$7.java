package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$7 implements Preference.OnPreferenceClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$7(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The account is flagged for reload only when smimeExtension's click handler returns true.
        if (this.fragment.smimeExtension.onPreferenceClick(this.fragment.getContext(), this.fragment.account)) {
            this.fragment.needsAccountReload = true;
        }
        return true;
    }
}
