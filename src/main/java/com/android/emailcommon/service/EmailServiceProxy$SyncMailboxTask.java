/*
 * Task that sends a mailbox id and a Bundle to the bound service's syncMailbox and boxes the int
 * reply into the proxy's result.
 */
package com.android.emailcommon.service;

import android.os.Bundle;
import android.os.RemoteException;

class EmailServiceProxy$SyncMailboxTask implements ServiceProxy$ProxyTask {
    final Bundle bundle;
    final long mailboxId;
    final EmailServiceProxy proxy;

    EmailServiceProxy$SyncMailboxTask(EmailServiceProxy emailServiceProxy, long mailboxId, Bundle bundle) {
        this.proxy = emailServiceProxy;
        this.mailboxId = mailboxId;
        this.bundle = bundle;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // EmailServiceProxy.syncMailbox returns 35 when it finds result null after waiting.
        this.proxy.result = Integer.valueOf(this.proxy.service.syncMailbox(this.mailboxId, this.bundle));
    }
}
