/*
 * Base hooks for account settings customizations: deleting an account or its outbox preferences,
 * the attachment download limit, notification and vibration status, divider lines, and extra
 * settings preferences. Every void method here does nothing and every boolean returns false. So
 * the attachment limit is reported as disabled, no divider line is kept for any key and no
 * preference is added, until a subclass overrides them.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.android.emailcommon.provider.Account;

public class HnCustAccountSettingsFragment {

    public void deleteAccount() {
    }

    public void deleteOutboxPrefInfo(Context context) {
    }

    public boolean isAttLimitEnabled() {
        return false;
    }

    public void enableDisableLimitPreference(AccountSettingsFragment accountSettingsFragment, boolean isAttLimitEnabled) {
    }

    public void setAttIncomingEmailTitle(Preference newMsgNotePreference) {
    }

    public void setLimitPreferenceSummary(Context context, Account account, AccountSettingsFragment accountSettingsFragment, boolean isAttLimitEnabled) {
    }

    public void updateEmailNotificationStatus(Context context, boolean email) {
    }

    public void updateVibrationStatus(Context context, boolean vibrate) {
    }

    public boolean shouldKeepDividerLine(String key) {
        return false;
    }

    public void initSettingsView(Context context, Account account, PreferenceCategory generalPreferences) {
    }

    public void addAutoDownloadSizeLimitPreference(Context context, PreferenceCategory inboxPreferences, Account account, AccountSettingsFragment accountSettingsFragment, boolean supportsMarkRead) {
    }

    public void createOutgoingMailPreference(Context context, PreferenceCategory incomingPreferences, com.android.mail.providers.Account mailAccount) {
    }
}
