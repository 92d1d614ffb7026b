/*
 * Task that forwards an account id and an int frequency to the bound service's setSyncFrequency.
 * It writes no result, and the proxy method returns without waiting.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$SetSyncFrequencyTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final int frequency;
    final EmailServiceProxy proxy;

    EmailServiceProxy$SetSyncFrequencyTask(EmailServiceProxy emailServiceProxy, long accountId, int frequency) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.frequency = frequency;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.setSyncFrequency(this.accountId, this.frequency);
    }
}
