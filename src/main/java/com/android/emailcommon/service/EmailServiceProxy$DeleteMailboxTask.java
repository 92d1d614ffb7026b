/*
 * Task that forwards a mailbox id to the bound service's deleteMailbox. It sets no result, and
 * EmailServiceProxy.deleteMailbox does not wait on it.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$DeleteMailboxTask implements ServiceProxy$ProxyTask {
    final long mailboxId;
    final EmailServiceProxy proxy;

    EmailServiceProxy$DeleteMailboxTask(EmailServiceProxy emailServiceProxy, long mailboxId) {
        this.proxy = emailServiceProxy;
        this.mailboxId = mailboxId;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException from the remote side propagates out of run.
        this.proxy.service.deleteMailbox(this.mailboxId);
    }
}
