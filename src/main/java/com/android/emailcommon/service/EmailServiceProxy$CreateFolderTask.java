/*
 * Task that sends account id, parent id, name and type to the bound service's createFolder and
 * stores the boxed int it returns on the proxy.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$CreateFolderTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final String name;
    final long parentId;
    final String type;
    final EmailServiceProxy proxy;

    /**
     * Argument order here is accountId, parentId, name, type, the same order the remote call below
     * uses.
     */
    EmailServiceProxy$CreateFolderTask(EmailServiceProxy emailServiceProxy, long accountId, long parentId, String name, String type) {
        this.proxy = emailServiceProxy;
        this.accountId = accountId;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // If the remote call throws, this assignment is skipped; EmailServiceProxy.createFolder
        // returns -10000 when it finds result null.
        this.proxy.result = Integer.valueOf(this.proxy.service.createFolder(this.accountId, this.parentId, this.name, this.type));
    }
}
