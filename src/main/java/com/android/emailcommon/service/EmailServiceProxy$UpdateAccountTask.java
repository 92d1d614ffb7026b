/*
 * Task that forwards an account id, an android.accounts.Account and a Bundle to the bound
 * service's updateAccount, and stores nothing on the proxy.
 */
package com.android.emailcommon.service;

import android.accounts.Account;
import android.os.Bundle;
import android.os.RemoteException;

class EmailServiceProxy$UpdateAccountTask implements ServiceProxy$ProxyTask {
    final Account account;
    final long accountId;
    final Bundle bundle;
    final EmailServiceProxy proxy;

    /**
     * Built only after EmailServiceProxy.updateAccount has passed its storage, syncable and
     * auto-sync-or-type-4 checks. The proxy does not wait for run.
     */
    EmailServiceProxy$UpdateAccountTask(EmailServiceProxy emailServiceProxy, long accountId, Account account, Bundle bundle) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.account = account;
        this.bundle = bundle;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.updateAccount(this.accountId, this.account, this.bundle);
    }
}
