/*
 * Task that forwards an account id to the bound service's cancelSync. It sets no result, and
 * EmailServiceProxy.cancelSync does not wait for it.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$CancelSyncTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final EmailServiceProxy proxy;

    EmailServiceProxy$CancelSyncTask(EmailServiceProxy emailServiceProxy, long accountId) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // Any RemoteException propagates out of run to whatever invokes the task.
        this.proxy.service.cancelSync(this.accountId);
    }
}
