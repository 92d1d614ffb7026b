/*
 * Applies a new sync-window choice: it finds the value's index in the list, shows the matching
 * entry as summary, stores the value and forwards key and value to the fragment.
 */
package com.android.email.activity.setup;

import android.preference.Preference;

class AccountSettingsFragment$SyncWindowChangeListener implements Preference.OnPreferenceChangeListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$SyncWindowChangeListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String stringValue = newValue.toString();
        int index = this.fragment.syncWindowPreference.findIndexOfValue(stringValue);
        this.fragment.syncWindowPreference.setSummary(this.fragment.syncWindowPreference.getEntries()[index]);
        this.fragment.syncWindowPreference.setValue(stringValue);
        this.fragment.notifyPreferenceChanged(preference.getKey(), newValue);
        // False stops the framework from persisting the value a second time, since setValue
        // already did.
        return false;
    }
}
