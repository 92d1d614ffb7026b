/*
 * Applies a new calendar-window choice by hand: it looks the value up among the list's values,
 * shows the matching entry as summary, stores the value and forwards key and value to the
 * fragment.
 */
package com.android.email.activity.setup;

import android.preference.Preference;

import com.android.baseutils.LogUtils;

class AccountSettingsFragment$CalendarWindowChangeListener implements Preference.OnPreferenceChangeListener {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$CalendarWindowChangeListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (newValue == null) {
            return false;
        }
        String stringValue = newValue.toString();
        int index = this.fragment.calendarWindowPreference.findIndexOfValue(stringValue);
        // -1 means the value is not one of the list's entry values; indexing getEntries with it
        // would throw, so the change is refused.
        if (-1 == index) {
            LogUtils.w("AccountSettingsFragment", "The index of the value not found.");
            return false;
        }
        this.fragment.calendarWindowPreference.setSummary(this.fragment.calendarWindowPreference.getEntries()[index]);
        this.fragment.calendarWindowPreference.setValue(stringValue);
        this.fragment.notifyPreferenceChanged(preference.getKey(), newValue);
        // False keeps the framework from persisting the value again, since setValue already stored
        // it.
        return false;
    }
}
