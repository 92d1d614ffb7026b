/*
 * Task that forwards an account id to the bound service's loadMore. Nothing is stored on the
 * proxy, and the proxy method does not wait.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$LoadMoreTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final EmailServiceProxy proxy;

    EmailServiceProxy$LoadMoreTask(EmailServiceProxy emailServiceProxy, long accountId) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.loadMore(this.accountId);
    }
}
