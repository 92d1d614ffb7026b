/*
 * Passes each change of the controller's current account to setSelectedAccount, which restarts the
 * folder loader when the account URI differs.
 */
package com.android.mail.ui;

import com.android.mail.providers.Account;
import com.android.mail.providers.AccountObserver;

class FolderListFragment$SelectedAccountObserver extends AccountObserver {
    final FolderListFragment fragment;

    FolderListFragment$SelectedAccountObserver(FolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Account newAccount) {
        this.fragment.setSelectedAccount(newAccount);
    }
}
