/*
 * Task that forwards one attachment id to the bound service's loadAttachment2 and sets no result.
 * EmailServiceProxy.loadAttachment2 returns without waiting.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

class EmailServiceProxy$LoadAttachmentTask implements ServiceProxy$ProxyTask {
    final long attachmentId;
    final EmailServiceProxy proxy;

    EmailServiceProxy$LoadAttachmentTask(EmailServiceProxy emailServiceProxy, long attachmentId) {
        this.proxy = emailServiceProxy;
        this.attachmentId = attachmentId;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() throws RemoteException {
        // A RemoteException propagates out of run.
        this.proxy.service.loadAttachment2(this.attachmentId);
    }
}
