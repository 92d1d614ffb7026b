/*
 * Edits how far back one folder's mail is synced. start passes the mailbox id as an extra, and the
 * activity closes when it is missing. It adds MailboxSettingsFragment only on a first start. The
 * fragment loads the mailbox and its account's policy limit on a pool thread and builds a single
 * window list through setupLookbackPreferenceOptions. It stores each choice in the mailbox row's
 * syncLookback column. The static helper takes any ListPreference and trims its choices by a limit
 * and by whether "automatic" is kept.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one folder: how far back its mail is synced. A folder value of 0 (the first entry)
 * follows the account.
 */
public class MailboxSettings extends BaseToolbarActivity {
    private static final String TAG = "MailboxSettings";
    /**
     * Serves both as the intent extra and as the fragment argument key.
     */
    private static final String EXTRA_MAILBOX_ID = "MailboxSettings.mailboxId";
    private static final String KEY_LOOKBACK = "mailbox_sync_window";

    public static void start(Activity activity, long mailboxId) {
        Intent intent = new Intent(activity, MailboxSettings.class);
        intent.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        Utils.safeStartActivity(activity, intent);
    }

    /**
     * Fills the mail sync window list: values 0 (automatic) to 6 (all). A positive maxLookback
     * from the account's policy drops the longer windows. The automatic entry is shown when
     * showWithDefault is set or when it is the current value.
     */
    public static void setupLookbackPreferenceOptions(Context context, ListPreference pref,
            int maxLookback, boolean showWithDefault) {
        CharSequence[] allEntries = context.getResources()
                .getTextArray(R.array.account_settings_mail_window_entries);
        int count = allEntries.length;
        // The limit keeps values 0 to maxLookback. With 7 entries and maxLookback 3, count becomes
        // 4. A limit of 0, or one at or past the last index, keeps every entry.
        if (maxLookback > 0 && maxLookback + 1 < count) {
            count = maxLookback + 1;
        }
        // "Automatic" (value "0") is kept when requested, or when it is already the stored value,
        // so the current choice never disappears.
        boolean keepAuto = showWithDefault || "0".equals(pref.getValue());
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        // Each value is its index in the full array, so values keep their meaning even when
        // "automatic" is dropped.
        for (int i = keepAuto ? 0 : 1; i < count; i++) {
            entries.add(allEntries[i]);
            values.add(String.valueOf(i));
        }
        pref.setEntries(entries.toArray(new CharSequence[0]));
        pref.setEntryValues(values.toArray(new CharSequence[0]));
        // Example: stored "5" with maxLookback 3 leaves values "0" to "3". "5" is not among them,
        // so it becomes "3".
        if (pref.getValue() != null && pref.findIndexOfValue(pref.getValue()) < 0) {
            // A stored window beyond the policy limit falls back to the longest one allowed.
            pref.setValue(String.valueOf(values.get(values.size() - 1)));
        }
        // The summary is set after any correction, so it shows the value actually in effect.
        pref.setSummary(pref.getEntry());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_common);
        initToolbar();
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        long mailboxId = getIntent().getLongExtra(EXTRA_MAILBOX_ID, -1);
        // -1 is the default, so a missing extra closes the screen.
        if (mailboxId < 0) {
            finish();
            return;
        }
        // On recreation the fragment manager restores the existing fragment, so it is added only
        // on a first start.
        if (savedInstanceState == null) {
            MailboxSettingsFragment fragment = new MailboxSettingsFragment();
            Bundle args = new Bundle();
            args.putLong(EXTRA_MAILBOX_ID, mailboxId);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).commit();
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    /** The preference list of the folder. */
    public static class MailboxSettingsFragment extends PreferenceFragmentEx {
        private Mailbox mailbox;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
            final long mailboxId = getArguments().getLong(EXTRA_MAILBOX_ID);
            final Context context = getActivity().getApplicationContext();
            new AsyncTask<Void, Void, Object[]>() {
                @Override
                protected Object[] doInBackground(Void... params) {
                    Mailbox box = Mailbox.restoreMailboxWithId(context, mailboxId);
                    if (box == null) {
                        return null;
                    }
                    Account account = Account.restoreAccountWithId(context, box.accountKey);
                    // The policy is looked up only for a positive policy key. With no policy the
                    // limit is 0, which trims nothing.
                    Policy policy = account != null && account.policyKey > 0
                            ? Policy.restorePolicyWithId(context, account.policyKey) : null;
                    // Pairs the mailbox with its limit, autoboxed to Integer; onPostExecute
                    // unpacks them by position.
                    return new Object[] {box, policy == null ? 0 : policy.maxEmailLookback};
                }

                @Override
                protected void onPostExecute(Object[] result) {
                    // The fragment may have been detached while loading, and showSettings needs
                    // the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // A mailbox that cannot be restored closes the screen.
                    if (result == null) {
                        getActivity().finish();
                        return;
                    }
                    showSettings((Mailbox) result[0], (Integer) result[1]);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void showSettings(Mailbox box, int maxLookback) {
            mailbox = box;
            getActivity().setTitle(box.displayName);
            PreferenceScreen screen = getPreferenceScreen();
            ListPreference lookback = new ListPreference(getActivity());
            lookback.setKey(KEY_LOOKBACK);
            // Not persisted: the value comes from, and goes back to, the mailbox row.
            lookback.setPersistent(false);
            lookback.setTitle(R.string.account_setup_options_mail_window_label_3_0_5);
            lookback.setDialogTitle(R.string.account_setup_options_mail_window_label_3_0_5);
            lookback.setLayoutResource(R.layout.custom_common_preference_layout);
            lookback.setWidgetLayoutResource(R.layout.preference_widget_arrow);
            // Negative stored windows show as "0"; for example, -1 selects "automatic".
            lookback.setValue(String.valueOf(Math.max(box.syncLookback, 0)));
            // Passing true always offers "automatic" on this screen.
            setupLookbackPreferenceOptions(getActivity(), lookback, maxLookback, true);
            lookback.setOnPreferenceChangeListener((preference, newValue) -> {
                int value = Integer.parseInt(newValue.toString());
                ListPreference list = (ListPreference) preference;
                // Value and summary are set here by hand, so returning false stops the framework
                // from applying the value a second time.
                list.setValue(newValue.toString());
                list.setSummary(list.getEntry());
                saveLookback(value);
                return false;
            });
            screen.addPreference(lookback);
        }

        /**
         * mailbox is set in showSettings before this listener exists, so it is never null here.
         */
        private void saveLookback(int value) {
            final Context context = getActivity().getApplicationContext();
            final long id = mailbox.id;
            // Updates the in-memory copy first, then writes the column on a pool thread with the
            // values captured now.
            mailbox.syncLookback = value;
            final ContentValues values = new ContentValues();
            values.put("syncLookback", value);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                EmailContent.update(context, Mailbox.CONTENT_URI, id, values);
                LogUtils.d(TAG, "saved sync window " + value + " of mailbox " + id);
            });
        }
    }
}
