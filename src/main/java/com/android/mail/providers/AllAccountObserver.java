/*
 * Keeps a subclass informed of the whole account list of an AccountController. initialize
 * registers the observer and returns the list. Each later notification through the no-argument
 * onChanged fetches the list again and hands it to onChanged(Account[]), and unregisterAndDestroy
 * ends the link. Before initialize succeeds, or after destruction, the controller is null, so
 * notifications are dropped and getAllAccounts returns an empty array.
 */
package com.android.mail.providers;

import android.database.DataSetObserver;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.AccountController;

/**
 * Follows the list of all accounts of an {@link AccountController}: subclasses get every change
 * in {@link #onChanged(Account[])}.
 */
public abstract class AllAccountObserver extends DataSetObserver {
    private AccountController controller;

    /** Starts following the controller and returns its accounts. */
    public Account[] initialize(AccountController accountController) {
        if (accountController == null) {
            LogUtils.wtf("AllAccountObserver", "initialize->null controller");
            return new Account[0];
        }
        controller = accountController;
        controller.registerAllAccountObserver(this);
        return controller.getAllAccounts();
    }

    @Override
    public final void onChanged() {
        if (controller != null) {
            onChanged(controller.getAllAccounts());
        }
    }

    public abstract void onChanged(Account[] allAccounts);

    public final Account[] getAllAccounts() {
        return controller == null ? new Account[0] : controller.getAllAccounts();
    }

    public void unregisterAndDestroy() {
        if (controller != null) {
            controller.unregisterAllAccountObserver(this);
        }
        controller = null;
    }
}
