/*
 * Task that passes a name to the bound service's removeAccountByName. It writes no result, and
 * EmailServiceProxy.removeAccountByName neither checks permission nor waits.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$RemoveAccountByNameTask implements ServiceProxy$ProxyTask {
    final EmailServiceProxy proxy;
    final String name;

    EmailServiceProxy$RemoveAccountByNameTask(EmailServiceProxy emailServiceProxy, String name) {
        this.proxy = emailServiceProxy;
        this.name = name;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.removeAccountByName(this.name);
    }
}
