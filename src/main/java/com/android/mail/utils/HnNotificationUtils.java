package com.android.mail.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.android.emailcommon.mail.MessagingException;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Notification settings, retry checks and error-code helpers for mail sending.
 */
public class HnNotificationUtils {

    private HnNotificationUtils() {
    }

    public static String getDraftMailboxId(Context context, long accountId) {
        if (context == null) {
            return "-1";
        }
        // Asks the provider with the account id as a string argument. A missing context, a null
        // result or a missing key all give "-1".
        Bundle bundle = context.getContentResolver().call(NotificationUtils.mailboxUri,
                "query_draft_mailboxid", Long.toString(accountId), null);
        if (bundle == null) {
            return "-1";
        }

        return bundle.getString("draftMailboxId", "-1");
    }

    /**
     * Default id.
     */
    public static int getDefaultId() {
        return 1;
    }

    /**
     * Retry
     *
     * @param miexception exception to check
     * @return true if the exception type is 218 or 219
     */
    public static boolean isRetryableError(MessagingException miexception) {
        // A null exception is not retryable; only types 218 and 219 are.
        return miexception != null && (miexception.getExceptionType() == 218
                || miexception.getExceptionType() == 219);
    }

    /**
     * Get Adjusted Error Code
     *
     * @param ex exception value.
     * @return int exception.
     */
    public static int getAdjustedErrorCode(int ex) {
        // When retry or toast is enabled the code is shifted by 888, e.g. 5 becomes 893.
        return isSendFailNotifyEnabled() ? ex + 888 : ex;
    }

    /**
     * Resend
     * @return {@code true} if set to true, {@code false} otherwise
     */
    public static boolean isSendRetryEnabled() {
        String sendRetry = HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry");
        // A null setting or any text other than exactly "true", such as "TRUE", counts as
        // disabled.
        return "true".equals(sendRetry);
    }

    /**
     * Resend prompt
     * @return {@code true} if set to true, {@code false} otherwise
     */
    public static boolean isSendFailToastEnabled() {
        String sendRetry = HnUtility
                .getSettingString(HnUtils.getAppContext(), "showSendMailfailToast");
        return "true".equals(sendRetry);
    }

    /**
     * Is send retry or toast enabled
     * @return {@code true} if set to true, {@code false} otherwise
     */
    public static boolean isSendFailNotifyEnabled() {
        // Enabled if either setting is on.
        return isSendRetryEnabled() || isSendFailToastEnabled();
    }

    /**
     * @param builder notification builder
     * @return the same builder
     */
    public static NotificationCompat.Builder enableAutoCancel(NotificationCompat.Builder builder) {
        return builder.setAutoCancel(true);
    }
}
