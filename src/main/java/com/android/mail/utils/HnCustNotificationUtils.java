/*
 * Default customization hooks for mail notifications and drafts: each method returns its input,
 * false, zero or an empty string, or does nothing. HnCustNotificationUtilsImpl overrides them with
 * device-specific behavior, so callers can hold either type.
 */
package com.android.mail.utils;

import android.content.Context;

import androidx.core.app.NotificationCompat.Builder;

import com.android.emailcommon.mail.MessagingException;
import com.android.mail.preferences.FolderPreferences;

public class HnCustNotificationUtils {
    public int getNotifySendTooLargeOrSendRetryFailId(int origin) {
        return origin;
    }

    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return false;
    }

    public boolean getIsTooLargeOrSendRetryException(MessagingException e) {
        return false;
    }

    public String getDraftMailboxId(Context context, long id) {
        return "";
    }

    public boolean isRestrictDraftMoveEnabled() {
        return false;
    }

    public int getDraftMessageCount() {
        return 0;
    }

    public boolean setNotificationVibrate(Context context, Builder builder) {
        return false;
    }

    public void setInboxVibrateSetting(Context context, FolderPreferences folderPreferences) {}

    public void setDefaultToneForReceiveMail(Context context, FolderPreferences folderPreferences) {}

    public void setToneForOutgoingMessages(Context context, Builder builder, long messageAccountId) {}

    /**
     * Returns the same builder unchanged so calls can still chain.
     */
    public Builder setNotificationAutoCancel(Builder builder) { return builder; }
}
