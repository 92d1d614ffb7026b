/*
 * Task that calls the bound service's getAttachment with an account id, a name and an int type,
 * and stores whatever object comes back on the proxy.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$GetAttachmentTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final String name;
    final int type;
    final EmailServiceProxy proxy;

    EmailServiceProxy$GetAttachmentTask(EmailServiceProxy emailServiceProxy, long accountId, String name, int type) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.name = name;
        this.type = type;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // No cast happens here; EmailServiceProxy.getAttachment returns null for a null result and
        // an empty Bundle for a non-Bundle value.
        this.proxy.result = this.proxy.service.getAttachment(this.accountId, this.name, this.type);
    }
}
