package com.android.email.activity.setup;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.baseutils.LogUtils;
import com.android.email.HnCustUtility;
import com.android.email.NotificationController;
import com.android.email.activity.eas.AccountSettingOutOfOfficeActivity;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.eas.EasFolderSync;
import com.android.mail.FormattedDateBuilder;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.providers.Account;
import com.android.mail.providers.UIProvider;
import com.android.mail.ui.PanelPaddingController;
import com.android.mail.utils.NotificationUtils;
import com.android.mail.utils.Utils;
import com.android.mail.widget.BaseWidgetProvider;
import com.hihonor.android.preference.PreferenceEx;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.AccountSettingsSignature;
import com.hihonor.email.provider.TaskAndNoteSyncHelper;
import com.hihonor.email.service.PeakSchedulingService;
import com.hihonor.email.utils.SetupUtil;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.provider.AccountHelper;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.exchange.service.NotePadFolderServiceProxy;
import com.hihonor.mail.ui.AccountSettingsFrequencyListPreference;
import com.hihonor.mail.ui.DeleteAccountButtonPreference;
import com.hihonor.mail.ui.SyncLimitListPreference;
import com.hihonor.mail.utils.ListViewHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Fragment implementation for the user editable account settings.
 */
public class AccountSettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, ClipboardManager.OnPrimaryClipChangedListener {
    private static final String TAG = "AccountSettingsFragment";
    /**
     * Dialog ids handled by createDialogBuilder; they hold the same numbers that getMailboxType
     * uses for the tasks and notes mailbox types, but here they are only compared as dialog ids.
     */
    private static final int DIALOG_UPDATETASKS = 67;
    private static final int DIALOG_UPDATENOTES = 70;
    // Account flag for downloading attachments in the background
    private static final int FLAG_BACKGROUND_ATTACHMENTS = 0x100;
    // Account flag for syncing automatically in WiFi
    private static final int FLAG_AUTOSYNC_IN_WIFI = 0x4000;
    // Sync interval value of push
    private static final int CHECK_INTERVAL_PUSH = -2;

    // Async Tasks
    private AsyncTask<?, ?, ?> loadAccountTask;

    /**
     * Created in onViewCreated; onConfigurationChanged passes new configurations to it only once
     * it exists.
     */
    private PanelPaddingController panelPaddingController;

    /**
     * Provider-side account used for deletion and MDM checks. LoadAccountTask sets it and
     * loadAccountInfoAsync replaces it again on the main thread; either may leave it null, so
     * every reader checks for null first.
     */
    Account uiAccount;

    /**
     * Id of the account that was default when the screen opened, read from the arguments;
     * loadSettings turns the default switch on only when it equals account.id.
     */
    private long defaultAccountId;

    /**
     * When true, onResume rereads both host auths and the security fields before refreshing the
     * switches, then clears it so the reload happens once.
     */
    boolean needsAccountReload;
    // whether the settings have been successfully loaded
    boolean settingsLoaded;
    // whether the fragment is started
    boolean isStarted;
    // Cache the serviceName so that we can re-create the frequency entries once the account has
    // been loaded
    private String serviceName;
    // Current account (with the values shown on the UI)
    com.android.emailcommon.provider.Account account;
    // The last account coming from the Activity
    com.android.emailcommon.provider.Account accountFromActivity;
    FolderPreferences folderPreferences;

    /**
     * Display name editor; its text is wrapped in bidi embedding marks and saveSettings stores its
     * trimmed text as the display name.
     */
    private EditTextPreference descriptionPreference;
    /**
     * Null for EAS accounts, because removeAccountNamePreferenceIfNeeded removes the account_name
     * preference before loadSettings looks it up; saveSettings then leaves the sender name alone.
     */
    private EditTextPreference namePreference;
    /**
     * Removed from the data_usage category when peak scheduling is enabled, and saveSettings then
     * never reads it.
     */
    private AccountSettingsFrequencyListPreference checkFrequencyPreference;
    /**
     * Kept only for IMAP/POP3 accounts; setupSyncLimitPreference removes it for every other
     * protocol.
     */
    private SyncLimitListPreference syncLimitPreference;
    /**
     * Built in code instead of from the XML, and null when the service offers no mail lookback;
     * saveSettings skips the sync window in that case.
     */
    ListPreference syncWindowPreference;
    /**
     * Like syncWindowPreference, built in code and null unless the service offers calendar
     * lookback and HnUtility.isEnabled holds.
     */
    ListPreference calendarWindowPreference;
    private PreferenceScreen signaturePreference;
    private Preference peakSchedulePreference;
    private SwitchPreference backgroundAttachmentsPreference;
    private SwitchPreference autoSyncWifiPreference;
    private SwitchPreference defaultAccountPreference;
    private SwitchPreference syncContactsPreference;
    private SwitchPreference syncCalendarPreference;
    private SwitchPreference syncEmailPreference;
    private SwitchPreference syncTasksPreference;
    private SwitchPreference syncNotesPreference;
    private PreferenceCategory detailsCategory;
    /**
     * Created lazily by ensureGlobalSyncPrompt and placed in the data_usage category only while
     * master sync is off.
     */
    Preference globalSyncPromptPreference;
    DeleteAccountButtonPreference deleteAccountPreference;
    /**
     * Labels for the check-frequency list; fillFrequencyEntries rewrites them in place from an
     * offset onward with minute counts.
     */
    private CharSequence[] frequencyEntries;
    /**
     * Labels for the sync limit list, loaded and rewritten by fillSyncLimitEntries; its length
     * bounds the index used for summaries.
     */
    private CharSequence[] syncLimitEntries;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two must stay paired because
     * unregisterReceiver throws for a receiver that is not registered.
     */
    private SyncChangeReceiver syncChangeReceiver = null;

    /**
     * At most one refresh is in flight: startUpdateSyncCheckboxes cancels the previous task before
     * starting a new one.
     */
    private AsyncTask<?, ?, ?> updateCheckboxTask;

    /**
     * Cached copy of the global auto-sync flag; every sync switch is enabled only while it is
     * true. LoadAccountTask and SyncChangeReceiver refresh it.
     */
    boolean masterSyncEnabled = true;
    private String accountEmail;

    /**
     * The hosting activity, stored in onAttach; used for resources, content resolver queries and
     * receiver registration.
     */
    Context context;
    /**
     * Built through HnCustUtils.createObj; every use below checks it for null before calling it.
     */
    private HnCustAccountSettingsFragment custFragment =
            (HnCustAccountSettingsFragment) HnCustUtils.createObj(HnCustAccountSettingsFragment.class);
    /**
     * Adds the S/MIME certificate preference in loadSettings and reports credential changes back
     * through a listener.
     */
    HnAccountSettingsFragmentSmimeEx smimeExtension = HnAccountSettingsFragmentSmimeEx.getInstance();
    /**
     * Once set it is never cleared, so every later saveSettings also puts syncLimit into the
     * update values.
     */
    private boolean syncLimitChanged = false;
    /**
     * Holds the single confirm dialog: showConfirmDialog dismisses the previous one before
     * creating another, and onDestroy dismisses the last.
     */
    private AlertDialog dialog = null;
    /**
     * The framework list found in onViewCreated; refreshListView and configureListOverscroll do
     * nothing until it is set.
     */
    private ListView listView;
    /**
     * Obtained in onStart, where this fragment is added as a clip listener; onStop and onDestroy
     * remove it again.
     */
    private ClipboardManager clipboardManager;

    /**
     * Shows the sync limit only for IMAP/POP3 accounts. The account's stored limit is looked up
     * among the entry values, and a limit that is not in the list selects the first entry, so the
     * list always has a valid selection.
     */
    private void setupSyncLimitPreference(PreferenceCategory rootPreference) {
        if (syncLimitPreference != null && isImapOrPop3Account()) {
            fillSyncLimitEntries();
            syncLimitPreference.setEntries(syncLimitEntries);
            int limit = account.getSyncLimit();

            int index = syncLimitPreference.findIndexOfValue(String.valueOf(limit));
            // findIndexOfValue returns -1 for a value not in the list; that and an index past the
            // end both fall back to 0.
            if (index < 0 || index >= syncLimitPreference.getEntryValues().length) {
                index = 0;
            }
            syncLimitPreference.setValueIndex(index);
            // The summary index is checked against syncLimitEntries separately, because those
            // labels come from a different resource array than the entry values.
            syncLimitPreference.setSummary(index >= 0 && index < syncLimitEntries.length ? syncLimitEntries[index] : "");
            syncLimitPreference.setOnPreferenceChangeListener(this);
        } else {
            // Also reached when the preference is already null, i.e. when it was not found by key.
            rootPreference.removePreference(syncLimitPreference);
        }
    }

    /**
     * Builds the mail lookback list in code when the service offers lookback, capped by the
     * policy's maxEmailLookback or by 0 when there is no policy. Its listener sets the value and
     * summary itself, marks the settings changed and returns false, so saveSettings later reads
     * the value back from the preference.
     */
    private void addSyncWindowPreference(EmailServiceUtils.EmailServiceInfo info,
                                         PreferenceCategory rootPreference,
                                         Policy policy) {
        // Reset first, so a service without lookback leaves the field null and saveSettings skips
        // the sync window.
        syncWindowPreference = null;
        if (info.offerLookback) {
            syncWindowPreference = new ListPreference(context);
            PreferenceEx.setPreferenceId(syncWindowPreference, R.id.sync_window);
            syncWindowPreference.setTitle(R.string.account_setup_options_mail_window_label_3_0_5);
            syncWindowPreference.setValue(String.valueOf(account.getSyncLookback()));
            syncWindowPreference.setDialogTitle(R.string.account_setup_options_mail_window_label_3_0_5);
            syncWindowPreference.setLayoutResource(R.layout.custom_common_preference_long_title_layout);
            syncWindowPreference.setWidgetLayoutResource(R.layout.preference_widget_arrow);

            int lookback = policy != null ? policy.maxEmailLookback : 0;
            MailboxSettings.setupLookbackPreferenceOptions(
                    context,
                    syncWindowPreference,
                    lookback,
                    false);
            syncWindowPreference.setOrder(7);
            syncWindowPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final String value = newValue.toString();
                    int index = syncWindowPreference.findIndexOfValue(value);
                    if (index >= 0) {
                        syncWindowPreference.setSummary(syncWindowPreference.getEntries()[index]);
                    }
                    syncWindowPreference.setValue(value);
                    notifyPreferenceChanged(preference.getKey(), newValue);
                    // Returning false keeps the framework from applying the value a second time;
                    // setValue above has already applied it.
                    return false;
                }
            });
            rootPreference.addPreference(syncWindowPreference);
        }
    }

    /**
     * Opens the server settings screen for this account; when no activity handles the intent the
     * failure is only logged and the screen stays as it is.
     */
    final void openIncomingSettings(com.android.emailcommon.provider.Account account) {
        LogUtils.d(TAG, "onIncomingSettings ");
        try {
            startActivity(AccountServerSettingsActivity.createIntent(getActivity(),
                    account));
        } catch (ActivityNotFoundException anfe) {
            // No target for this intent - no changes
            LogUtils.w(TAG, "onIncomingSettings->Error while trying to invoke store settings.", anfe);
        }
    }

    /**
     * Unlike the other openers it catches every exception, so any launch failure is only logged.
     */
    final void openOutOfOfficeSettings(com.android.emailcommon.provider.Account account) {
        try {
            startActivity(AccountSettingOutOfOfficeActivity.createIntent(getActivity(),
                    account));
        } catch (Exception e) {
            // No target for this intent - no changes
            LogUtils.e(TAG, "onOutOfOfficeSettings->Error while trying to invoke sender settings.", e);
        }
    }

    /**
     * Request code matched in onActivityResult, where the returned signature is stored on the
     * account and shown as the summary.
     */
    private static final int REQUEST_SET_SIGNATURE = 2;

    /**
     * The edited signature comes back through onActivityResult under REQUEST_SET_SIGNATURE; the
     * report call runs only if the launch did not throw.
     */
    final void openSignatureSettings(com.android.emailcommon.provider.Account account) {
        try {
            LogUtils.i(TAG, "richeditor->onSetSignatureResponses");
            Intent intent = AccountSettingsSignature.createIntent(
                    getActivity(), account);
            startActivityForResult(intent, REQUEST_SET_SIGNATURE);

            EmailBigDataReport.reportSignature(context);
        } catch (ActivityNotFoundException anfe) {
            // No target for this intent - no changes
            LogUtils.w(TAG, "onSetSignatureResponses->Error." + anfe.getMessage());
        }
    }

    /**
     * Common hook for edits: a Boolean value refreshes the summary of the matching sync switch
     * through updateSyncPreference, and every value marks the settings dirty so onPause calls
     * saveSettings. Strings such as names only set the flag.
     */
    final void notifyPreferenceChanged(String key, Object newValue) {
        if (newValue != null && newValue instanceof Boolean) {
            updateSyncPreference(key, (Boolean) newValue);
        }
        settingsChanged = true;
    }

    // Whether any setting has been changed and needs to be saved
    boolean settingsChanged;

    /**
     * Called on a pool thread by LoadAccountTask and on the main thread by SyncChangeReceiver;
     * callers read masterSyncEnabled right after it.
     */
    final void refreshMasterSyncState() {
        masterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Listens for sync connection status broadcasts so the switches follow master sync changes
     * made outside this screen; paired with unregisterSyncReceiver in onDestroy.
     */
    private void registerSyncReceiver() {

        final IntentFilter filter = new IntentFilter(
                "com.android.sync.SYNC_CONN_STATUS_CHANGED");

        syncChangeReceiver = new SyncChangeReceiver();
        context.registerReceiver(syncChangeReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * getResult blocks until the account manager finishes the removal, so this runs on the
     * deletion worker thread; any failure is only logged and the rest of the deletion continues.
     */
    private void removeAccountManagerAccount(Context context, android.accounts.Account acct) {
        LogUtils.d(TAG, "removeAccountManagerAccount->deleting from AccountManager has begun");
        // Finally, remove the account from AccountManager
        AccountManager accountManager = AccountManager.get(context);
        AccountManagerFuture<Boolean> accountManagerFuture =
                accountManager.removeAccount(acct, null, null);
        // Note: All of the potential errors from removeAccount() are simply logged
        // here, as there is nothing to actually do about them.
        try {
            accountManagerFuture.getResult();
        } catch (OperationCanceledException | AuthenticatorException e) {
            LogUtils.w(TAG, "removeAccountManagerAccount->e:" + e.getMessage(), e);
        } catch (IOException e) {
            LogUtils.w(TAG, e.toString());
        }
    }

    /**
     * EAS accounts have no sender name setting here, so the account_name preference is removed
     * from the details category; other protocols keep it.
     */
    private void removeAccountNamePreferenceIfNeeded(com.android.emailcommon.provider.Account account) {
        if (!isEasAccount(account)) {
            return;
        }
        EditTextPreference accountName = (EditTextPreference) findPreference("account_name");
        if (accountName != null && detailsCategory != null) {
            detailsCategory.removePreference(accountName);
        } else {
            LogUtils.w(TAG, "removePreferenceIfNeeded-> accountName or PreferenceScreen is null.");
        }
    }

    /**
     * Detaching and reattaching the same adapter makes the list rebuild every row, which redraws
     * their icons; onConfigurationChanged calls it only on a non-primary display.
     */
    private void refreshListView() {
        if (listView != null) {
            // Refresh icon by set listview adapter
            ListAdapter adapter = listView.getAdapter();
            listView.setAdapter(null);
            listView.invalidate();
            listView.setAdapter(adapter);
            listView.invalidate();
        }
    }

    /**
     * On each sync status broadcast it rereads the master flag, starts a background refresh of the
     * switch states, re-enables the switches by the new flag and shows or hides the prompt that
     * turns master sync back on.
     */
    private class SyncChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            LogUtils.i(TAG, "SyncChangeReceiver->onReceive->action is " + LogUtils.getActionFromIntent(intent));
            if (!"com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(intent.getAction())) {
                return;
            }
            // Master state must be read first, because the summaries enable switches from it.
            refreshMasterSyncState();
            startUpdateSyncCheckboxes();
            updateSyncSummaries();
            // Without the data_usage category there is nowhere to put the prompt, so the rest is
            // skipped.
            PreferenceCategory dataUseCategory = (PreferenceCategory) findPreference("data_usage");
            if (dataUseCategory == null) {
                return;
            }
            // Guarantees a non-null prompt for both the add and the remove call below; removing a
            // preference that is not in the category changes nothing.
            ensureGlobalSyncPrompt();
            if (masterSyncEnabled) {
                dataUseCategory.removePreference(globalSyncPromptPreference);
            } else {
                dataUseCategory.addPreference(globalSyncPromptPreference);
            }
        }
    }

    /**
     * Set up the frequencies list based on what the account can support
     */
    private void setupFrequencyPreferences(Bundle bundle) {
        // Only a recreated fragment has a bundle; serviceName comes from onSaveInstanceState and
        // is replaced again when loadSettings runs.
        if (bundle == null) {
            return;
        }
        serviceName = bundle.getString("service_name");

        // Restore the frequency entries
        int entries = R.array.account_settings_check_frequency_entries;
        // Exchange uses the push list, and fillFrequencyEntries then starts rewriting at
        // FREQUENCY_OFFSET_EAS instead of FREQUENCY_OFFSET_IMAP_POP, so the leading labels of each
        // list stay as loaded.
        if ("Exchange".equals(serviceName)) {
            entries = R.array.account_settings_check_frequency_entries_push;
        }
        frequencyEntries = context.getResources().getTextArray(entries);

        // Setup the account check frequency
        checkFrequencyPreference = (AccountSettingsFrequencyListPreference)
                findPreference("account_check_frequency");
        if (checkFrequencyPreference != null) {
            fillFrequencyEntries(frequencyEntries, serviceName);
            checkFrequencyPreference.setEntries(frequencyEntries);
        }

        // The sync limit labels are filled here too, before loadSettings decides whether the
        // preference stays.
        syncLimitPreference = (SyncLimitListPreference) findPreference("sync_limit");
        if (syncLimitPreference != null) {
            fillSyncLimitEntries();
            syncLimitPreference.setEntries(syncLimitEntries);
        }
    }

    /**
     * Adds the calendar lookback list only when the service offers it and HnUtility.isEnabled
     * holds. Its listener works like the mail sync window listener: it sets summary and value,
     * marks the settings changed and returns false.
     */
    private void addCalendarWindowPreference(
            Context context,
            EmailServiceUtils.EmailServiceInfo info,
            Policy policy,
            PreferenceCategory rootPreference) {
        calendarWindowPreference = null;
        if (info.offerCalendarLookback && HnUtility.isEnabled(context)) {
            calendarWindowPreference = new ListPreference(context);

            PreferenceEx.setPreferenceId(calendarWindowPreference, R.id.calendar_sync_window);
            calendarWindowPreference.setTitle(R.string.account_setup_options_calendar_window_label);
            calendarWindowPreference.setDialogTitle(R.string.account_setup_options_calendar_window_label);
            calendarWindowPreference.setLayoutResource(R.layout.custom_common_preference_long_title_layout);
            calendarWindowPreference.setWidgetLayoutResource(R.layout.preference_widget_arrow);

            // 0 means no policy cap: setupCalendarLookback truncates the lists only for a positive
            // maximum.
            int lookback = policy != null ? policy.maxCalendarLookback : 0;
            setupCalendarLookback(context, calendarWindowPreference, lookback);
            calendarWindowPreference.setOrder(9);
            calendarWindowPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    final String value = newValue.toString();
                    int index = calendarWindowPreference.findIndexOfValue(value);
                    if (index >= 0) {
                        calendarWindowPreference.setSummary(calendarWindowPreference.getEntries()[index]);
                    }
                    calendarWindowPreference.setValue(value);
                    notifyPreferenceChanged(preference.getKey(), newValue);
                    return false;
                }
            });
            rootPreference.addPreference(calendarWindowPreference);
        } else {
            LogUtils.w(TAG, "disable calendar lookback.");
        }
    }

    /**
     * Turns an EAS collection back on: the authority is marked syncable and auto-syncing for the
     * exchange-type account, its mailbox of the given type gets sync key "0", and a sync is
     * requested. When the account has no mailbox of that type yet, the account's own sync key is
     * set to "0" and EasFolderSync.resetFolderSync is called for the account instead.
     */
    private void resetMailboxSync(int type, String auth) {
        com.android.emailcommon.provider.Account setupAccount = account;
        android.accounts.Account AccountManagerAccount =
                new android.accounts.Account(setupAccount.emailAddress, "com.android.email.exchange");
        // Enable sync automatically for account in AccountManager.
        ContentResolver.setIsSyncable(AccountManagerAccount, auth, 1);
        ContentResolver.setSyncAutomatically(AccountManagerAccount, auth, true);
        try (Cursor cursor = context
                .getContentResolver()
                .query(Mailbox.CONTENT_URI,
                        EmailContent.ID_PROJECTION,
                        "accountKey=? AND type=?",
                        new String[]{String.valueOf(setupAccount.id), Integer.toString(type)},
                        null)) {
            // An existing mailbox of this type only needs its sync key reset; the update matches
            // on the same account and type as the query.
            if ((cursor != null) && cursor.moveToFirst()) {
                LogUtils.i(TAG, "set mailbox sync-key to 0.");
                ContentValues values = new ContentValues();
                values.put("syncKey", "0");
                String[] params = new String[2];
                params[0] = String.valueOf(setupAccount.id);
                params[1] = String.valueOf(type);
                context.getContentResolver().update(Mailbox.CONTENT_URI,
                        values,
                        "accountKey=? AND type=?",
                        params);
            } else {
                // No mailbox of this type exists, so the account-level sync key is reset in memory
                // and then written to the account row.
                setupAccount.syncKey = "0";
                EasFolderSync.resetFolderSync(setupAccount.id, true);
                ContentValues cv1 = new ContentValues();
                cv1.put("syncKey", setupAccount.syncKey);
                LogUtils.i(TAG, "wipe->account update, cv.size:" + cv1.size() + "; accountId:" + setupAccount.id);
                int rtn = context.getContentResolver().update(ContentUris.withAppendedId(
                        com.android.emailcommon.provider.Account.CONTENT_URI, setupAccount.id), cv1, null, null);
                LogUtils.d(TAG, "performOperationSynchronized->update synckey =0; updateRtn:" + rtn);
            }
        }
        // Requested in both branches, after the sync keys were written, with empty extras.
        ContentResolver.requestSync(AccountManagerAccount,
                auth,
                new Bundle());
    }

    /**
     * EAS only: adds an item that opens FolderSyncSettings. info is passed as null, so
     * startIntentWithAccount always uses startActivity rather than waiting for a result.
     */
    private void addFolderSyncPreference(Context accountSettingsFragment, EmailServiceUtils.EmailServiceInfo info, PreferenceCategory rootPreference) {
        if (!HnUtils.isEasProtocol(info.protocol)) {
            LogUtils.w(TAG, "addFolderSyncSettingsPreference -> Account protocol:" + info.protocol);
            return;
        }

        Preference preference = new Preference(accountSettingsFragment);
        PreferenceEx.setPreferenceId(preference, R.id.mailbox_sync_settings);
        preference.setTitle(R.string.folder_sync_settings_pref_title);
        preference.setWidgetLayoutResource(R.layout.preference_widget_arrow);
        preference.setLayoutResource(R.layout.custom_common_only_title_preference_layout);
        preference.setOrder(10);
        preference.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        startIntentWithAccount(new Intent(getActivity(), FolderSyncSettings.class), null);
                        return true;
                    }
                });
        rootPreference.addPreference(preference);
    }

    /**
     * Folds the on-screen values into account and writes them with one provider update. Order
     * matters: newFlags starts from the stored flags with the attachment and wifi bits cleared,
     * those bits are set again from the switches, and the wifi change is found by comparing the
     * stored flags with newFlags before account.setFlags runs near the end. Example: stored flags
     * 0x4100 with both switches now off give newFlags 0x0000, so wifiFlagChanged is true even if
     * the interval did not change.
     */
    private void saveSettings() {
        // Check fetch interval preference
        int newFlags = account.getFlags() & ~FLAG_BACKGROUND_ATTACHMENTS;
        if (backgroundAttachmentsPreference.isChecked()) {
            newFlags |= FLAG_BACKGROUND_ATTACHMENTS;
        }
        account.setDefault(defaultAccountPreference.isChecked());

        Context context = this.context;
        EmailServiceUtils.EmailServiceInfo serviceInfo = EmailServiceUtils.getServiceInfo(
                context, account.getProtocol(context));
        // Without service info nothing reaches the database; settingsChanged is not touched here.
        if (serviceInfo == null) {
            LogUtils.w(TAG, "saveSettings->save failed by null info!!!");
            return;
        }
        android.accounts.Account acct =
                new android.accounts.Account(account.emailAddress,
                        serviceInfo.accountType);

        boolean notificationsChanged = false;

        // Update display name
        account.setDisplayName(descriptionPreference.getText().trim());
        if (namePreference != null) {
            account.setSenderName(namePreference.getText().trim());
        }

        SignatureHelper.updateSignatureFlag(this.context, account, false);
        newFlags = newFlags & ~FLAG_AUTOSYNC_IN_WIFI;
        boolean changeUpdateSmart = false;
        // The wifi bit is set only when the service offers it and the switch is on;
        // changeUpdateSmart records that choice for the frequency report.
        if (serviceInfo.offerAutoSyncInWifi && autoSyncWifiPreference.isChecked()) {
            newFlags |= FLAG_AUTOSYNC_IN_WIFI;
            changeUpdateSmart = true;
        }
        // With peak scheduling the frequency preference was removed in loadSettings, so the
        // interval is left untouched.
        if (!HnUtility.isPeakScheduleEnabled()) {
            // Check the new fetch interval
            boolean wifiFlagChanged =
                    (account.getFlags() & FLAG_AUTOSYNC_IN_WIFI) != (newFlags & FLAG_AUTOSYNC_IN_WIFI);
            String freqValue = checkFrequencyPreference.getValue();
            // An unparsable value keeps the current interval, so only a real change or a change of
            // the wifi bit counts as a new interval.
            int freqInMinutes = HnUtils.parseIntOrDefault(freqValue, account.getSyncInterval());
            if (account.getSyncInterval() != freqInMinutes || wifiFlagChanged) {
                LogUtils.i(TAG, "saveSettings->SyncInterval has changed. old:" + account.getSyncInterval() + "; new:" + freqInMinutes);
                account.setSyncInterval(freqInMinutes);
                AccountHelper.updateAccountSyncInterval(freqInMinutes, acct);
                int newsync = account.getSyncInterval();
                EmailBigDataReport.reportSyncFrequency(this.context, newsync, changeUpdateSmart, 1003);
                // Passed to toSyncContentValues below together with dataChanged.
                notificationsChanged = true;
            }
        }

        if (syncLimitPreference != null && isImapOrPop3Account()) {
            String freqValue = syncLimitPreference.getValue();
            // A missing or unparsable limit falls back to 25.
            int freqInMinutes = HnUtils.parseIntOrDefault(freqValue, 25);
            if (account.getSyncLimit() != freqInMinutes) {
                LogUtils.i(TAG, "saveSettings->SyncLimit has changed. old:" + account.getSyncLimit() + "; new:" + freqInMinutes);
                account.setSyncLimit(freqInMinutes);
                syncLimitChanged = true;
                EmailBigDataReport.reportSyncAmount(this.context, freqInMinutes);
            }
        }

        boolean dataChanged = false;
        // Check the new sync window
        if (syncWindowPreference != null) {
            String syncWindowValue = syncWindowPreference.getValue();
            // An unparsable value keeps the current lookback, so it counts as unchanged.
            int newSyncWindow = HnUtils.parseIntOrDefault(syncWindowValue, account.getSyncLookback());
            if (account.getSyncLookback() != newSyncWindow) {
                LogUtils.d(TAG, "saveSettings->SyncWindow has changed. old:" + account.getSyncLookback() + "; new:" + newSyncWindow);
                account.setSyncLookback(newSyncWindow);
                EmailBigDataReport.reportSyncLookback(this.context, newSyncWindow);
                // Triggers the manual sync below and is passed to toSyncContentValues.
                dataChanged = true;
            }
        }

        if (HnUtility.isEnabled(getActivity())) {
            if (calendarWindowPreference != null) {
                String calendarWindowValue = calendarWindowPreference.getValue();
                // An unparsable calendar value falls back to 2.
                int newCalendarSyncWindow = HnUtils.parseIntOrDefault(calendarWindowValue, 2);
                if (account.getCalendarLookback() != newCalendarSyncWindow) {
                    LogUtils.d(TAG, "saveSettings->CalendarSyncWindow has changed. old:" + account.getCalendarLookback() + "; new:" + newCalendarSyncWindow);
                    account.setCalendarLookback(newCalendarSyncWindow);
                }
            }
        }

        // Applied only now, after the comparison with the stored flags above has been made.
        account.setFlags(newFlags);

        // Push the sync switches to the account manager.
        applySyncToggles(serviceInfo, acct);

        // A changed mail lookback requests an immediate manual sync that is not retried, with
        // extras marking it as a user request and a sync window change.
        if (dataChanged) {
            // Capacity 5 matches the five extras put below.
            Bundle extras = new Bundle(5);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, true);
            extras.putBoolean("__isUserRequest__", true);
            // refresh sync state before update sync button
            extras.putBoolean("__isUpdateUISyncStatus__", true);
            extras.putBoolean("__isSyncWindowChanged__", true);
            ContentResolver.requestSync(acct, "com.android.email.provider", extras);
            LogUtils.d(TAG, "saveSettings->requestSync-> %s, %s, %s", HnUtils.accountToString(acct), "com.android.email.provider", extras.toString());
        }

        // Commit the updated account to the database.
        ContentValues cv = account.toSyncContentValues(notificationsChanged, dataChanged);
        cv.remove("signature");
        if (HnUtility.isEnabled(getActivity())) {
            // calendarLookback is put in explicitly when HnUtility.isEnabled holds, matching the
            // condition under which it was read above.
            cv.put("calendarLookback", Integer.valueOf(account.calendarLookback));
        }
        // Sticky: a limit change from any earlier save in this fragment is written again.
        if (syncLimitChanged) {
            cv.put("syncLimit", Integer.valueOf(account.getSyncLimit()));
        }
        LogUtils.d(TAG, "saveSettings->account update, cv.size:" + cv.size() + "; mAccountId:" + account.id + "-spot-");
        account.update(this.context, cv);

        // Written after account.update so listeners read the new row.
        EmailProvider.notifyAccountChanged(this.context);
    }

    /**
     * Adds the size limit preference for automatically downloaded attachments.
     */
    private void addAutoDownloadSizeLimit(Context context, com.android.emailcommon.provider.Account account, PreferenceCategory rootPreference, boolean multiAccount) {
        // multiAccount receives info.offerAutoSyncInWifi from setupBackgroundAttachments.
        if (custFragment != null) {
            custFragment.addAutoDownloadSizeLimitPreference(context, rootPreference, account, this, multiAccount);
        }
    }

    /**
     * Writes the switch states into the platform's per-authority auto-sync flags. A service
     * offering contacts, calendar, notes or tasks gets the contacts, calendar, mail and notes
     * flags written, plus tasks when that switch was found; any other service gets only mail.
     */
    private void applySyncToggles(EmailServiceUtils.EmailServiceInfo info, android.accounts.Account account) {
        if (info.syncContacts || info.syncCalendar || info.syncNotes
                || info.syncTasks) {
            ContentResolver.setSyncAutomatically(account, "com.android.contacts",
                    syncContactsPreference.isChecked());
            ContentResolver.setSyncAutomatically(account, "com.android.calendar",
                    syncCalendarPreference.isChecked());
            ContentResolver.setSyncAutomatically(account, "com.android.email.provider",
                    syncEmailPreference.isChecked());
            ContentResolver.setSyncAutomatically(account, "com.hihonor.provider.notepad.exchange.note",
                    syncNotesPreference.isChecked());

            if (syncTasksPreference != null) {
                ContentResolver.setSyncAutomatically(account, "com.hihonor.provider.calendar.exchange.task",
                        syncTasksPreference.isChecked());
            }
        } else {
            ContentResolver.setSyncAutomatically(account, "com.android.email.provider",
                    syncEmailPreference.isChecked());
        }
    }

    /**
     * Create and return a set of arguments that allow the preloaded account
     * name to be transmitted to the settings fragment
     *
     * @param accountId    account Id
     * @param accountEmail email address
     * @return arguments for the fragment
     */
    public static Bundle createArguments(long accountId, String accountEmail,
                                         long defaultAccountId, com.android.emailcommon.provider.Account fromActivity) {
        // These keys must match those read in onCreate, startIntentWithAccount and
        // getEmailFromArguments.
        Bundle args = new Bundle();
        args.putLong("AccountSettingsFragment.AccountId", accountId);
        args.putString("AccountSettingsFragment.Email", accountEmail);
        args.putLong("AccountSettingsFragment.DefaultAccountId", defaultAccountId);
        args.putParcelable("AccountSettingsFragment.Account", fromActivity);
        return args;
    }

    /**
     * Reads the account id and email from the activity's intent extras, not the fragment
     * arguments, copies protocol, id and email into the target intent and opens it; an absent or
     * negative id (default -1) opens nothing. When the service offers wifi auto-sync, the screen
     * is opened for a result under REQUEST_AUTOSYNC_WIFI.
     */
    final void startIntentWithAccount(Intent intent, EmailServiceUtils.EmailServiceInfo info) {
        Intent intent1 = getActivity().getIntent();
        if (intent1 != null) {
            Bundle bundle = intent1.getExtras();
            if (bundle != null) {
                final long accountId = bundle.getLong("AccountSettingsFragment.AccountId", -1L);
                if (accountId >= 0) {
                    // Overwrites the accountEmail field with the email from the activity intent.
                    accountEmail = bundle.getString("AccountSettingsFragment.Email");
                    intent.putExtra("protocol", account.getProtocolCached(context));
                    intent.putExtra("accountId", accountId);
                    intent.putExtra("accountEmail", accountEmail);
                    if (info != null && info.offerAutoSyncInWifi) {
                        intent.putExtra("is_autosync_wifi_request", true);
                        startActivityForResult(intent, REQUEST_AUTOSYNC_WIFI);
                    } else {
                        startActivity(intent);
                    }
                } else {
                    LogUtils.e(TAG, "Invalid accountId :" + accountId);
                }
            }
        }
    }

    /**
     * Transparent overscroll header and footer drawn at both ends of the list.
     */
    private void configureListOverscroll() {
        if (listView != null) {
            listView.setOverscrollHeader(
                    getActivity().getDrawable(android.R.color.transparent));
            listView.setOverscrollFooter(
                    getActivity().getDrawable(android.R.color.transparent));
        }
    }

    /**
     * Result handled in onActivityResult, where is_sync_autopush decides whether the wifi switch
     * is forced on and disabled.
     */
    private static final int REQUEST_AUTOSYNC_WIFI = 1;

    /**
     * Runs on the deletion worker thread before deleteAccountData, while the account-manager
     * account and its auto-sync flags still exist. For tasks and for notes, the matching notepad
     * folder is deleted only if that authority is set to auto-sync for the exchange-type account.
     */
    final void deleteNotepadFolders() {
        com.android.emailcommon.provider.Account setupAccount = account;
        android.accounts.Account acct =
                new android.accounts.Account(setupAccount.emailAddress, "com.android.email.exchange");
        boolean autoSync = ContentResolver.getSyncAutomatically(acct,
                "com.hihonor.provider.calendar.exchange.task");
        if (autoSync) {
            LogUtils.i(TAG, "deleteAccount-> delete task account %s of notepad",
                    HnUtils.maskEmailAddress(setupAccount.emailAddress));
            NotePadFolderServiceProxy.deleteFolderOnce(context,
                    setupAccount.emailAddress, "task");
        } else {
            LogUtils.i(TAG, "deleteAccount-> task is disable");
        }
        autoSync = ContentResolver.getSyncAutomatically(acct,
                "com.hihonor.provider.notepad.exchange.note");
        if (autoSync) {
            LogUtils.i(TAG, "deleteAccount-> delete notes account %s of notepad",
                    HnUtils.maskEmailAddress(setupAccount.emailAddress));
            NotePadFolderServiceProxy.deleteFolderOnce(context,
                    setupAccount.emailAddress, "notes");
        } else {
            LogUtils.i(TAG, "deleteAccount-> notes is disable");
        }
    }

    /**
     * Only the enabled state follows master sync; the checked state is left as it is.
     */
    private void setSwitchEnabledByMaster(SwitchPreference preference) {
        preference.setEnabled(masterSyncEnabled);
    }

    /**
     * Worker-thread part of deletion, in this order: cancel notifications, delete the account
     * through its UI uri, remove its widgets, remove the account-manager account, then delete
     * cached attachments tagged with the account id.
     */
    final void deleteAccountData(Context context,
                               com.android.emailcommon.provider.Account setupAccount,
                               Account uiAccount) {

        NotificationController.cancelNotifications(context, setupAccount);
        long t1 = System.currentTimeMillis();
        LogUtils.d(TAG, "deleteAccount->account delete from provider start"
                + ", emailAddress:" + HnUtils.maskEmailAddress(setupAccount.emailAddress) + "->-spot-");

        context.getContentResolver().delete(uiAccount.uri, null, null);

        long t2 = System.currentTimeMillis();
        LogUtils.d(TAG, "deleteAccount->account delete from provider finished "
                + "," + "consuming " + (t2 - t1) + "ms" + "; emailAddress:" +
                HnUtils.maskEmailAddress(setupAccount.emailAddress));
        BaseWidgetProvider.removeWidgetsForAccount(context, uiAccount.accountKey);

        // Remove the account from AccountManager
        synchronized (AccountSettings.LOCK) {
            // Synchronizing on AccountSettings.LOCK serializes this removal with any other code
            // holding the same lock.
            removeAccountManagerAccount(context, uiAccount.getAccountManagerAccount());
        }
        LogUtils.d(TAG, "finishDeleteAccount->deleteAccount->account delete from AccountManager finished, " +
                "emailAddress:"
                + HnUtils.maskEmailAddress(setupAccount.emailAddress));

        // The last path segment of the UI uri is the account id string that
        // attachmentBelongsToAccount compares against.
        deleteAttachmentsOfAccount(context, uiAccount.uri.getLastPathSegment());
    }

    /**
     * Fills the calendar lookback list from resources. A positive policy maximum truncates entries
     * and values to policyCalendarLookback - 3 items and lowers the account's lookback to that
     * count if it is larger. Example: a maximum of 5 keeps 2 items, and a stored lookback of 4
     * becomes 2.
     */
    private void setupCalendarLookback(Context context, ListPreference lookback, int policyCalendarLookback) {
        if (context == null) {
            LogUtils.e(TAG, "setupCalendarLookbackPreferenceOptions-->context is null.");
            return;
        }
        final Resources resources = context.getResources();
        CharSequence[] entries = resources.getTextArray(
                R.array.account_settings_calendar_window_entries);
        CharSequence[] values = resources.getTextArray(
                R.array.account_settings_calendar_window_values);

        if (policyCalendarLookback > 0) {
            int maxEntry = policyCalendarLookback - 3;
            entries = Arrays.copyOf(entries, maxEntry);
            values = Arrays.copyOf(values, maxEntry);
            if (maxEntry < account.getCalendarLookback()) {
                account.setCalendarLookback(maxEntry);
            }
        }
        // The value is set from the possibly lowered lookback; getEntry in the summary line looks
        // it up among the entry values set just before.
        lookback.setValue(String.valueOf(account.getCalendarLookback()));
        lookback.setEntries(entries);
        lookback.setEntryValues(values);
        lookback.setSummary(lookback.getEntry());
    }

    /**
     * Scans only the top level of HnUtils.getExternalCacheDir and deletes plain files whose name
     * ends with "-" plus the account id; subdirectories are not entered. mkdirs also returns false
     * when the directory already exists, so the failure log alone does not mean the directory is
     * missing.
     */
    private void deleteAttachmentsOfAccount(Context context, String accountIdString) {

        File fileDir = HnUtils.getExternalCacheDir();

        boolean makeDir = fileDir.mkdirs();
        LogUtils.d(TAG, makeDir ? "mkdirs success" : "mkdirs failed");

        boolean isDir = fileDir.isDirectory();
        if (isDir) {
            File[] fileList = fileDir.listFiles();
            if (fileList == null) {
                LogUtils.w(TAG, "deleteAttachmentOfAccount->fileList is null");
                return;
            }
            for (int i = 0; i < fileList.length; i++) {
                File file = fileList[i];
                if (file.isFile() && !TextUtils.isEmpty(file.getName())) {
                    // Delete the file if its name belongs to the account
                    if (attachmentBelongsToAccount(file.getName(), accountIdString)) {
                        LogUtils.d(TAG, "removeAttachmentOfAccount--> delete attachment : " + fileList[i].getName());
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Replaces any showing confirm dialog with the one for id; for an unknown id only a warning is
     * logged and nothing is shown.
     */
    private void showConfirmDialog(int id) {
        if (dialog != null) {
            dismissDialog(dialog);
        }
        Optional<AlertDialog.Builder> builder = createDialogBuilder(id);
        if (builder.isPresent()) {
            dialog = builder.get().create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    LogUtils.w(TAG,
                            "not support disableModuleHotKeyByViewOrDialog");
                }
            });
            // Window features must be requested before the dialog content is added, so this comes
            // before show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            LogUtils.w(TAG, "get builder failed.");
        }
    }

    /**
     * Enables delete only when the UI account has an email address, that address is not an account
     * whose setup is still unfinished (setup finished, or a different address compared
     * case-insensitively), and MDM does not block its deletion. A null uiAccount gives an empty
     * address and so a disabled button.
     */
    private void updateDeleteAccountEnabled(Preference prefDeleteAccount) {
        String accountMail = uiAccount != null ? uiAccount.getEmailAddress() : "";
        LogUtils.d(TAG, "enablePrefDeleteAccount->account address = "
                + HnUtils.maskEmailAddress(accountMail));
        if (prefDeleteAccount == null) {
            LogUtils.w(TAG, "enablePrefDeleteAccount prefDeleteAccount == null");
            return;
        }
        boolean enable;
        if (!TextUtils.isEmpty(accountMail)
                && (SetupUtil.isSetupAccountFinish() || !accountMail.equalsIgnoreCase(SetupUtil.getSetupAccountEmail()))
                && !isAccountDeletionDisabled()) {
            enable = true;
        } else {
            enable = false;
            LogUtils.d(TAG, "enablePrefDeleteAccount->setEnabled(false), isSetupAccountFinish():"
                    + SetupUtil.isSetupAccountFinish() + "; setupAccountEmail():" + HnUtils
                    .maskEmailAddress(SetupUtil.getSetupAccountEmail()));
        }
        prefDeleteAccount.setEnabled(enable);
    }

    /**
     * Reads the flags on the thread pool; the previous task is cancelled first so an older result
     * cannot overwrite a newer one.
     */
    private void startUpdateSyncCheckboxes() {
        // Cancel earlier task (if any)
        Utility.cancelTask(updateCheckboxTask);
        updateCheckboxTask = new UpdateSyncCheckboxTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called from onDestroy so no refresh result lands after the fragment is gone.
     */
    private void cancelUpdateSyncCheckboxes() {
        // Cancel earlier task (if any)
        Utility.cancelTask(updateCheckboxTask);
        updateCheckboxTask = null;
    }

    private void unregisterSyncReceiver() {
        context.unregisterReceiver(syncChangeReceiver);
        syncChangeReceiver = null;
    }

    /**
     * Created once and reused. A click turns master sync on through enableMasterSync;
     * SyncChangeReceiver or the next loadSettings decides whether the prompt is shown.
     */
    final void ensureGlobalSyncPrompt() {
        if (globalSyncPromptPreference == null) {
            globalSyncPromptPreference = new Preference(context);
            globalSyncPromptPreference.setLayoutResource(R.layout.global_sync_switch_closed_prompt);
            globalSyncPromptPreference.setOnPreferenceClickListener((preference) ->
                    enableMasterSync(preference));
            PreferenceEx.setPreferenceId(globalSyncPromptPreference,
                    R.id.global_sync_switch_closed_prompt);
            globalSyncPromptPreference.setOrder(1);
        }
    }

    /**
     * Rewrites entries in place from OFFSET onward with plural minute labels built from the
     * integer value array; the first OFFSET labels stay as loaded. Example with Exchange: OFFSET
     * is 2, so values[0] becomes entries[2]. entries needs at least OFFSET + values.length slots,
     * and in loadSettings the array passed in is info.syncIntervalStrings itself.
     */
    private void fillFrequencyEntries(CharSequence[] entries, String serviceName) {
        final int OFFSET = "Exchange".equals(serviceName)
                ? FREQUENCY_OFFSET_EAS : FREQUENCY_OFFSET_IMAP_POP;
        final int[] values =
                context.getResources().getIntArray(R.array.account_settings_check_frequency_value);

        for (int value_pos = 0; value_pos < values.length; ++value_pos) {
            int minutes = values[value_pos];
            entries[OFFSET + value_pos] =
                    context.getResources().getQuantityString(
                            R.plurals.account_setup_options_mail_check_frequency_min, minutes,
                            minutes);
        }
    }

    /**
     * Delete-button handler. It clears settingsChanged so onPause does not save the account being
     * removed, runs the custFragment cleanup and cancels peak scheduling for the account, then
     * starts deleteAccount. With a null uiAccount only the flag is cleared and the log written.
     */
    final void finishDeleteAccount() {
        settingsChanged = false;
        Account setupAccount = uiAccount;
        String emailAddress = "";
        if (setupAccount != null) {
            emailAddress = setupAccount.getEmailAddress();
            if (null != custFragment) {
                custFragment.deleteAccount();
            }

            LogUtils.d(TAG, "finishDeleteAccount->deleting peak sync for account id : "
                    + accountFromActivity.getId());
            if (HnUtility.isPeakScheduleEnabled()) {
                PeakSchedulingService.dispatch(context, "cancel", accountFromActivity.getId());
            }

            if (null != custFragment) {
                custFragment.deleteOutboxPrefInfo(context);
            }
        }
        LogUtils.d(TAG,
                "finishDeleteAccount->Account deleting from provider has begun: emailAddress:" +
                        HnUtils.maskEmailAddress(emailAddress));

        if (uiAccount != null) {
            deleteAccount(uiAccount);
        }
    }

    /**
     * While master sync is on, MDM can disable the calendar switch when the address is restricted
     * and the contacts switch when it is locked; with master sync off both stay as
     * setSwitchEnabledByMaster left them.
     */
    private void updateCalendarContactsEnabled() {
        if (uiAccount == null) {
            LogUtils.w(TAG, "updateSyncCalendarAndContactsEnabled ui account is null");
            return;
        }
        if (masterSyncEnabled) {
            MdmPolicyManager mdmManager = MdmPolicyManager.getInstance();
            syncCalendarPreference.setEnabled(
                    !mdmManager.isExchangeAccountRestricted(
                    context, uiAccount.getEmailAddress()));
            syncContactsPreference.setEnabled(
                    !mdmManager.isExchangeAccountLocked(
                            context, uiAccount.getEmailAddress()));
        }
    }

    /**
     * Empty for ids other than the tasks and notes dialogs, which showConfirmDialog logs and
     * ignores.
     */
    private Optional<AlertDialog.Builder> createDialogBuilder(int id) {
        AlertDialog.Builder builder = null;
        switch (id) {
            case DIALOG_UPDATETASKS:
                builder = createTasksDisableDialog();
                break;
            case DIALOG_UPDATENOTES:
                builder = createNotesDisableDialog();
                break;
            default:
                return Optional.empty();
        }

        return Optional.of(builder);
    }

    /**
     * Loads the summary labels, then replaces all but the last with plural labels built from the
     * matching integer values; the last label stays as loaded. Example: four values rewrite labels
     * 0 to 2.
     */
    private void fillSyncLimitEntries() {
        syncLimitEntries =
                getActivity().getResources().getTextArray(R.array.general_preference_sync_limit_summary_entries);
        int[] values = getActivity().getResources()
                .getIntArray(R.array.general_preference_sync_limit_values);

        for (int i = 0; i < values.length - 1; ++i) {
            int synclimit = values[i];
            syncLimitEntries[i] = getResources().getQuantityString(
                    R.plurals.general_preference_sync_limit, synclimit, synclimit);
        }
    }

    /**
     * The switch is still on when this dialog shows, because onNotesSyncChanged returned false;
     * the positive button turns notes sync off and the negative button only dismisses, keeping it
     * on.
     */
    private AlertDialog.Builder createNotesDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.account_settings_sync_notes_disable_message)
                .setPositiveButton(R.string.account_settings_sync_disable_possitive_button,
                        (dialog1, id) -> onNotesDisableConfirmed(dialog1, id))
                .setNegativeButton(R.string.account_settings_sync_disable_negative_button,
                        (dialog1, id) -> onNotesDisableCancelled(dialog1, id));
        return builder;
    }

    /**
     * Refresh the notes sync checkbox/summary (e.g. after changing it ourselves, or upon return to
     * this activity)
     */
    private void updateNotesSync() {
        if (isCurrentAccountEas() && syncNotesPreference != null) {
            com.android.emailcommon.provider.Account setupAccount = account;
            // Same exchange-type account-manager account that resetMailboxSync and
            // deleteNotepadFolders use for the notes flag.
            android.accounts.Account acct =
                    new android.accounts.Account(setupAccount.emailAddress,
                            "com.android.email.exchange");
            boolean syncNotes = ContentResolver.getSyncAutomatically(acct,
                    "com.hihonor.provider.notepad.exchange.note");
            syncNotesPreference.setChecked(syncNotes);
            updateSyncSummary(syncNotesPreference);
            syncNotesPreference.setEnabled(masterSyncEnabled);
        }
    }

    /**
     * Tasks counterpart of the notes dialog: confirm turns tasks sync off, cancel only dismisses
     * and keeps the switch on.
     */
    private AlertDialog.Builder createTasksDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.account_sync_tasks_disable_message)
                .setPositiveButton(R.string.account_settings_sync_disable_possitive_button,
                        (dialog1, id) -> onTasksDisableConfirmed(dialog1, id))
                .setNegativeButton(R.string.account_settings_sync_disable_negative_button,
                        (dialog1, id) -> onTasksDisableCancelled(dialog1, id));
        return builder;
    }

    /**
     * Set a specific checkbox, if the key is recognized
     */
    final void setSyncCheckbox(String key, boolean syncToSet) {
        SwitchPreference checkbox = (SwitchPreference) findPreference(key);
        if (checkbox != null) {
            // setChecked is skipped when nothing changes; the summary is refreshed either way so a
            // newer sync time is shown.
            if (checkbox.isChecked() != syncToSet) {
                checkbox.setChecked(syncToSet);
            }
            updateSyncSummary(checkbox);
        }
    }

    /**
     * Last sync time of the account's mailbox of syncType, formatted as a received date; empty
     * when there is no account or no recorded time.
     */
    private String formatSyncTime(int syncType) {
        if (account == null) {
            LogUtils.w(TAG, "getFormatSyncTime failed->null account!");
            return "";
        }
        final long ts = Mailbox.getSyncTime(context, account.id, syncType);
        // syncTime <= 0 meaning there is no date records in database
        if (ts <= 0) {
            LogUtils.d(TAG, "getFormatSyncTime->syncTime<=0.");
            return "";
        }
        FormattedDateBuilder formattedDateBuilder = new FormattedDateBuilder(context);
        return formattedDateBuilder.formatReceivedDate(ts).toString();
    }

    /**
     * Re-applies the master-sync enabled state and the summary to each sync switch still on
     * screen; keys removed by loadSettings come back null and are skipped.
     */
    final void updateSyncSummaries() {
        // Refresh the sync checkbox for email sync
        SwitchPreference syncEmail = (SwitchPreference) findPreference("account_sync_email");
        if (syncEmail != null) {
            setSwitchEnabledByMaster(syncEmail);
            updateSyncSummary(syncEmail);
        }
        // Refresh the sync checkbox for contacts sync
        SwitchPreference syncContacts = (SwitchPreference) findPreference("account_sync_contacts");
        if (syncContacts != null) {
            setSwitchEnabledByMaster(syncContacts);
            updateSyncSummary(syncContacts);
        }

        // Refresh the sync checkbox for calendar sync
        SwitchPreference syncCalendar = (SwitchPreference) findPreference("account_sync_calendar");
        if (syncCalendar != null) {
            setSwitchEnabledByMaster(syncCalendar);
            updateSyncSummary(syncCalendar);
        }

        // instanceof also fails for null, so a removed notes or tasks preference is skipped.
        Preference syncNotesOrTasks = findPreference("account_sync_notes");
        if (syncNotesOrTasks instanceof SwitchPreference) {
            SwitchPreference syncNoteOrTaskSwitchPreference = (SwitchPreference) syncNotesOrTasks;
            setSwitchEnabledByMaster(syncNoteOrTaskSwitchPreference);
            updateSyncSummary(syncNoteOrTaskSwitchPreference);
        }
        // Refresh the sync checkbox for tasks sync
        Preference syncTasks = findPreference("account_sync_tasks");
        if (syncTasks instanceof SwitchPreference) {
            SwitchPreference syncTasksPreference = (SwitchPreference) syncTasks;
            setSwitchEnabledByMaster(syncTasksPreference);
            updateSyncSummary(syncTasksPreference);
        }
    }

    /**
     * Maps a switch key to the mailbox type whose sync time is shown, comparing
     * case-insensitively; -1 means the switch gets no time summary.
     */
    private int getMailboxType(String key) {
        if (TextUtils.isEmpty(key)) {
            LogUtils.w(TAG, "getMailboxType->key is empty.");
            return -1;
        }
        // Mailbox types: inbox 0, contacts 66, calendar 65, tasks 67, notes 70
        int type;
        if (key.equalsIgnoreCase("account_sync_email")) {
            type = 0;
        } else if (key.equalsIgnoreCase("account_sync_contacts")) {
            type = 66;
        } else if (key.equalsIgnoreCase("account_sync_calendar")) {
            type = 65;
        } else if (key.equalsIgnoreCase("account_sync_tasks")) {
            type = 67;
        } else if (key.equalsIgnoreCase("account_sync_notes")) {
            type = 70;
        } else {
            LogUtils.w(TAG, "getMailboxType-> else.");
            type = -1;
        }
        return type;
    }

    /**
     * Updates the summary of a sync switch from its checked state.
     *
     * @param syncCheckBoxPreference a SwitchPreference we're updating
     */
    private void updateSyncSummary(SwitchPreference syncCheckBoxPreference) {
        if (syncCheckBoxPreference == null) {
            LogUtils.w(TAG, "updateSyncSummary->syncCheckBoxPreference is null.");
            return;
        }
        applySyncSummary(syncCheckBoxPreference, syncCheckBoxPreference.isChecked());
    }

    /**
     * Null arguments give null rather than an exception.
     */
    static String getEmailFromArguments(Bundle args) {
        return args == null ? null : args.getString("AccountSettingsFragment.Email");
    }

    /**
     * An unchecked switch reads as disabled. A checked one shows its last sync time, or keeps its
     * previous summary when its key has no mailbox type.
     */
    private void applySyncSummary(SwitchPreference syncCheckBoxPreference, boolean checked) {
        if (syncCheckBoxPreference == null) {
            LogUtils.w(TAG, "updateSyncSummary->syncCheckBoxPreference is null.");
            return;
        }
        if (!checked) {
            syncCheckBoxPreference.setSummary(R.string.disabled_sync);
        } else {
            updateSyncSummaryWithTime(syncCheckBoxPreference);
        }
    }

    /**
     * Keeps the notes switch only for non-managed accounts when the notes provider is enabled and
     * the account supports notes; its initial state is that authority's auto-sync flag. Otherwise
     * it is removed from the category.
     */
    private void setupNotesPreference(android.accounts.Account acct, PreferenceCategory rootPreference) {
        if (!EmailServiceUtils.isManagedAccount(acct.name)
                && TaskAndNoteSyncHelper.isNotesProviderEnabled()
                && HnAccountSettingsFragmentEx.isAccSupportNotes(acct)) {
            boolean syncNotes = ContentResolver.getSyncAutomatically(acct, "com.hihonor.provider.notepad.exchange.note");
            syncNotesPreference.setChecked(syncNotes);
            syncNotesPreference.setOnPreferenceChangeListener(this);
            updateSyncSummary(syncNotesPreference);
            syncNotesPreference.setEnabled(masterSyncEnabled);
        } else {
            rootPreference.removePreference(syncNotesPreference);
        }
    }

    /**
     * Updates the summary of a known sync switch to the given state.
     */
    private void updateSyncPreference(String key, boolean newValue) {
        // Only these five switch keys have sync summaries; other Boolean preferences such as
        // account_background_attachments pass through unchanged.
        final HashSet<String> set = new HashSet<String>(Arrays.asList("account_sync_email",
                "account_sync_contacts",
                "account_sync_calendar",
                "account_sync_tasks",
                "account_sync_notes"));
        if (set.contains(key)) {
            SwitchPreference syncCheckBoxPreference = (SwitchPreference) findPreference(key);
            if (syncCheckBoxPreference != null) {
                applySyncSummary(syncCheckBoxPreference, newValue);
            }
        }
    }

    /**
     * Turning notes on resets the notes mailbox for a new sync and accepts the change. Turning it
     * off returns false, so the switch stays on until the user confirms in the dialog.
     */
    private boolean onNotesSyncChanged(Object newValue) {
        final boolean isChecked = (Boolean) newValue;
        EmailBigDataReport.reportSyncNotes(context, isChecked);
        if (isChecked) {
            resetMailboxSync(70,
                    "com.hihonor.provider.notepad.exchange.note");
            notifyPreferenceChanged("account_sync_notes", newValue);
            return true;
        } else {
            showConfirmDialog(DIALOG_UPDATENOTES);
        }
        return false;
    }

    /**
     * Sets the last sync time as the summary of a sync switch.
     *
     * @param syncCheckBoxPreference a SwitchPreference we're updating
     */
    private void updateSyncSummaryWithTime(SwitchPreference syncCheckBoxPreference) {
        String key = syncCheckBoxPreference.getKey();
        if (TextUtils.isEmpty(key)) {
            LogUtils.w(TAG, "updateSyncSummaryWithSyncTime->key is empty.");
            return;
        }
        int syncType = getMailboxType(key);
        // syncType is undefined
        if (syncType != -1) {
            String syncTime = formatSyncTime(syncType);
            syncCheckBoxPreference.setSummary(syncTime);
        }
    }

    /**
     * The default switch can only be turned on: switching it off shows a toast and rejects the
     * change. Non-Boolean values are accepted.
     */
    private boolean onDefaultAccountChanged(Object newValue) {
        if (newValue instanceof Boolean) {
            if (!(boolean) (Boolean) newValue) { // newValue == false
                HnUtils.showShortToastFromRes(context.getApplicationContext(),
                        R.string.account_settings_disable_default_account_toast_toast);
                return false;
            }
        }
        settingsChanged = true;
        return true;
    }

    /**
     * Mirrors updateNotesSync for the tasks authority.
     */
    private void updateTasksSync() {
        if (isCurrentAccountEas() && syncTasksPreference != null) {
            com.android.emailcommon.provider.Account setupAccount = account;
            android.accounts.Account acct =
                    new android.accounts.Account(setupAccount.emailAddress,
                            "com.android.email.exchange");
            boolean syncTasks = ContentResolver.getSyncAutomatically(acct,
                    "com.hihonor.provider.calendar.exchange.task");
            syncTasksPreference.setChecked(syncTasks);
            updateSyncSummary(syncTasksPreference);
            syncTasksPreference.setEnabled(masterSyncEnabled);
        }
    }

    /**
     * Keeps the tasks switch only when the account supports tasks, reading its initial state from
     * the tasks authority's auto-sync flag; otherwise it is removed.
     */
    private void setupTasksPreference(android.accounts.Account acct, PreferenceCategory rootPreference) {
        if (HnAccountSettingsFragmentEx.isAccSupportTask(acct)) {
            boolean syncTasks = ContentResolver.getSyncAutomatically(acct, "com.hihonor.provider.calendar.exchange.task");
            syncTasksPreference.setChecked(syncTasks);
            syncTasksPreference.setOnPreferenceChangeListener(this);
            updateSyncSummary(syncTasksPreference);
            syncTasksPreference.setEnabled(masterSyncEnabled);
        } else {
            rootPreference.removePreference(syncTasksPreference);
        }
    }

    /**
     * Reads the per-authority auto-sync flags off the main thread and applies them to the
     * switches. The list always has five entries in this order: email, contacts, calendar, tasks,
     * notes.
     */
    private class UpdateSyncCheckboxTask extends AsyncTask<Void, Void, List<Boolean>> {

        @Override
        protected List<Boolean> doInBackground(Void... voids) {
            boolean syncEmail = false;
            boolean syncContacts = false;
            boolean syncCalendar = false;
            boolean syncTasks = false;
            boolean syncNotes = false;
            // IMAP/POP3 reads only mail from the email account type; EAS reads all five
            // authorities from the exchange type; any other protocol leaves all five false.
            if (isImapOrPop3Account()) {
                android.accounts.Account acct = new android.accounts.Account(account.emailAddress,
                        context.getString(R.string.account_manager_type_email));
                syncEmail = getSyncIfSyncable(acct, "com.android.email.provider");
            } else if (isCurrentAccountEas()) {
                android.accounts.Account acct = new android.accounts.Account(account.emailAddress,
                        context.getString(R.string.account_manager_type_exchange));
                syncEmail = getSyncIfSyncable(acct, "com.android.email.provider");
                syncContacts = getSyncIfSyncable(acct, "com.android.contacts");
                syncCalendar = getSyncIfSyncable(acct, "com.android.calendar");
                syncTasks = getSyncIfSyncable(acct, "com.hihonor.provider.calendar.exchange.task");
                syncNotes = getSyncIfSyncable(acct, "com.hihonor.provider.notepad.exchange.note");
            } else {
                LogUtils.d(TAG, "UpdateSyncCheckboxTask->doInBackground->protocol is unknown.");
            }
            // Fixed order email, contacts, calendar, tasks, notes, matching the indexes used in
            // onPostExecute.
            return Arrays.asList(syncEmail, syncContacts, syncCalendar, syncTasks, syncNotes);
        }

        /**
         * getIsSyncable is 1 for syncable, 0 for not syncable and negative for unknown. Only a
         * definite 1 reads the auto-sync flag; anything else gives false.
         */
        private boolean getSyncIfSyncable(android.accounts.Account acct, String authority) {
            return ContentResolver.getIsSyncable(acct, authority) == 1
                    && ContentResolver.getSyncAutomatically(acct, authority);
        }

        @Override
        protected void onPostExecute(List<Boolean> result) {
            // A cancelled task leaves the switches unchanged. The protocol is checked again here;
            // an unknown protocol updates no switch.
            if (result == null || isCancelled()) {
                return;
            }
            if (isImapOrPop3Account()) {
                setSyncCheckbox("account_sync_email", result.get(0));
            } else if (isCurrentAccountEas()) {
                setSyncCheckbox("account_sync_email", result.get(0));
                setSyncCheckbox("account_sync_contacts", result.get(1));
                setSyncCheckbox("account_sync_calendar", result.get(2));
                setSyncCheckbox("account_sync_tasks", result.get(3));
                setSyncCheckbox("account_sync_notes", result.get(4));
            }
            // Now that sync status has possibly changed, update summaries
            updateSyncSummaries();
        }
    }

    /**
     * Runs the folder update for the notes mailbox type on a new thread, off the main thread;
     * account is read when the thread runs.
     */
    private void disableNotesSyncAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HnAccountSettingsFragmentEx.updateFolderSyncByType(account, context, 70, -1);
            }
        }).start();
    }

    /**
     * Turning tasks on resets the tasks mailbox and accepts the change. Turning it off shows the
     * confirm dialog and returns false, so the switch stays on until confirmed.
     */
    private boolean onTasksSyncChanged(Object newValue) {
        final boolean isChecked = (Boolean) newValue;
        EmailBigDataReport.reportSyncTasks(context, isChecked);
        if (isChecked) {
            resetMailboxSync(67,
                    "com.hihonor.provider.calendar.exchange.task");
            notifyPreferenceChanged("account_sync_tasks", newValue);
            return true;
        } else {
            showConfirmDialog(DIALOG_UPDATETASKS);
            return false;
        }
    }

    /**
     * Tasks counterpart of disableNotesSyncAsync, for the tasks mailbox type.
     */
    private void disableTasksSyncAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HnAccountSettingsFragmentEx.updateFolderSyncByType(account, context, 67, -1);
            }
        }).start();
    }

    /**
     * Click handler of the master sync prompt; returning true marks the click as handled.
     */
    private static boolean enableMasterSync(Preference preference) {
        ContentResolver.setMasterSyncAutomatically(true);
        return true;
    }

    /**
     * Deletion is blocked only when MDM both disables deletion for the address and whitelists this
     * account with its type; if either check fails, deletion stays allowed.
     */
    final boolean isAccountDeletionDisabled() {
        if (uiAccount == null) {
            LogUtils.w(TAG, "isAccountDeletionDisabled ui account is null");
            return false;
        }
        String accountEmail = uiAccount.getEmailAddress();
        MdmPolicyManager mdmManager = MdmPolicyManager.getInstance();
        // If the mdm disallows to delete the specified account, it will
        // disable deletion button.
        return mdmManager.isAccountDeletionDisabledFor(accountEmail)
                && mdmManager.isAccountWhitelisted(context,
                accountEmail, uiAccount.getType());
    }

    /**
     * Whether the last "-" separated part of the attachment file name equals the account id.
     */
    private boolean attachmentBelongsToAccount(String fileName, String accountIdString) {
        if (fileName != null) {
            // Example: "photo-12" with id "12" splits into ["photo", "12"] and matches. A name
            // without "-" never matches. The test is an exact match on the last part only.
            String[] parts = fileName.split("-");
            if (parts.length > 1) {
                return parts[parts.length - 1].equals(accountIdString);
            }
        }
        return false;
    }

    /**
     * Confirm path: unchecks the switch itself, since the change listener returned false, marks
     * the settings dirty and starts the folder update in the background.
     */
    private void onNotesDisableConfirmed(DialogInterface dialog, int which) {
        syncNotesPreference.setChecked(false);
        notifyPreferenceChanged("account_sync_notes", Boolean.FALSE);
        disableNotesSyncAsync();
        dialog.dismiss();
    }

    private static void onNotesDisableCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Same confirm path as notes, for the tasks switch and the tasks folder update.
     */
    private void onTasksDisableConfirmed(DialogInterface dialog, int which) {
        syncTasksPreference.setChecked(false);
        notifyPreferenceChanged("account_sync_tasks", Boolean.FALSE);
        disableTasksSyncAsync();
        dialog.dismiss();
    }

    private static void onTasksDisableCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Helper to check if the current account is a valid EAS account.
     */
    final boolean isCurrentAccountEas() {
        // False while account or its receive host auth is still null.
        return isEasAccount(account);
    }

    /**
     * Null account or receive host auth gives false, so no EAS-only branch runs before the account
     * is loaded.
     */
    private boolean isEasAccount(com.android.emailcommon.provider.Account account) {
        if (account != null && account.hostAuthRecv != null) {
            return HnUtils.isEasProtocol(account.hostAuthRecv.protocol);
        }
        LogUtils.w(TAG, "isEasAccount->mAccount is null or mAccount.mHostAuthRecv is null.");
        return false;
    }

    /**
     * Same null rule as isEasAccount, used to decide the sync limit and the mail switch handling.
     */
    final boolean isImapOrPop3Account() {
        if (account != null && account.hostAuthRecv != null) {
            return HnUtils.isImapOrPop3(account.hostAuthRecv.protocol);
        }
        LogUtils.w(TAG, "isImapOrPop3Account->mAccount is null or mAccount.mHostAuthRecv is null.");
        return false;
    }

    /**
     * Whether the account is an EAS account with protocol version 12.0 or higher.
     */
    private boolean supportsEasVersion12() {
        // Exact, case-sensitive match on "eas", unlike isEasAccount, which goes through
        // HnUtils.isEasProtocol.
        if (!account.hostAuthRecv.protocol.equals("eas")) {
            return false;
        }
        // A missing protocol version counts as unsupported.
        if (account.protocolVersion == null ||
                HnUtils.getProtocolVersion(account.protocolVersion) < 12.0) {
            return false;
        }
        return true;
    }

    /**
     * Removes the switch when the service does not preload attachments; otherwise it shows the
     * FLAG_BACKGROUND_ATTACHMENTS bit and lets custFragment add its size limit preference.
     */
    private void setupBackgroundAttachments(EmailServiceUtils.EmailServiceInfo info, PreferenceCategory rootPreference) {
        if (backgroundAttachmentsPreference != null) {
            if (!info.offerAttachmentPreload) {
                rootPreference.removePreference(backgroundAttachmentsPreference);
            } else {
                // Setup the background attachments preference
                backgroundAttachmentsPreference.setChecked((account.getFlags() &
                        FLAG_BACKGROUND_ATTACHMENTS) != 0);
                backgroundAttachmentsPreference.setOnPreferenceChangeListener(this);
                addAutoDownloadSizeLimit(context, account, rootPreference, info.offerAutoSyncInWifi);

            }
        }
    }

    /**
     * Binds every preference to the loaded account and needs account to be set. It runs from
     * onStart or from LoadAccountTask, whichever comes last, and starts loadAccountInfoAsync,
     * whose result arrives later on the main thread. Without service info for the protocol it
     * leaves the screen through onBackPressed.
     */
    final void loadSettings() {
        LogUtils.d(TAG, "loadSettings->start");
        // Set on entry, so neither onStart nor a finished load runs it a second time, even after
        // the early return below.
        settingsLoaded = true;
        settingsChanged = false;
        loadAccountInfoAsync();

        String protocol = account.getProtocolCached(context);
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(
                context, protocol);
        if (info == null) {
            LogUtils.e(TAG, "Could not find service info for account " + account.id
                    + " with protocol " + protocol);
            getActivity().onBackPressed();
            LogUtils.w(TAG, "loadSettings->info is null!");
            return;
        }

        android.accounts.Account acct =
                new android.accounts.Account(account.emailAddress, info.accountType);

        boolean isManagedAccount = EmailServiceUtils.isManagedAccount(acct.name);

        descriptionPreference = (EditTextPreference) findPreference("account_description");
        // Wrapped in bidi embedding marks for display; onPrimaryClipChanged strips these marks
        // again when the text is copied.
        String nameStr = Utils.wrapInBidiEmbedding(account.getDisplayName());
        descriptionPreference.setSummary(nameStr);
        descriptionPreference.setText(nameStr);
        descriptionPreference.setOnPreferenceChangeListener(this);
        SetupUtil.initEditTextPreference(descriptionPreference);

        namePreference = (EditTextPreference) findPreference("account_name");
        nameStr = account.getSenderName();
        // A null sender name is shown as an empty string without marks.
        if (nameStr == null) {
            nameStr = "";
        } else {
            nameStr = Utils.wrapInBidiEmbedding(nameStr);
        }
        if (namePreference != null) {
            namePreference.setSummary(nameStr);
            namePreference.setText(nameStr);
            namePreference.setOnPreferenceChangeListener(this);
            SetupUtil.initEditTextPreference(namePreference);
        }

        checkFrequencyPreference =
                (AccountSettingsFrequencyListPreference) findPreference("account_check_frequency");
        if (!HnUtility.isPeakScheduleEnabled()) {
            serviceName = info.name;
            // Setup the frequency preference

            frequencyEntries = info.syncIntervalStrings;
            // Writes the minute labels into info.syncIntervalStrings itself, so the service info's
            // array changes in place.
            fillFrequencyEntries(frequencyEntries, serviceName);
            checkFrequencyPreference.setEntries(frequencyEntries);
            checkFrequencyPreference.setEntryValues(info.syncIntervals);
            // If the stored interval is not among info.syncIntervals, getEntry returns null and
            // the summary is empty.
            checkFrequencyPreference.setValue(String.valueOf(account.getSyncInterval()));
            checkFrequencyPreference.setSummary(checkFrequencyPreference.getEntry());
            checkFrequencyPreference.setOnPreferenceChangeListener(this);
        }

        syncLimitPreference = (SyncLimitListPreference) findPreference("sync_limit");
        PreferenceCategory dataUsageCategory = (PreferenceCategory) findPreference("data_usage");
        // Uses the data_usage category only to remove the preference for non-IMAP/POP3 accounts.
        setupSyncLimitPreference(dataUsageCategory);

        peakSchedulePreference = findPreference("account_sync_peak_schedule");
        // Peak scheduling replaces the frequency list: the frequency preference is removed and the
        // peak item opens PeakSyncPreferenceActivity through startIntentWithAccount.
        if (HnUtility.isPeakScheduleEnabled()) {
            dataUsageCategory.removePreference(checkFrequencyPreference);
            peakSchedulePreference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            startIntentWithAccount(new Intent(getActivity(), PeakSyncPreferenceActivity.class), info);
                            return false;
                        }
                    });
        } else {
            // Remove the peak schedule preference if not need to handle
            dataUsageCategory.removePreference(peakSchedulePreference);
        }

        Policy policy = null;
        // 0 means no policy. The account is reloaded from the database before its policy is
        // restored; any failure is logged and leaves policy null, so both lookback lists get 0 as
        // their maximum.
        if (account.policyKey != 0) {
            try {
                account.reload(context);
                policy = Policy.restorePolicy(context,
                        account.policyKey);
            } catch (Exception ex) {
                LogUtils.e(TAG, "loadSettings->ex:", ex);
            }
            if (policy == null) {
                LogUtils.w(TAG, "loadSettings->policy is null. accountId:" + account.id);
            }
        }

        signaturePreference = (PreferenceScreen) findPreference("account_signature_webview");
        defaultAccountPreference = (SwitchPreference) findPreference("account_default");

        // Non-managed accounts get the signature, mail lookback, folder sync, S/MIME and
        // default-account settings; managed accounts lose the signature and default switch.
        if (!isManagedAccount) {
            // Setup the signature preference
            String signature = NotificationUtils.htmlToPlainText(account.getSignature());
            // Line separators are removed so the summary shows as one run of text.
            signature = signature.replaceAll(System.lineSeparator(), "");
            signaturePreference.setSummary(signature);
            signaturePreference.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            openSignatureSettings(account);
                            return false;
                        }
                    });
            addSyncWindowPreference(info, dataUsageCategory, policy);
            addFolderSyncPreference(getContext(), info, dataUsageCategory);
            PreferenceCategory categoryServers = (PreferenceCategory)
                    findPreference("account_servers");
            // Changed S/MIME credentials only mark the settings dirty; saving happens in onPause.
            smimeExtension.addSmimeSettingsPreference(getContext(), categoryServers, account,
                    new HnAccountSettingsFragmentSmimeEx.SmimeCertListPreferenceListener() {
                        @Override
                        public void onListPrefDialogDestroyed() {
                        }

                        @Override
                        public void reportSmimeCredentialsChanged() {
                            settingsChanged = true;
                        }
                    });

            // Setup the default account checkbox
            defaultAccountPreference.setChecked(account.id == defaultAccountId);
            defaultAccountPreference.setOnPreferenceChangeListener(this);
        } else {
            if (detailsCategory != null) {
                detailsCategory.removePreference(signaturePreference);
                detailsCategory.removePreference(defaultAccountPreference);
            }
        }

        // Setup the background attachments preference
        LogUtils.d(TAG, "info.requiresSetup:" + info.requiresSetup);
        backgroundAttachmentsPreference =
                (SwitchPreference) findPreference("account_background_attachments");
        setupBackgroundAttachments(info, dataUsageCategory);

        // Autosync in WiFi is only available if the service offers it
        autoSyncWifiPreference = (SwitchPreference) findPreference("account_auto_sync_in_wifi");
        // When the interval is push (CHECK_INTERVAL_PUSH) the wifi switch is shown on and
        // disabled; otherwise it follows the FLAG_AUTOSYNC_IN_WIFI bit and stays editable.
        if (!info.offerAutoSyncInWifi) {
            dataUsageCategory.removePreference(autoSyncWifiPreference);
        } else {
            boolean disableAutoSyncOnWifi =
                    CHECK_INTERVAL_PUSH == account.getSyncInterval();
            autoSyncWifiPreference.setEnabled(!disableAutoSyncOnWifi);

            if (disableAutoSyncOnWifi
                    || (account.getFlags() & FLAG_AUTOSYNC_IN_WIFI) != 0) {
                autoSyncWifiPreference.setChecked(true);
            } else {
                autoSyncWifiPreference.setChecked(false);
            }
            autoSyncWifiPreference.setOnPreferenceChangeListener(this);
        }

        findPreference("incoming").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        openIncomingSettings(account);
                        return false;
                    }
                });
        // Services that use SMTP show a combined incoming and outgoing summary.
        findPreference("incoming").setSummary(info.usesSmtp ?
                R.string.account_settings_in_out_summary :
                R.string.account_settings_incoming_summary);


        Preference preferenceOutofOffice = findPreference("out_of_office");
        // Out-of-office is offered only for non-managed EAS accounts at protocol version 12.0 or
        // higher; otherwise it is removed from the details category.
        if (supportsEasVersion12() && !isManagedAccount) {
            preferenceOutofOffice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openOutOfOfficeSettings(account);
                    return false;
                }
            });
        } else {
            if (null != detailsCategory) {
                detailsCategory.removePreference(preferenceOutofOffice);
            }
        }
        setupSyncToggles(info, acct, dataUsageCategory);

        if (HnUtility.isEnabled(context)) {
            addCalendarWindowPreference(context, info, policy, dataUsageCategory);
        }
        deleteAccountPreference = (DeleteAccountButtonPreference) findPreference("delete_account");
        // Uses whatever uiAccount LoadAccountTask found; loadAccountInfoAsync checks the button
        // again when its scan finishes.
        updateDeleteAccountEnabled(deleteAccountPreference);

        if (deleteAccountPreference != null) {
            deleteAccountPreference.setClickListener(new DeleteAccountButtonPreference.ClickListener() {
                @Override
                public void onDeleteButtonClicked() {
                    finishDeleteAccount();
                }
            });
        }
        if (custFragment != null) {
            custFragment.initSettingsView(context, account, dataUsageCategory);
        }

        // With master sync off, the prompt is shown among the data usage settings.
        if (!masterSyncEnabled) {
            ensureGlobalSyncPrompt();
            dataUsageCategory.addPreference(globalSyncPromptPreference);
        }
        LogUtils.d(TAG, "loadSettings->end");
    }


    /**
     * Looks up the UI account matching the current account in a worker thread.
     */
    private void loadAccountInfoAsync() {
        // uiAccount is replaced on the main thread once this scan finishes, and may be null, so
        // readers must check for it; the delete button, which loadSettings may have disabled for
        // it, follows the account found. If several accounts match, the last one wins.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Account found = null;
                Account[] providers = Account.getAccounts(context);
                for (Account account1 : providers) {
                    // The match uses the last path segment of each UI account uri, which holds the
                    // account id.
                    if (String.valueOf(account.id).equals(account1.uri.getLastPathSegment())) {
                        found = account1;
                    }
                }
                final Account foundAccount = found;
                HnUtils.getMainHandler().post(() -> {
                    uiAccount = foundAccount;
                    updateDeleteAccountEnabled(deleteAccountPreference);
                });
            }
        }).start();
    }

    /**
     * Three cases: managed accounts keep only calendar, enabled only when offered; services
     * offering contacts or calendar get those plus mail, each bound to its auto-sync flag; the
     * rest go through setupEmailSyncForImapPop3. Tasks and notes are set up afterwards in every
     * case.
     */
    private void setupSyncToggles(EmailServiceUtils.EmailServiceInfo info,
                                  android.accounts.Account acct, PreferenceCategory rootPreference) {
        syncContactsPreference = (SwitchPreference) findPreference("account_sync_contacts");
        syncCalendarPreference = (SwitchPreference) findPreference("account_sync_calendar");
        syncNotesPreference = (SwitchPreference) findPreference("account_sync_notes");

        syncTasksPreference = (SwitchPreference) findPreference("account_sync_tasks");

        syncEmailPreference = (SwitchPreference) findPreference("account_sync_email");

        if (EmailServiceUtils.isManagedAccount(acct.name)) {
            // For managed accounts, hide the email/background attachment, contacts, and tasks settings
            if (info.syncCalendar) {
                syncCalendarPreference
                        .setChecked(ContentResolver.getSyncAutomatically(acct, "com.android.calendar"));
                syncCalendarPreference.setOnPreferenceChangeListener(this);
                updateSyncSummary(syncCalendarPreference);
                setSwitchEnabledByMaster(syncCalendarPreference);
            } else {
                syncCalendarPreference.setChecked(false);
                syncCalendarPreference.setEnabled(false);
            }
            rootPreference.removePreference(syncContactsPreference);
            rootPreference.removePreference(syncEmailPreference);
            rootPreference.removePreference(syncTasksPreference);
            rootPreference.removePreference(backgroundAttachmentsPreference);

        } else if (info.syncContacts || info.syncCalendar) {

            if (info.syncContacts) {
                syncContactsPreference
                        .setChecked(ContentResolver.getSyncAutomatically(acct, "com.android.contacts"));
                syncContactsPreference.setOnPreferenceChangeListener(this);
                updateSyncSummary(syncContactsPreference);
                setSwitchEnabledByMaster(syncContactsPreference);
            } else {
                // A collection the service does not offer stays visible but is unchecked and
                // disabled.
                syncContactsPreference.setChecked(false);
                syncContactsPreference.setEnabled(false);
            }

            if (info.syncCalendar) {
                syncCalendarPreference
                        .setChecked(ContentResolver.getSyncAutomatically(acct, "com.android.calendar"));
                syncCalendarPreference.setOnPreferenceChangeListener(this);
                updateSyncSummary(syncCalendarPreference);
                setSwitchEnabledByMaster(syncCalendarPreference);
            } else {
                syncCalendarPreference.setChecked(false);
                syncCalendarPreference.setEnabled(false);
            }
            // Applied after the master-sync enabling above, so MDM limits can only disable
            // further.
            updateCalendarContactsEnabled();

            // If we support contacts or calendar, show email
            syncEmailPreference.setChecked(ContentResolver.getSyncAutomatically(acct, "com.android.email.provider"));
            syncEmailPreference.setOnPreferenceChangeListener(this);
            updateSyncSummary(syncEmailPreference);
            setSwitchEnabledByMaster(syncEmailPreference);
        } else {
            rootPreference.removePreference(syncContactsPreference);
            rootPreference.removePreference(syncCalendarPreference);

            setupEmailSyncForImapPop3(rootPreference);
        }
        setupTasksPreference(acct, rootPreference);
        setupNotesPreference(acct, rootPreference);
    }

    /**
     * Keeps the mail switch only for IMAP/POP3 accounts whose email-type account-manager account
     * is syncable (getIsSyncable returns 1); any other case logs the reason and removes the
     * switch.
     */
    private void setupEmailSyncForImapPop3(PreferenceCategory rootPreference) {
        String tips;
        if (isImapOrPop3Account()) {
            android.accounts.Account acct =
                    new android.accounts.Account(account.emailAddress,
                            context.getString(R.string.account_manager_type_email));
            if (1 == ContentResolver.getIsSyncable(acct, "com.android.email.provider")) {
                boolean accountSyncEmail = ContentResolver.getSyncAutomatically(acct, "com.android.email.provider");
                syncEmailPreference.setChecked(accountSyncEmail);
                syncEmailPreference.setOnPreferenceChangeListener(this);
                updateSyncSummary(syncEmailPreference);
                setSwitchEnabledByMaster(syncEmailPreference);
                return;
            } else {
                tips = "loadSyncEmailCheckboxForImapPop3->getIsSyncable = 0.";
            }
        } else {
            tips = "loadSyncEmailCheckboxForImapPop3->not imap/pop3 account.";
        }
        LogUtils.d(TAG, tips);
        rootPreference.removePreference(syncEmailPreference);
    }

    /**
     * Deletes an account in a worker thread (because it takes some time)
     */
    public void deleteAccount(final Account accountToDelete) {
        long accountId;

        try {
            // Path segment 1 of the UI uri must be the numeric account id; a non-number becomes -1
            // and stops the deletion.
            accountId = Long.parseLong(accountToDelete.uri.getPathSegments().get(1));
        } catch (NumberFormatException e) {
            LogUtils.w(TAG,
                    "deleteAccount->ex:" + e.getMessage());
            accountId = -1L;
        }

        if (accountId == -1L) {
            LogUtils.w(TAG, "deleteAccount->invalidata account id");
            return;
        }

        final com.android.emailcommon.provider.Account setupAccount =
                com.android.emailcommon.provider.Account.restoreAccount(getActivity().getApplicationContext(), accountId);
        if (setupAccount == null) {
            LogUtils.w(TAG, "deleteAccount->account didn't exist");
            return;
        }

        // The worker gets the application context, which remains valid after the activity
        // finishes.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteNotepadFolders();
                deleteAccountData(context, setupAccount, accountToDelete);
            }
        }).start();

        // Runs right after the worker starts, without waiting for the deletion to complete.
        if (getActivity() instanceof AccountSettingsDetailsActivity) {
            ((AccountSettingsDetailsActivity) getActivity()).finishIfNoAccounts();
        }
    }

    protected void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Cancels any earlier load before starting a new one on the thread pool; the result is applied
     * in LoadAccountTask.onPostExecute.
     */
    public void loadAccount(long accountId) {
        Utility.cancelTask(loadAccountTask);

        loadAccountTask = new LoadAccountTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accountId);
    }

    /**
     * Prefers the parceled account from the activity; otherwise it restores the account and both
     * host auths from the database and drops it when the receive host auth is missing. It also
     * reads the UI account row and refreshes the master sync flag before returning both accounts.
     */
    private class LoadAccountTask extends AsyncTask<Long, Void, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(Long... params) {
            long entryTime = System.currentTimeMillis();
            final long accountId = params[0];
            com.android.emailcommon.provider.Account tmpAccount;
            if (accountFromActivity != null) {
                tmpAccount = accountFromActivity;
            } else {
                LogUtils.d(TAG, "LoadAccountTask->doInBackground, accountFromActivity is null, "
                        + "restore Account from database.");
                tmpAccount = com.android.emailcommon.provider.Account.restoreAccount(context, accountId);
                if (tmpAccount != null) {
                    tmpAccount.hostAuthRecv = HostAuth.restoreHostAuth(context, tmpAccount.hostAuthKeyRecv);
                    tmpAccount.hostAuthSend = HostAuth.restoreHostAuth(context, tmpAccount.hostAuthKeySend);
                    if (tmpAccount.hostAuthRecv == null) {
                        tmpAccount = null;
                    }
                }
            }
            Account tmpUiAccount = null;
            // Queries the uiaccount uri for the same id; an empty cursor leaves tmpUiAccount null.
            Cursor uiAccountCursor = context.getContentResolver().query(
                    EmailProvider.buildUri("uiaccount", accountId), UIProvider.ACCOUNTS_PROJECTION,
                    null, null, null);
            if (uiAccountCursor != null) {
                try {
                    if (uiAccountCursor.moveToFirst()) {
                        tmpUiAccount = new Account(uiAccountCursor);
                    }
                } finally {
                    uiAccountCursor.close();
                }
            }
            refreshMasterSyncState();
            Map<String, Object> result = new HashMap<>(2);
            result.put("account", tmpAccount);
            result.put("uiAccount", tmpUiAccount);
            LogUtils.d(TAG, "LoadAccountTask->doInBackground->end: consuming:"
                    + (System.currentTimeMillis() - entryTime));
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            // A cancelled load applies nothing, not even the UI account.
            if (isCancelled()) {
                return;
            }
            com.android.emailcommon.provider.Account loadedAccount =
                    (com.android.emailcommon.provider.Account) result.get("account");
            // On a null account the UI account is still replaced, but the previous account is
            // kept.
            uiAccount = (Account) result.get("uiAccount");
            if (null == loadedAccount) {
                LogUtils.e(TAG, "LoadAccountTask account is null");
                return;
            }
            account = loadedAccount;
            // loadSettings runs here only when the fragment is started and not yet loaded;
            // otherwise onStart runs it once the fragment starts.
            if (isStarted && !settingsLoaded) {
                loadSettings();
            }
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // Nothing to dump.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onActivityCreated->AccountSettingsFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * For REQUEST_AUTOSYNC_WIFI, a push result turns the wifi switch on, marks it changed and
     * disables it, and any other result only re-enables it. For REQUEST_SET_SIGNATURE the new
     * signature is stored on the in-memory account and shown as plain text in the summary.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_AUTOSYNC_WIFI:
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    boolean isSyncAutoPush = data.getExtras().getBoolean(
                            "is_sync_autopush");
                    // The switch is looked up and bound here when loadSettings has not done so
                    // yet.
                    if (autoSyncWifiPreference == null) {
                        autoSyncWifiPreference = (SwitchPreference) findPreference(
                                "account_auto_sync_in_wifi");
                        autoSyncWifiPreference.setOnPreferenceChangeListener(this);
                    }
                    if (!isSyncAutoPush) {
                        autoSyncWifiPreference.setEnabled(true);
                    } else {
                        autoSyncWifiPreference.setChecked(true);
                        notifyPreferenceChanged("account_auto_sync_in_wifi", Boolean.TRUE);

                        autoSyncWifiPreference.setEnabled(false);
                    }
                }
                break;
            case REQUEST_SET_SIGNATURE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String signature = data.getStringExtra("signature");
                    account.setSignature(signature);
                    signature = NotificationUtils.htmlToPlainText(signature);
                    signature = signature.replaceAll(System.lineSeparator(), "");
                    signaturePreference.setSummary(signature);
                    settingsChanged = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored as the context for the whole fragment; onCreate already depends on it to register
        // the receiver.
        this.context = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list is rebuilt only on a non-primary display.
        if (context != null && !Utils.isPrimaryDisplay(context)) {
            refreshListView();
        }
        if (panelPaddingController != null) {
            panelPaddingController.updateConfiguration(newConfig);
        }
    }

    /**
     * Registers the sync receiver, inflates the preference XML and restores the frequency labels
     * on recreation, then reads the arguments: the fragment arguments for an AccountSettings host,
     * the activity intent extras otherwise. Without a parceled account nothing is loaded, and a
     * negative id also skips loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate->AccountSettingsFragment onCreate");
        super.onCreate(savedInstanceState);
        registerSyncReceiver();
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.account_settings_preferences);

        detailsCategory = (PreferenceCategory) findPreference("account_details");

        EmailBigDataReport.reportFormatted(1060, "{SETTING_TYPE:%d}", 3);

        setupFrequencyPreferences(savedInstanceState);
        final Intent intent = getActivity().getIntent();

        if (intent != null) {
            try {
                Bundle args = intent.getExtras();
                if (getActivity() instanceof AccountSettings) {
                    args = getArguments();
                }
                if (args != null) {
                    final long accountId =
                            args.getLong("AccountSettingsFragment.AccountId", -1L);
                    accountEmail = args.getString("AccountSettingsFragment.Email");
                    getActivity().setTitle(accountEmail);
                    defaultAccountId =
                            args.getLong("AccountSettingsFragment.DefaultAccountId");
                    accountFromActivity =
                            args.getParcelable("AccountSettingsFragment.Account");
                    if (accountFromActivity == null) {
                        LogUtils.w(TAG, "oncreate->mAccountFromActivty ==null");
                        settingsChanged = false;
                        return;
                    }
                    // Must run before loadSettings, which then finds no account_name preference
                    // for EAS accounts.
                    removeAccountNamePreferenceIfNeeded(accountFromActivity);
                    if (accountId >= 0 && !settingsLoaded) {
                        loadAccount(accountId);
                    }
                }
            } catch (BadParcelableException e) {
                LogUtils.e(TAG,
                        "onCreate, BadParcelableException " + e.toString());
                return;
            } catch (RuntimeException ex) {
                LogUtils.e(TAG,
                        "onCreate->RuntimeException: " + ex.toString());
                return;
            } catch (Exception ex) {
                LogUtils.e(TAG, "onCreate->Unkown exception");
                return;
            }
        }
        // The early returns above skip this line, but the field defaults to false anyway.
        needsAccountReload = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared unless HnCustUtility.isClearMenu returns true for these resources.
        if (!HnCustUtility.getInstance().isClearMenu(getResources())) {
            menu.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate and onStart set up: the load task, the sync receiver, the
        // checkbox task, the dialog and the clipboard listener.
        LogUtils.d(TAG, "onDestroy->AccountSettingsFragment onDestroy");
        super.onDestroy();
        Utility.cancelTask(loadAccountTask);
        unregisterSyncReceiver();
        cancelUpdateSyncCheckboxes();
        loadAccountTask = null;
        dismissDialog(dialog);
        if (null != clipboardManager) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
    }

    @Override
    public void onPause() {
        LogUtils.d(TAG, "onPause->AccountSettingsFragment onPause");
        super.onPause();
        // Saves only after a change; a failing save is logged so leaving the screen does not
        // crash.
        if (settingsChanged) {
            try {
                saveSettings();
            } catch (Exception ex) {
                LogUtils.e(TAG, "onPause->ex:", ex);
            }
        }
    }

    /**
     * Handlers that return false have applied the value and summary themselves; the chain below
     * returns true, letting the framework store the new value, after calling
     * notifyPreferenceChanged with the key.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (key.equals("account_description")) {
            final String summary = newValue.toString().trim();

            String nameStr = summary;
            // A description that is empty after trimming falls back to the email address, e.g. "
            // " becomes the account's address.
            if (TextUtils.isEmpty(summary)) {
                nameStr = account.emailAddress;
            }
            nameStr = Utils.wrapInBidiEmbedding(nameStr);
            descriptionPreference.setSummary(nameStr);
            descriptionPreference.setText(nameStr);
            EmailBigDataReport.reportAccountName(this.context);
            notifyPreferenceChanged("account_description", nameStr);
            return false;
        } else if (key.equals("account_check_frequency")) {
            final String summary = newValue.toString();
            int index = checkFrequencyPreference.findIndexOfValue(summary);
            checkFrequencyPreference.setSummary(checkFrequencyPreference.getEntries()[index]);
            checkFrequencyPreference.setValue(summary);
            notifyPreferenceChanged("account_check_frequency", newValue);

            checkFrequencyPreference.setDismissed(true);
            // A push value ("-2") forces the wifi switch on and disables it; any other value
            // re-enables it.
            boolean frequencyIsPush =
                    (summary.equalsIgnoreCase(String.valueOf(CHECK_INTERVAL_PUSH)));
            if (frequencyIsPush) {
                autoSyncWifiPreference.setChecked(true);
                notifyPreferenceChanged("account_auto_sync_in_wifi", Boolean.TRUE);
            }
            autoSyncWifiPreference.setEnabled(!frequencyIsPush);
            return false;
        } else if (key.equals("sync_limit")) {
            final String summary = newValue.toString();
            int index = syncLimitPreference.findIndexOfValue(summary);
            syncLimitPreference.setValue(summary);
            CharSequence limitSummary = index >= 0 && index < syncLimitEntries.length ? syncLimitEntries[index] : "";
            syncLimitPreference.setSummary(limitSummary);
            notifyPreferenceChanged("account_check_frequency", limitSummary);
            return false;
        } else if (key.equals("account_name")) {
            final String summary = newValue.toString().trim();
            EmailBigDataReport.reportYourName(this.context);
            // An empty name is ignored, and returning false keeps the old text.
            if (!TextUtils.isEmpty(summary)) {
                if (namePreference != null) {
                    String nameStr = Utils.wrapInBidiEmbedding(summary);
                    namePreference.setSummary(nameStr);
                    namePreference.setText(nameStr);
                    notifyPreferenceChanged("account_name", nameStr);
                }
            }
            return false;
        } else if ("account_default".equals(key)) {
            EmailBigDataReport.reportDefaultAccount(this.context, (Boolean) newValue);
            return onDefaultAccountChanged(newValue);
        } else if ("account_sync_email".equals(key)) {
            EmailBigDataReport.reportSyncEmail(this.context, (Boolean) newValue);
        } else if ("account_background_attachments".equals(key)) {
            EmailBigDataReport.reportDownloadAttachments(this.context, (Boolean) newValue);
            // The size limit preference is enabled or disabled together with the background
            // attachments switch.
            if (null != custFragment) {
                custFragment.enableDisableLimitPreference(this, (Boolean) newValue);
            }
        } else if ("account_sync_contacts".equals(key)) {
            EmailBigDataReport.reportSyncContacts(this.context, (Boolean) newValue);
        } else if ("account_sync_calendar".equals(key)) {
            EmailBigDataReport.reportSyncCalendar(this.context, (Boolean) newValue);
        } else if ("account_sync_tasks".equals(key)) {
            return onTasksSyncChanged(newValue);
        } else if ("account_sync_notes".equals(key)) {
            return onNotesSyncChanged(newValue);
        } else {
            LogUtils.d(TAG, "unknown preference");
        }
        notifyPreferenceChanged(key, newValue);
        return true;
    }


    /**
     * Text copied from this screen may carry the bidi embedding marks added by
     * wrapInBidiEmbedding. When the first clip item contains both U+202A and U+202C, every such
     * mark is removed and the plain text is put back on the clipboard. Setting the clip calls this
     * listener again, but the new text has no marks and returns early.
     */
    @Override
    public void onPrimaryClipChanged() {
        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() <= 0) {
            return;
        }
        ClipData.Item primaryItem = clipData.getItemAt(0);
        if (primaryItem == null) {
            return;
        }
        CharSequence charSequence = primaryItem.getText();
        if (charSequence == null) {
            return;
        }
        String str = charSequence.toString().trim();
        if (str.isEmpty() || !str.contains("\u202a") || !str.contains("\u202c")) {
            return;
        }
        // Strip the bidi embedding characters from the copied text
        str = str.replaceAll("[\\u202a]?[\\u202c]?", "");
        // Example: U+202A, "Work", U+202C is copied back as just "Work".
        ClipData secondClipData = ClipData.newPlainText("Label", str);
        clipboardManager.setPrimaryClip(secondClipData);
    }

    /**
     * A flagged reload restores both host auths and copies the security mode and hold from a
     * freshly read account; a missing account or receive host auth clears settingsChanged and
     * skips the rest of onResume. Once settings are loaded, every switch is then reread so changes
     * made in other apps show up.
     */
    @Override
    public void onResume() {
        LogUtils.d(TAG, "onResume->AccountSettingsFragment onResume");
        super.onResume();

        if (needsAccountReload) {
            HostAuth hostAuth1 = HostAuth.restoreHostAuth(context,
                    account.hostAuthKeyRecv);
            account.hostAuthRecv = hostAuth1;
            HostAuth hostAuth2 = HostAuth.restoreHostAuth(context,
                    account.hostAuthKeySend);
            account.hostAuthSend = hostAuth2;

            com.android.emailcommon.provider.Account account2 = com.android.emailcommon.provider.Account.restoreAccount(context,
                    account.id);
            if (account2 == null) {
                settingsChanged = false;
                return;
            }
            if (hostAuth1 == null) {
                settingsChanged = false;
                return;
            }

            // Copy fields that we care about
            account.setSecurityMode(
                    account2.getSecurityMode());
            account.setSecurityHold(account2.isSecurityHold());

            // Prevent the account from reloading twice (e.g. when resuming after the dialog)
            needsAccountReload = false;
        }

        // Nothing is refreshed before loadSettings has run.
        if (account != null && settingsLoaded) {
            startUpdateSyncCheckboxes();
            updateDeleteAccountEnabled(deleteAccountPreference);
            if (isCurrentAccountEas() && syncCalendarPreference != null && syncContactsPreference != null) {
                // Update the calendar and contact checkboxes to stay consistent with
                // changes made from the Calendar or Contact app.
                com.android.emailcommon.provider.Account setupAccount = account;
                android.accounts.Account acct =
                        new android.accounts.Account(setupAccount.emailAddress,
                                "com.android.email.exchange");
                syncCalendarPreference.setChecked(ContentResolver.getSyncAutomatically(acct,
                        "com.android.calendar"));
                updateSyncSummary(syncCalendarPreference);
                syncContactsPreference.setChecked(ContentResolver.getSyncAutomatically(acct,
                        "com.android.contacts"));
                updateSyncSummary(syncContactsPreference);
                updateCalendarContactsEnabled();
            }
            // Both calls only act for EAS accounts whose notes or tasks switch is still present.
            updateNotesSync();
            updateTasksSync();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(TAG,
                "onSaveInstanceState->AccountSettingsFragment onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Read back by setupFrequencyPreferences when the fragment is recreated.
        outState.putString("service_name", serviceName);
    }

    /**
     * Marks the fragment started and runs loadSettings if the account is already loaded; otherwise
     * LoadAccountTask.onPostExecute runs it. The clipboard listener added here is removed in
     * onStop.
     */
    @Override
    public void onStart() {
        LogUtils.d(TAG, "onStart->AccountSettingsFragment onStart");
        super.onStart();
        isStarted = true;
        if (null != account && !settingsLoaded) {
            LogUtils.d(TAG, "onStart->start loadSettings");
            loadSettings();
        }
        if (null != custFragment) {
            // Also called when settingsLoaded is false and account may still be null; custFragment
            // receives that flag.
            custFragment.setLimitPreferenceSummary(context, account, this, settingsLoaded);
        }
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    @Override
    public void onStop() {
        LogUtils.d(TAG, "onStop->AccountSettingsFragment onStop");
        super.onStop();
        // Later load results no longer run loadSettings directly; the next onStart does.
        isStarted = false;
        if (null != clipboardManager) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
    }

    /**
     * Index of the first label that fillFrequencyEntries rewrites for Exchange; the labels before
     * it stay as in the resource array.
     */
    private static final int FREQUENCY_OFFSET_EAS = 2;
    /**
     * Index of the first rewritten label for every other service name.
     */
    private static final int FREQUENCY_OFFSET_IMAP_POP = 1;

    /**
     * Attaches the padding controller to the view, finds the framework list (android.R.id.list)
     * and gives it a transparent selector and overscroll; refreshListView and
     * configureListOverscroll use this list.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        panelPaddingController = new PanelPaddingController(getActivity());
        panelPaddingController.attachView(view);
        listView = (ListView) view.findViewById(android.R.id.list);
        ListViewHelper.setupListView(getActivity(), listView);
        listView.setSelector(getActivity().getDrawable(android.R.color.transparent));
        configureListOverscroll();
    }
}
