/*
 * Turns off automatic notes sync for the current account, then deletes its notes folder once
 * through the folder service proxy.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.content.ContentResolver;

import com.hihonor.exchange.service.NotePadFolderServiceProxy;

class AccountSettingsFragment$DisableNoteSyncTask implements Runnable {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$DisableNoteSyncTask(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The system account is rebuilt from the email address and a fixed account type; both must
        // match for the sync setting to apply.
        ContentResolver.setSyncAutomatically(new Account(this.fragment.account.emailAddress, "com.android.email.exchange"), "com.hihonor.provider.notepad.exchange.note", false);
        NotePadFolderServiceProxy.deleteFolderOnce(this.fragment.context, this.fragment.account.emailAddress, "notes");
    }
}
