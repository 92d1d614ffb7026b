/*
 * Task that asks the bound service to count messages for an account and recipient, and boxes the
 * int into the proxy's result.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$CountMessagesTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final String recipient;
    final EmailServiceProxy proxy;

    EmailServiceProxy$CountMessagesTask(EmailServiceProxy emailServiceProxy, long accountId, String recipient) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.recipient = recipient;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // Boxing lets EmailServiceProxy.countMessages tell a missing answer (null) from a number;
        // it then maps null or any negative count to 35.
        this.proxy.result = Integer.valueOf(this.proxy.service.countMessages(this.accountId, this.recipient));
    }
}
