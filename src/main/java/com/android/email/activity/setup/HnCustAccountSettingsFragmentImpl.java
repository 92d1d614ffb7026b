/*
 * Customizes an account's settings screen with three optional, feature-gated additions. The first
 * is an attachment auto-download size limit row that opens a separate editor fragment. The second
 * is a sent-mail ringtone switch plus per-account notification and vibration flags kept in the
 * OutboxPref preferences file. The third is an IMAP-only list of mail sync sizes kept in a
 * separate preferences file keyed by email address. The limit methods find their row again through
 * the hosting fragment by key, so they do nothing until addAutoDownloadSizeLimitPreference has
 * added it. The notification methods need mUiAccount, which only createOutgoingMailPreference
 * sets, and deleteAccount needs mAccount and mPrefs, which only initSettingsView sets.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.service.HnCustAttachmentServiceUtilsImpl;
import com.android.emailcommon.provider.Account;
import com.android.mail.utils.HnCustNotificationUtilsImpl;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.RingtoneUtil;

public class HnCustAccountSettingsFragmentImpl extends HnCustAccountSettingsFragment {
    /**
     * Each OutboxPref flag is stored under "<email address>-<suffix>" using these suffixes, so
     * several accounts share one file without clashing.
     */
    public static final String NOTIFICATIONS_ENABLED = "notifications-enabled";
    public static final String NOTIFICATION_VIBRATE = "notification-vibrate";
    public static final String OUTBOX_PREF = "OutboxPref";
    public static final String SENT_RINGTONE_SWITCH = "sent-ring-tone-switch";
    private static final String DELIMITER_DASH = "-";
    private static final String EXTRA_PARCELABLE_ACCOUNT = "account";
    private static final int KILO = 1024;
    private static final int ORDER_AUTO_SYNC_IN_WIFI_PREFERENCE = 20;
    private static final int ORDER_LIMIT_PREFERENCE = 19;
    private static final String PREFERENCE_ATT_DOWNLOAD_LIMIT = "att_download_limit";
    private static final String NOTIFICATION_RINGTONE = "notification-ringtone";
    private static final String NOTIFICATION_RINGTONE_SENT = "notification-ringtone-sent";
    private static final String SHARE_SYNCSIZE_FILE = "share_syncsize_file";
    /**
     * Sync size used when an address has no stored entry: 20 * 1024 = 20480.
     */
    private static final int SYNC_SIZE_DEFAULT = 20 * 1024;
    private SwitchPreference mOutboxRingtone;
    private ListPreference mListPreference;
    /**
     * Sync-size preferences file, opened by initSettingsView and read again by deleteAccount.
     */
    SharedPreferences mPrefs;
    /**
     * Account whose email address keys the OutboxPref flags; the update and delete methods return
     * early while it is null.
     */
    com.android.mail.providers.Account mUiAccount;
    /**
     * Account the sync-size list edits; set only by initSettingsView after its IMAP check passes.
     */
    Account mAccount;

    /**
     * calculate size to show
     *
     * @param context
     * @param downloadLimit
     * @return the limitToShow(MB)
     */
    private String getEntryString(Context context, long downloadLimit) {
        // Limits below 1024 * 1024 or above 50 times that are shown as 50; any other limit is
        // divided down with the remainder dropped. For example, 524288 gives 50, 1572864 gives 1
        // and 10485760 gives 10.
        long limitToShow;
        if ((downloadLimit < KILO * KILO)
                || (downloadLimit > 50L * KILO * KILO)) {
            limitToShow = 50L * KILO * KILO;
        } else {
            limitToShow = downloadLimit;
        }
        limitToShow /= KILO * KILO;
        // The format string receives three arguments: the "up to" prefix, the whole number, and
        // the megabyte unit label.
        return context.getString(R.string.size_limit_format,
                context.getString(R.string.att_download_size_upto), limitToShow,
                context.getString(R.string.message_view_attachment_megabytes_ex));
    }

    /**
     * Shows the label of the entry whose value is entryValue, falling back to the first label when
     * that value is not in the list. If the list has no entries, no summary is set, but the value
     * is still stored.
     */
    final void setListPreferenceSummary(String entryValue) {
        int entryIndex = mListPreference.findIndexOfValue(entryValue);
        CharSequence[] entries = mListPreference.getEntries();
        if (entries != null && entries.length > 0) {
            if (entryIndex < 0 || entryIndex >= entries.length) {
                entryIndex = 0;
            }
            mListPreference.setSummary(entries[entryIndex]);
        }
        // This is what actually changes the selection, because the change listener in
        // initSettingsView returns false and the framework then keeps the old value.
        mListPreference.setValue(entryValue);
    }

    /**
     * Adds a preference showing the attachment auto-download size limit of the account. On click
     * of this preference, an AccountSettingsSizeLimitFragment is shown.
     *
     * @param context               The Context to use
     * @param generalCategory       The PreferenceCategory the preference is added to
     * @param account               account value
     * @param settingsFragment      the fragment hosting the preference
     * @param isCustomizedPreference whether the auto sync in wifi preference is moved after the limit
     */
    @Override
    public void addAutoDownloadSizeLimitPreference(Context context,
                                                   PreferenceCategory generalCategory,
                                                   Account account,
                                                   AccountSettingsFragment settingsFragment, boolean isCustomizedPreference) {
        // Nothing is added when any required argument is missing, when the limit feature flag is
        // off, or when there is no fragment to open the editor from.
        if (context == null || generalCategory == null || account == null) {
            LogUtils.w("LogUtils", "addAutoDownloadSizeLimitPreference->context or " +
                    "dataUsageCategory or account is null");
            return;
        }
        if (!HnCustAttachmentServiceUtilsImpl.IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD
                || settingsFragment == null) {
            LogUtils.i("LogUtils", "addAutoDownloadSizeLimitPreference->settingsFragment or " +
                    "not limit attachment auto download");
            return;
        }

        Preference limitPreference = new Preference(context);
        limitPreference.setKey(PREFERENCE_ATT_DOWNLOAD_LIMIT);
        // Order 19 places the row among the category's other ordered rows; the Wi-Fi auto-sync
        // switch may be moved to 20 below so it follows directly.
        generalCategory.addPreference(limitPreference);
        limitPreference.setOrder(ORDER_LIMIT_PREFERENCE);
        limitPreference.setTitle(R.string.account_settings_att_download_limit_label);
        limitPreference.setLayoutResource(R.layout.custom_common_preference_layout);
        limitPreference.setWidgetLayoutResource(R.layout.preference_widget_arrow);
        // The listener holds the fragment and account, so a click opens the editor for this
        // account.
        SizePreferenceClickListener listener = new SizePreferenceClickListener(settingsFragment, account);
        limitPreference.setOnPreferenceClickListener(listener);
        // the limit is only editable while flag bit 0x100 is set on the account
        limitPreference.setEnabled((account.getFlags() & 0x100) != 0);

        // The summary reflects the stored limit now; setLimitPreferenceSummary later reapplies the
        // same formatting.
        long downloadLimit;
        downloadLimit = account.getDownloadLimit();
        limitPreference.setSummary(getEntryString(context, downloadLimit));
        // The Wi-Fi auto-sync switch is reordered only when isCustomizedPreference is true and the
        // row found under that key is a SwitchPreference.
        Preference autoSyncInWifiPreferenceP = settingsFragment.findPreference(
                "account_auto_sync_in_wifi");
        SwitchPreference autoSyncInWifiPreference = null;
        if (autoSyncInWifiPreferenceP instanceof SwitchPreference) {
            autoSyncInWifiPreference = (SwitchPreference) autoSyncInWifiPreferenceP;
        }
        if (autoSyncInWifiPreference != null && isCustomizedPreference) {
            autoSyncInWifiPreference.setOrder(ORDER_AUTO_SYNC_IN_WIFI_PREFERENCE);
        }

    }

    @Override
    public void setLimitPreferenceSummary(Context context, Account account, AccountSettingsFragment settingsFragment, boolean isCustomizedPreference) {
        // Refreshes the limit summary, for example after the stored limit changes. It acts only
        // when the feature flag and isCustomizedPreference are both true and the row already
        // exists.
        if (context == null || account == null || settingsFragment == null) {
            return;
        }
        if (!HnCustAttachmentServiceUtilsImpl.IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD || !isCustomizedPreference) {
            return;
        }
        Preference preference = settingsFragment.findPreference(PREFERENCE_ATT_DOWNLOAD_LIMIT);
        Preference limitPreference = null;
        // The instanceof test only rules out a null lookup result.
        if (preference instanceof Preference) {
            limitPreference = preference;
        }
        if (limitPreference == null) {
            return;
        }
        long downloadLimit;
        downloadLimit = account.getDownloadLimit();
        limitPreference.setSummary(getEntryString(context, downloadLimit));
    }

    @Override
    public void enableDisableLimitPreference(AccountSettingsFragment settingsFragment, boolean enable) {
        if (!HnCustAttachmentServiceUtilsImpl.IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD || settingsFragment == null) {
            return;
        }
        Preference preference = settingsFragment.findPreference(PREFERENCE_ATT_DOWNLOAD_LIMIT);
        Preference limitPreference = null;
        if (preference instanceof Preference) {
            limitPreference = preference;
        }
        if (limitPreference == null) {
            return;
        }
        limitPreference.setEnabled(enable);
    }

    @Override
    public boolean shouldKeepDividerLine(String key) {
        if (HnCustAttachmentServiceUtilsImpl.IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD) {
            if (!TextUtils.isEmpty(key) && "account_background_attachments_divider_line".equals(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAttLimitEnabled() {
        return HnCustAttachmentServiceUtilsImpl.IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD;
    }

    @Override
    public void createOutgoingMailPreference(Context context, PreferenceCategory generalCategory,
                                             com.android.mail.providers.Account account) {
        // Nothing is added unless isSupportSendToneandReceiveTone returns true and all arguments
        // are present.
        if (!HnCustNotificationUtilsImpl.isSupportSendToneandReceiveTone()) {
            return;
        }
        if (context == null || account == null || generalCategory == null) {
            return;
        }
        // Kept for the change listener and for the update and delete methods, which key their
        // flags by this address.
        this.mUiAccount = account;
        mOutboxRingtone = new SwitchPreference(context);
        mOutboxRingtone.setKey(NOTIFICATION_RINGTONE_SENT);
        generalCategory.addPreference(mOutboxRingtone);
        // The switch's enabled state follows the preference keyed notification-ringtone.
        mOutboxRingtone.setDependency(NOTIFICATION_RINGTONE);
        mOutboxRingtone.setOrder(2);
        final SharedPreferences sharedPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
        mOutboxRingtone.setTitle(R.string.account_settings_ringtone_sent);
        // The summary shows the title of the default send ringtone; if no URI is found or the
        // ringtone has no title, the summary stays unset.
        String mRingToneuri = RingtoneUtil.getRingtoneUriByDisplayNameEx2(context, HnCustNotificationUtilsImpl.DEFAULT_EMAIL_RINGTONE_SEND);
        if (!TextUtils.isEmpty(mRingToneuri)) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(mRingToneuri));
            if (ringtone != null) {
                String title = ringtone.getTitle(context);
                if (!TextUtils.isEmpty(title)) {
                    mOutboxRingtone.setSummary(title);
                }
            }
        }
        if (sharedPreferences == null) {
            return;
        }
        final boolean isChecked = sharedPreferences.getBoolean(account.getEmailAddress() + DELIMITER_DASH + SENT_RINGTONE_SWITCH, true);
        mOutboxRingtone.setChecked(isChecked);
        mOutboxRingtone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning false rejects a change that cannot be stored, so the switch keeps its
                // old state.
                if (sharedPreferences == null) {
                    return false;
                }
                if (!(newValue instanceof Boolean)) {
                    LogUtils.w("LogUtils", "onPreferenceChange: newValue is not boolean");
                    return false;
                }
                // The key is built from mUiAccount rather than the captured parameter, so it
                // follows whichever account createOutgoingMailPreference last received; returning
                // true lets the switch take the new state.
                sharedPreferences.edit().putBoolean(mUiAccount.getEmailAddress() + DELIMITER_DASH +
                        SENT_RINGTONE_SWITCH, (boolean) newValue).apply();
                return true;
            }
        });
    }

    @Override
    public void setAttIncomingEmailTitle(Preference incomingEmailRingtone) {
        if (!HnCustNotificationUtilsImpl.isSupportSendToneandReceiveTone()) {
            return;
        }
        if (incomingEmailRingtone != null) {
            incomingEmailRingtone.setTitle(R.string.account_settings_ringtone_receive);
        }
    }

    @Override
    public void updateVibrationStatus(Context context, boolean isChecked) {
        if (!HnCustNotificationUtilsImpl.isSupportSendToneandReceiveTone()) {
            return;
        }
        if (context == null || mUiAccount == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putBoolean(mUiAccount.getEmailAddress() + DELIMITER_DASH + NOTIFICATION_VIBRATE, isChecked).apply();
    }

    @Override
    public void updateEmailNotificationStatus(Context context, boolean isChecked) {
        if (!HnCustNotificationUtilsImpl.isSupportSendToneandReceiveTone()) {
            return;
        }
        if (context == null || mUiAccount == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        sharedPreferences.edit().putBoolean(mUiAccount.getEmailAddress() + DELIMITER_DASH + NOTIFICATIONS_ENABLED, isChecked).apply();
    }

    @Override
    public void deleteOutboxPrefInfo(Context context) {
        if (!HnCustNotificationUtilsImpl.isSupportSendToneandReceiveTone()) {
            return;
        }
        if (context == null || mUiAccount == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(OUTBOX_PREF, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(mUiAccount.getEmailAddress() + DELIMITER_DASH + SENT_RINGTONE_SWITCH).apply();
        editor.remove(mUiAccount.getEmailAddress() + DELIMITER_DASH + NOTIFICATIONS_ENABLED).apply();
        editor.remove(mUiAccount.getEmailAddress() + DELIMITER_DASH + NOTIFICATION_VIBRATE).apply();
    }

    @Override
    public void initSettingsView(Context fragmentContext, Account account, PreferenceCategory generalCategory) {
        // The sync-size list appears only when the global setting em_download_syncsize is exactly
        // "true" and the account's receive protocol is IMAP. A missing hostAuthRecv also skips it.
        if (!"true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "em_download_syncsize"))) {
            return;
        }

        if (fragmentContext == null || account == null || generalCategory == null) {
            return;
        }
        if (account.hostAuthRecv != null ? !HnUtils.isImapProtocol(account.hostAuthRecv.protocol) : true) {
            return;
        }
        mAccount = account;
        mPrefs = fragmentContext.getSharedPreferences(SHARE_SYNCSIZE_FILE, Context.MODE_PRIVATE);
        mListPreference = new ListPreference(fragmentContext);
        mListPreference.setTitle(R.string.account_setup_options_mail_sync_size_label);
        mListPreference.setEntries(fragmentContext.getResources().getTextArray(R.array.account_setup_options_mail_sync_size_entries));
        mListPreference.setEntryValues(fragmentContext.getResources().getTextArray(R.array.account_setup_options_mail_sync_size_values));
        // The current value is the int stored for this address, or 20480 if none is stored. If
        // that number is not among the entry values, getEntry returns null and the summary is left
        // empty.
        mListPreference.setValue(String.valueOf(mPrefs.
                getInt(mAccount.emailAddress, SYNC_SIZE_DEFAULT)));
        mListPreference.setSummary(mListPreference.getEntry());
        mListPreference.setDialogTitle(R.string.account_setup_options_mail_sync_size_label);
        mListPreference.setOrder(3);
        mListPreference.setLayoutResource(R.layout.custom_common_preference_layout);
        mListPreference.setWidgetLayoutResource(R.layout.preference_widget_arrow);
        mListPreference.setOnPreferenceChangeListener
                (new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // newValue is the chosen entry value string, e.g. "20480". The row is
                        // updated first, then the number is saved with commit; a value that does
                        // not parse is logged and not stored.
                        final String summary = newValue.toString();
                        setListPreferenceSummary(summary);
                        if (mPrefs != null && mAccount.emailAddress != null) {
                            try {
                                int size = Integer.parseInt(summary);
                                mPrefs.edit().putInt(mAccount.emailAddress, size).commit();
                            } catch (NumberFormatException e) {
                                LogUtils.e("LogUtils", "onPreferenceChange: summary is not number");
                            }
                        }
                        // Returning false stops the framework from persisting the value itself;
                        // setListPreferenceSummary has already updated the row.
                        return false;
                    }
                });

        generalCategory.addPreference(mListPreference);
    }

    @Override
    public void deleteAccount() {
        if (!"true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "em_download_syncsize"))) {
            return;
        }
        if (mAccount != null && HnUtils.isImapProtocol(mAccount.hostAuthRecv.protocol)) {
            if (mPrefs != null) {
                mPrefs.edit().remove(mAccount.emailAddress).commit();
            }
        }
    }

    /**
     * Listener of the download levels.
     */
    private static class SizePreferenceClickListener implements Preference.OnPreferenceClickListener {
        final Account account;
        final AccountSettingsFragment settingsFragment;

        SizePreferenceClickListener(AccountSettingsFragment fragment, Account account) {
            this.settingsFragment = fragment;
            this.account = account;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Fragment f = new AccountSettingsSizeLimitFragment();
            PreferenceActivity activity = (PreferenceActivity) settingsFragment.getActivity();
            if (activity == null) {
                return true;
            }
            Bundle b = new Bundle();
            b.putParcelable(EXTRA_PARCELABLE_ACCOUNT, account);
            f.setArguments(b);
            if (settingsFragment.getActivity() instanceof AccountSettingsDetailsActivity) {
                FragmentTransaction trans =
                        settingsFragment.getFragmentManager().beginTransaction().
                                replace(android.R.id.content, f);
                trans.addToBackStack(null); // put fragment on backStack
                trans.commit();
            }
            return true;
        }
    }
}
