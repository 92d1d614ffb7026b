/*
 * Runnable that deletes one account's data in a fixed order: notepad folders first, then the
 * account data through the fragment, then the task sync sign for the stored id.
 */
package com.android.email.activity.setup;

import android.content.Context;

import com.android.emailcommon.provider.Account;

class AccountSettingsFragment$DeleteAccountTask implements Runnable {
    final Context context;
    final Account emailAccount;
    final long id;
    final com.android.mail.providers.Account uiAccount;
    final AccountSettingsFragment fragment;

    /**
     * account3 is kept as the UI-side account, and j is the id later handed to deleteTaskSyncSign.
     */
    AccountSettingsFragment$DeleteAccountTask(AccountSettingsFragment fragment, Context context, Account account, com.android.mail.providers.Account account3, long j) {
        this.fragment = fragment;
        this.context = context;
        this.emailAccount = account;
        this.uiAccount = account3;
        this.id = j;
    }

    @Override
    public void run() {
        this.fragment.deleteNotepadFolders();
        this.fragment.deleteAccountData(this.context, this.emailAccount, this.uiAccount);
        HnAccountSettingsFragmentEx.deleteTaskSyncSign(this.id, this.context);
    }
}
