/*
 * Looks up the UI account's default inbox folder and, when it is found, builds the fragment's
 * folder preferences for that inbox and records the inbox's persistent id as the account default.
 * Nothing happens when the UI account is null or the query yields no row.
 */
package com.android.email.activity.setup;

import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;

class AccountSettingsFragment$LoadFolderPreferencesTask implements Runnable {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$LoadFolderPreferencesTask(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.uiAccount != null) {
            // The inbox URI comes from the UI account's settings; a null cursor skips all the
            // remaining work.
            Cursor fc = this.fragment.context.getContentResolver().query(this.fragment.uiAccount.settings.defaultInbox, UIProvider.FOLDERS_PROJECTION, null, null, null);
            if (fc != null) {
                Folder inboxFolder = null;
                try {
                    if (fc.moveToFirst()) {
                        inboxFolder = new Folder(fc);
                    } else {
                        LogUtils.w("AccountSettingsFragment", "loadSettingsOffMainThread->folderCursor is null");
                    }
                } finally {
                    // The cursor is closed before the preferences are built, since the folder has
                    // already been read out of it.
                    fc.close();
                }
                if (inboxFolder != null) {
                    AccountPreferences accountPreferences = new AccountPreferences(this.fragment.context, this.fragment.uiAccount.getEmailAddress());
                    // Both preference objects are keyed by the UI account's email address, and the
                    // folder preferences also by the inbox's persistent id.
                    this.fragment.folderPreferences = new FolderPreferences(this.fragment.context, this.fragment.uiAccount.getEmailAddress(), inboxFolder.persistentId, true);
                    accountPreferences.setDefaultPersistentId(inboxFolder.persistentId);
                }
            }
        }
    }
}
