/*
 * Task that forwards a mailbox id, an int type and a name to the bound service's
 * updateMailboxName. It writes no result, and the proxy method does not wait.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$UpdateMailboxNameTask implements ServiceProxy$ProxyTask {
    final long mailboxId;
    final String name;
    final int type;
    final EmailServiceProxy proxy;

    /**
     * The constructor takes type before name, the order the remote call uses.
     */
    EmailServiceProxy$UpdateMailboxNameTask(EmailServiceProxy emailServiceProxy, long mailboxId, int type, String name) {
        this.proxy = emailServiceProxy;
        this.mailboxId = mailboxId;
        this.type = type;
        this.name = name;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.updateMailboxName(this.mailboxId, this.type, this.name);
    }
}
