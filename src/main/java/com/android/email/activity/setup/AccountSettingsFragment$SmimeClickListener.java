/*
 * Hands a tap on the S/MIME preference to the fragment's smime extension and sets
 * needsAccountReload only when the extension returns true; every path reports the click as
 * handled.
 */
package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$SmimeClickListener implements Preference.OnPreferenceClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$SmimeClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (this.fragment.smimeExtension.onPreferenceClick(this.fragment.getContext(), this.fragment.account)) {
            this.fragment.needsAccountReload = true;
        }
        return true;
    }
}
