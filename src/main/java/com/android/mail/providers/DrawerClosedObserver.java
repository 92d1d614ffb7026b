/*
 * Relays a drawer-closed signal from an AccountController to onDrawerClosed: initialize registers
 * this observer, onChanged forwards only while a controller is held, and unregisterAndDestroy
 * unregisters and drops it.
 */
package com.android.mail.providers;

import android.database.DataSetObserver;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.AccountController;

/**
 * Told by an {@link AccountController} each time its drawer has closed.
 */
public abstract class DrawerClosedObserver extends DataSetObserver {
    private AccountController controller;

    public void initialize(AccountController accountController) {
        if (accountController == null) {
            LogUtils.wtf("DrawerClosedObserver", "initialize->null controller");
            return;
        }
        controller = accountController;
        controller.registerDrawerClosedObserver(this);
    }

    @Override
    public final void onChanged() {
        // After unregisterAndDestroy, or when initialize was given null, a late notification is
        // ignored.
        if (controller != null) {
            onDrawerClosed();
        }
    }

    public abstract void onDrawerClosed();

    public void unregisterAndDestroy() {
        if (controller != null) {
            controller.unregisterDrawerClosedObserver(this);
        }
        controller = null;
    }
}
