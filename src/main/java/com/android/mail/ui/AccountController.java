package com.android.mail.ui;

import android.database.DataSetObserver;

import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;

/**
 * Owns the current account and the list of all accounts, and the drawer that switches them.
 * Observers registered here are told when the account, the account list or the drawer changes.
 */
public interface AccountController {
    Account getAccount();

    Account[] getAllAccounts();

    void registerAccountObserver(DataSetObserver observer);

    void unregisterAccountObserver(DataSetObserver observer);

    void registerAllAccountObserver(DataSetObserver observer);

    void unregisterAllAccountObserver(DataSetObserver observer);

    void registerDrawerClosedObserver(DataSetObserver observer);

    void unregisterDrawerClosedObserver(DataSetObserver observer);

    /**
     * Closes the drawer; when hasNewFolderOrAccount, switches to nextAccount and nextFolder once
     * it has closed.
     */
    void closeDrawer(boolean hasNewFolderOrAccount, Account nextAccount, Folder nextFolder);

    /** The choice mode of the folder list (a ListView CHOICE_MODE_* value). */
    int getFolderListChoiceMode();
}
