/*
 * Cancels an attachment download on its own thread: under the shared lock it records the id as
 * cancelled and closes the folder registered for it, if that folder is open.
 */
package com.android.email.service;

import com.android.emailcommon.mail.Folder;

class EmailServiceStub$CancelLoadAttachmentThread extends Thread {
    final long attachmentId;

    EmailServiceStub$CancelLoadAttachmentThread(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    @Override
    public void run() {
        synchronized (EmailServiceStub.lock) {
            EmailServiceStub.cancelledAttachmentIds.add(attachmentId);
            if (EmailServiceStub.attachmentFolders.containsKey(attachmentId)) {
                final Folder folder = (Folder) EmailServiceStub.attachmentFolders.get(attachmentId);
                if (folder.isOpen()) {
                    folder.close(false);
                }
            }
        }
    }
}
