package com.android.mail.providers;

import android.database.DataSetObserver;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.AccountController;

/**
 * Follows the current account of an {@link AccountController}: subclasses get every change in
 * {@link #onChanged(Account)}.
 */
public abstract class AccountObserver extends DataSetObserver {
    private AccountController controller;

    /** Starts following the controller and returns its current account. */
    public Account initialize(AccountController accountController) {
        if (accountController == null) {
            LogUtils.wtf("AccountObserver", "initialize->null controller");
            return null;
        }
        controller = accountController;
        controller.registerAccountObserver(this);
        return controller.getAccount();
    }

    @Override
    public final void onChanged() {
        if (controller != null) {
            onChanged(controller.getAccount());
        }
    }

    public abstract void onChanged(Account newAccount);

    public void unregister() {
        if (controller != null) {
            controller.unregisterAccountObserver(this);
        }
    }

    public void unregisterAndDestroy() {
        unregister();
        controller = null;
    }
}
