/*
 * Turns off automatic task sync for the current account, then deletes its task folder once through
 * the folder service proxy.
 */
package com.android.email.activity.setup;

import android.accounts.Account;
import android.content.ContentResolver;

import com.hihonor.exchange.service.NotePadFolderServiceProxy;

class AccountSettingsFragment$DisableTaskSyncTask implements Runnable {
    final AccountSettingsFragment fragment;

    AccountSettingsFragment$DisableTaskSyncTask(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // This is the same task authority that UpdateSyncCheckboxTask reads for the tasks
        // checkbox.
        ContentResolver.setSyncAutomatically(new Account(this.fragment.account.emailAddress, "com.android.email.exchange"), "com.hihonor.provider.calendar.exchange.task", false);
        NotePadFolderServiceProxy.deleteFolderOnce(this.fragment.context, this.fragment.account.emailAddress, "task");
    }
}
