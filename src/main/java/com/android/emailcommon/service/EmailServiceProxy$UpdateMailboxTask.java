/*
 * Task that sends account id, mailbox id and a Bundle to the bound service's updateMailbox and
 * boxes the returned int into the proxy's result.
 */
package com.android.emailcommon.service;

import android.os.Bundle;
import android.os.RemoteException;

class EmailServiceProxy$UpdateMailboxTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final Bundle bundle;
    final long mailboxId;
    final EmailServiceProxy proxy;

    EmailServiceProxy$UpdateMailboxTask(EmailServiceProxy emailServiceProxy, long accountId, long mailboxId, Bundle bundle) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.mailboxId = mailboxId;
        this.bundle = bundle;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // EmailServiceProxy.updateMailbox waits for this and returns 0 on a null result, so a
        // remote 0 and no answer look the same.
        this.proxy.result = Integer.valueOf(this.proxy.service.updateMailbox(this.accountId, this.mailboxId, this.bundle));
    }
}
