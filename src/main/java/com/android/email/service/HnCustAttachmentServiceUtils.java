/*
 * Default attachment policy: it ignores the limit and never reports an attachment as too large.
 */
package com.android.email.service;

public class HnCustAttachmentServiceUtils {

    public void setAttachmentLimit(long maxSize) {
    }

    public boolean isExceedAutoDownloadSize(int priority, long maxFileSize) {
        return false;
    }

}
