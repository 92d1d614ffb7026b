/*
 * Caps the size of automatically downloaded attachments, but only when the read-only system
 * property enables it. setAttachmentLimit stores a limit clamped to the 1 MB to 50 MB range.
 * isExceedAutoDownloadSize compares each attachment against that limit, except for send-mail and
 * foreground requests.
 */
package com.android.email.service;

import com.android.mail.utils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtility;

public class HnCustAttachmentServiceUtilsImpl extends HnCustAttachmentServiceUtils {
    private static final String TAG = "HnCustAttachmentServiceUtilsImpl";
    private static final int PRIORITY_SEND_MAIL = 1;
    private static final int PRIORITY_FOREGROUND = 2;
    /**
     * Read once when the class loads, so changing the property later has no effect until the
     * process restarts.
     */
    public static final boolean IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD = ("true").equals(
            HnUtility.invokeSystemProperties("ro.config.limit_att_download", "false", "get"));
    /**
     * Starts at 50 MB (52,428,800 bytes) and stays there unless setAttachmentLimit receives an
     * in-range value while the feature is on.
     */
    private long  mAutoDownloadAttachmentLimit = 50*1024*1024;
    @Override
    public void setAttachmentLimit(long size) {
        if (!IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD) {
            return;
        }
        // Limit must lie between 1M and 50M, otherwise fall back to 50M
        if (size > 50 * 1024 * 1024 || size < 1 * 1024 * 1024) {
            mAutoDownloadAttachmentLimit = 50*1024*1024;
        } else {
            mAutoDownloadAttachmentLimit = size;
        }
    }

    @Override
    public boolean isExceedAutoDownloadSize(int priority,long attachmentSize) {
        if (!IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD) {
            return false;
        }
        // Priorities 1 and 2 are always let through. Example with the default limit: priority 3
        // and a 60 MB attachment returns true, while priority 2 with the same size returns false.
        boolean isAutoDownloadForPriority = (priority != PRIORITY_FOREGROUND) && (priority != PRIORITY_SEND_MAIL);
        if (isAutoDownloadForPriority && (mAutoDownloadAttachmentLimit < attachmentSize)) {
            LogUtils.info(TAG, "Skip attachment download as max size exceed");
            return true;
        } else {
            return false;
        }
    }

}
