package com.android.mail.ui;

import android.database.DataSetObserver;

import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.FolderWatcher;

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

    /** Shows the default inbox of account, switching to account first if it is not current. */
    void switchToDefaultInboxOrChangeAccount(Account account);

    /** The watcher of the accounts' inboxes that the folder list shows unread counts from. */
    void setFolderWatcher(FolderWatcher watcher);
}
