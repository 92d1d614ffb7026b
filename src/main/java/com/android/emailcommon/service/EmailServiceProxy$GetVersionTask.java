/*
 * Task that takes no arguments besides the proxy and stores the bound service's getVersion int,
 * boxed, as the proxy's result.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$GetVersionTask implements ServiceProxy$ProxyTask {
    final EmailServiceProxy proxy;

    EmailServiceProxy$GetVersionTask(EmailServiceProxy emailServiceProxy) {
        this.proxy = emailServiceProxy;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // EmailServiceProxy.getVersion reports 0 when result is null after waiting.
        this.proxy.result = Integer.valueOf(this.proxy.service.getVersion());
    }
}
