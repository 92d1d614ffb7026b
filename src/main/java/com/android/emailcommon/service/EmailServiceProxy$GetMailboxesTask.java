/*
 * Task that fetches a Bundle from the bound service's getMailboxes for an account and type. Unlike
 * most tasks, it catches RemoteException itself.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

import com.android.baseutils.LogUtils;

class EmailServiceProxy$GetMailboxesTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final int type;
    final EmailServiceProxy proxy;

    EmailServiceProxy$GetMailboxesTask(EmailServiceProxy emailServiceProxy, long accountId, int type) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.type = type;
    }

    /**
     * run declares no checked exception because the catch below logs and swallows RemoteException.
     * The assignment is then skipped, and EmailServiceProxy.getMailboxes returns null if result is
     * null.
     */
    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() {
        try {
            this.proxy.result = this.proxy.service.getMailboxes(this.accountId, this.type);
        } catch (RemoteException e) {
            LogUtils.e("EmailServiceProxy", "exGetOOF " + e.toString());
        }
    }
}
