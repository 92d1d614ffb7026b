package com.android.emailcommon.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder callback through which the email service reports the progress of an attachment
 * download to the caller that asked for it.
 */
public interface IEmailServiceCallback extends IInterface {
    String DESCRIPTOR = "com.android.emailcommon.service.IEmailServiceCallback";

    /**
     * @param statusCode one of the EmailServiceStatus codes, e.g. IN_PROGRESS while loading
     * @param progress percent loaded, 0 to 100
     */
    void loadAttachmentStatus(long messageId, long attachmentId, int statusCode, int progress)
            throws RemoteException;
}
