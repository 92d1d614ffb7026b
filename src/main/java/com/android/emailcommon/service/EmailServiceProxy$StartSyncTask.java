/*
 * Task that asks the bound service to start a sync with a callback, account id, attachment id and
 * force flag. On failure it reports through that callback instead of throwing.
 */
package com.android.emailcommon.service;

import android.os.RemoteException;

import com.android.baseutils.LogUtils;

class EmailServiceProxy$StartSyncTask implements ServiceProxy$ProxyTask {
    final long accountId;
    final long attachmentId;
    /**
     * May be null; run then drops a remote failure without notifying anyone.
     */
    final IEmailServiceCallback callback;
    final boolean force;
    final EmailServiceProxy proxy;

    EmailServiceProxy$StartSyncTask(EmailServiceProxy emailServiceProxy, IEmailServiceCallback callback, long accountId, long attachmentId, boolean force) {
        this.proxy = emailServiceProxy;
        this.callback = callback;
        this.accountId = accountId;
        this.attachmentId = attachmentId;
        this.force = force;
    }

    @Override // com.android.emailcommon.service.ServiceProxy.ProxyTask
    public void run() {
        try {
            this.proxy.service.startSync(this.callback, this.accountId, this.attachmentId, this.force);
        } catch (RemoteException e) {
            // On RemoteException a non-null callback receives loadAttachmentStatus(-1,
            // attachmentId, 21, 0). If that callback call itself throws RemoteException, the error
            // is only logged, so run never throws.
            try {
                if (this.callback != null) {
                    this.callback.loadAttachmentStatus(-1L, this.attachmentId, 21, 0);
                }
            } catch (RemoteException callbackException) {
                LogUtils.e("EmailServiceProxy", "loadAttachment " + callbackException.toString());
            }
        }
    }
}
