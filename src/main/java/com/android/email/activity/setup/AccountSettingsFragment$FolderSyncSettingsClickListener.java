/*
 * Opens the folder sync settings screen for the current account when the preference is tapped,
 * passing no service info.
 */
package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$FolderSyncSettingsClickListener implements Preference.OnPreferenceClickListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$FolderSyncSettingsClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.startIntentWithAccount(
                new android.content.Intent(this.fragment.getActivity(), FolderSyncSettings.class), null);
        // True marks the click as handled.
        return true;
    }
}
