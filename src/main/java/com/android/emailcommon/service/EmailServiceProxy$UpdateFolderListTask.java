/*
 * Task that passes an account id and a Bundle to the bound service's updateFolderList and boxes
 * the int result onto the proxy.
 */
package com.android.emailcommon.service;

import android.os.Bundle;
import android.os.RemoteException;

class EmailServiceProxy$UpdateFolderListTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final Bundle bundle;
    final EmailServiceProxy proxy;

    EmailServiceProxy$UpdateFolderListTask(EmailServiceProxy emailServiceProxy, long accountId, Bundle bundle) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.bundle = bundle;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // EmailServiceProxy.updateFolderList waits for this value and returns 0 if result is null.
        this.proxy.result = Integer.valueOf(this.proxy.service.updateFolderList(this.accountId, this.bundle));
    }
}
