/*
 * Task that passes one name string to the bound service's clearCache. Although it writes no
 * result, EmailServiceProxy.clearCache still waits after scheduling it.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$ClearCacheTask implements ServiceProxy$ProxyTask {
    final String name;
    final EmailServiceProxy proxy;

    EmailServiceProxy$ClearCacheTask(EmailServiceProxy emailServiceProxy, String name) {
        this.proxy = emailServiceProxy;
        this.name = name;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.clearCache(this.name);
    }
}
