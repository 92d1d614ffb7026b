/*
 * Task that hands account id, search parameters and mailbox id to the bound service's
 * searchMessages and boxes the returned int into the proxy's result.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$SearchMessagesTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final long mailboxId;
    final SearchParams params;
    final EmailServiceProxy proxy;

    EmailServiceProxy$SearchMessagesTask(EmailServiceProxy emailServiceProxy, long accountId, SearchParams searchParams, long mailboxId) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.params = searchParams;
        this.mailboxId = mailboxId;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // Same shape as the find-messages task, but it calls searchMessages. After waiting,
        // EmailServiceProxy.searchMessages turns a null result into 0.
        this.proxy.result = Integer.valueOf(this.proxy.service.searchMessages(this.accountId, this.params, this.mailboxId));
    }
}
