/*
 * Task object that carries an address, user name and password to the bound service's autoDiscover
 * call and stores the returned Bundle on the proxy for EmailServiceProxy.autoDiscover to read.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$AutoDiscoverTask implements ServiceProxy$ProxyTask {
    final String emailAddress;
    final String password;
    final EmailServiceProxy proxy;
    final String userName;

    EmailServiceProxy$AutoDiscoverTask(EmailServiceProxy emailServiceProxy, String emailAddress, String userName, String password) {
        this.proxy = emailServiceProxy;
        this.emailAddress = emailAddress;
        this.userName = userName;
        this.password = password;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // The Bundle is stored as a plain Object. A RemoteException propagates out of run and
        // skips this assignment.
        this.proxy.result = this.proxy.service.autoDiscover(this.emailAddress, this.userName, this.password);
    }
}
