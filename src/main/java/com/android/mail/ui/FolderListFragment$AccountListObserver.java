/*
 * Forwards every change in the full account list to the fragment's current folder adapter. The
 * flat adapter refreshes its account and folder rows, and the hierarchical adapter ignores the
 * call.
 */
package com.android.mail.ui;

import com.android.mail.providers.Account;
import com.android.mail.providers.AllAccountObserver;

class FolderListFragment$AccountListObserver extends AllAccountObserver {
    final FolderListFragment fragment;

    FolderListFragment$AccountListObserver(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Account[] allAccounts) {
        this.fragment.folderAdapter.onAccountsChanged();
    }
}
