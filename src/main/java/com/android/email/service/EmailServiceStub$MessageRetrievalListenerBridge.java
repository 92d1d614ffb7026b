/*
 * Forwards attachment download progress from a folder fetch to a remote callback as status code 1
 * with the progress value, using the account and attachment ids fixed at construction.
 * Retrieved-message events are ignored, and a RemoteException from the callback is dropped so no
 * exception reaches the fetch.
 */
package com.android.email.service;

import android.os.RemoteException;

import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.service.IEmailServiceCallback;

public class EmailServiceStub$MessageRetrievalListenerBridge implements Folder.MessageRetrievalListener {
    final EmailServiceStub stub;
    private final long accountId;
    private final long attachmentId;
    private final IEmailServiceCallback callback;

    public EmailServiceStub$MessageRetrievalListenerBridge(EmailServiceStub stub2, long accountId2, long attachmentId2, IEmailServiceCallback callback2) {
        stub = stub2;
        this.accountId = accountId2;
        this.attachmentId = attachmentId2;
        this.callback = callback2;
    }

    @Override
    public void messageRetrieved(Message message) {
    }

    @Override
    public void loadAttachmentProgress(int progress) {
        try {
            this.callback.loadAttachmentStatus(this.accountId, this.attachmentId, 1, progress);
        } catch (RemoteException e) {
        }
    }
}
