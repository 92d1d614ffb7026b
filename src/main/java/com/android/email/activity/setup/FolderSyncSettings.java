/*
 * Lets the user pick which folders of one account sync. The activity needs a non-negative
 * "accountId" extra and otherwise closes. It adds FolderSyncFragment only on a first start. The
 * fragment reads the account's mailboxes on a pool thread and keeps those that hold mail, except
 * outbox, search and drafts. It then builds one switch per kept folder. Flipping a switch stores
 * syncInterval 1 or 0 in that mailbox's row on another pool thread.
 */
package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.ui.BaseToolbarActivity;
import com.hihonor.email.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which mail folders of an account sync: one switch per folder that holds mail. The
 * inbox always syncs. Started by the account settings with the "accountId" extra.
 */
public class FolderSyncSettings extends BaseToolbarActivity {
    private static final String TAG = "FolderSyncSettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_common);
        initToolbar();
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        long accountId = getIntent().getLongExtra("accountId", -1);
        // -1 is the default, so a missing extra ends here.
        if (accountId < 0) {
            finish();
            return;
        }
        // On recreation the fragment manager restores the fragment it already holds; adding
        // another would stack a second copy.
        if (savedInstanceState == null) {
            FolderSyncFragment fragment = new FolderSyncFragment();
            Bundle args = new Bundle();
            args.putLong("accountId", accountId);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).commit();
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Up just closes this screen and returns to whatever started it.
        finish();
        return true;
    }

    /** The folder switches. A folder syncs when its sync interval is not 0. */
    public static class FolderSyncFragment extends PreferenceFragmentEx {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
            final long accountId = getArguments().getLong("accountId");
            final Context context = getActivity().getApplicationContext();
            new AsyncTask<Void, Void, List<Mailbox>>() {
                @Override
                protected List<Mailbox> doInBackground(Void... params) {
                    List<Mailbox> result = new ArrayList<>();
                    for (Mailbox box : Mailbox.getMailboxesForAccount(context, accountId)) {
                        // Folders that do not hold mail, and outbox, search and drafts folders,
                        // get no switch.
                        if ((box.flags & Mailbox.FLAG_HOLDS_MAIL) != 0
                                && box.type != Mailbox.TYPE_OUTBOX && box.type != Mailbox.TYPE_SEARCH
                                && box.type != Mailbox.TYPE_DRAFTS) {
                            result.add(box);
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<Mailbox> mailboxes) {
                    // The fragment may have been detached while loading, and showFolders needs the
                    // activity.
                    if (getActivity() != null) {
                        showFolders(mailboxes);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void showFolders(List<Mailbox> mailboxes) {
            PreferenceScreen screen = getPreferenceScreen();
            final Context context = getActivity().getApplicationContext();
            for (final Mailbox box : mailboxes) {
                SwitchPreference item = new SwitchPreference(getActivity());
                // The state lives in the mailbox row, not in shared preferences.
                item.setPersistent(false);
                item.setTitle(box.displayName);
                // The inbox always shows on. Other folders show off only for an interval of 0, so
                // a stored 15 shows on.
                item.setChecked(box.type == Mailbox.TYPE_INBOX || box.syncInterval != 0);
                // The inbox switch cannot be changed.
                item.setEnabled(box.type != Mailbox.TYPE_INBOX);
                item.setOnPreferenceChangeListener((preference, newValue) -> {
                    boolean sync = (Boolean) newValue;
                    // Turning a folder on stores 1 whatever interval it had before. The in-memory
                    // box is updated too, so later flips start from the new value.
                    box.syncInterval = sync ? 1 : 0;
                    final ContentValues values = new ContentValues();
                    values.put("syncInterval", box.syncInterval);
                    // The provider update runs on a pool thread with values captured now, keeping
                    // the database off the main thread.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                        EmailContent.update(context, Mailbox.CONTENT_URI, box.id, values);
                        LogUtils.d(TAG, "folder " + box.id + " sync " + sync);
                    });
                    // Returning true lets the switch move at once, without waiting for the write.
                    return true;
                });
                screen.addPreference(item);
            }
        }
    }
}
