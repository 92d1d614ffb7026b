package com.android.emailcommon.service;

import android.os.RemoteException;

/**
 * Stores the service version in proxy.result as an Integer for getVersion to read.
 */
class EmailServiceProxy$1 implements ServiceProxy$ProxyTask {
    final EmailServiceProxy proxy;

    EmailServiceProxy$1(EmailServiceProxy emailServiceProxy) {
        this.proxy = emailServiceProxy;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        this.proxy.result = Integer.valueOf(this.proxy.service.getVersion());
    }
}
