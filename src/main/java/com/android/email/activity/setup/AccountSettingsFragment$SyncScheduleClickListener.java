/*
 * Opens the sync schedule screen for the current account and passes along the service info
 * captured when the listener was made, so the fragment starts the intent with it.
 */
package com.android.email.activity.setup;

import android.content.Intent;
import android.preference.Preference;

import com.android.email.service.EmailServiceUtils;
import com.hihonor.email.activity.setup.SyncScheduleActivity;

class AccountSettingsFragment$SyncScheduleClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Fixed at construction, so every click uses the same info.
     */
    final EmailServiceUtils.EmailServiceInfo info;
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$SyncScheduleClickListener(AccountSettingsFragment fragment, EmailServiceUtils.EmailServiceInfo emailServiceInfo) {
        this.fragment = fragment;
        this.info = emailServiceInfo;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.fragment.context, SyncScheduleActivity.class);
        this.fragment.startIntentWithAccount(intent, this.info);
        return true;
    }
}
