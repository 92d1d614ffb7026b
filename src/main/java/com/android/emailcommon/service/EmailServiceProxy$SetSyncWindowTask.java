/*
 * Task that forwards an account id, an enable flag and an int window to the bound service's
 * setSyncWindow, with no result. It backs the deprecated EmailServiceProxy.setSyncWindow, which
 * does not wait.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$SetSyncWindowTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final boolean enable;
    final EmailServiceProxy proxy;
    final int window;

    EmailServiceProxy$SetSyncWindowTask(EmailServiceProxy emailServiceProxy, long accountId, boolean enable, int window) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.enable = enable;
        this.window = window;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.setSyncWindow(this.accountId, this.enable, this.window);
    }
}
