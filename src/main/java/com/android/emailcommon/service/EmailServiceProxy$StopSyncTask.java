/*
 * Task that forwards an account id to the bound service's stopSync. It stores no result, and
 * EmailServiceProxy.stopSync does not wait.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$StopSyncTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final EmailServiceProxy proxy;

    EmailServiceProxy$StopSyncTask(EmailServiceProxy emailServiceProxy, long accountId) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.stopSync(this.accountId);
    }
}
