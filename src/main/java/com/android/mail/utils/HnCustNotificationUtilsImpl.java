/*
 * Device-customized notification behavior overriding HnCustNotificationUtils, driven by system
 * properties read once at class load and by settings read on each call. It flags send failures of
 * two exception types and moves their notification IDs to a separate range, looks up a mailbox id
 * by type, delegates vibration patterns to HnCustNotificationUtility, and, when the outgoing-mail
 * property is "true", applies configured ringtones to the inbox and to outgoing-mail
 * notifications.
 */
package com.android.mail.utils;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat.Builder;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.ui.HnCustMailActionBarViewImpl;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.RingtoneUtil;

public class HnCustNotificationUtilsImpl extends HnCustNotificationUtils {
    private static final int CUST_SEND_FAIL_ID = 888;

    /**
     * Ringtone display names read once at class load; empty when the property is unset.
     */
    public static final String DEFAULT_EMAIL_RINGTONE_SEND = (String) HnUtility.invokeSystemProperties(
            "ro.config.email_senttone", "", "get");
    public static final String DEFAULT_EMAIL_RINGTONE_RECEIVE = (String) HnUtility.invokeSystemProperties(
            "ro.config.email_receivetone", "", "get");

    /**
     * Gates both ringtone methods below.
     */
    private static final boolean IS_NOTIFY_FOR_OUTGOING_MAIL = "true".equals(HnUtility
            .invokeSystemProperties("ro.config.outgoing_mail_notify", "false", "get"));

    public HnCustNotificationUtilsImpl() {

    }

    public static boolean isSupportSendToneandReceiveTone() {
        return IS_NOTIFY_FOR_OUTGOING_MAIL;
    }

    public boolean isEnableSendRetryFail() {
        // Read on every call, so a settings change takes effect without a restart; only the exact
        // string "true" enables it.
        return "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry"));
    }

    public boolean isEnableSendTooLarge() {
        return "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast"));
    }

    @Override
    public boolean getIsTooLargeOrSendRetryException(MessagingException e) {
        if (e == null) {
            return false;
        }
        // Only exception types 218 and 219 count here; a null exception returns false.
        return e.getExceptionType() == 218 || e.getExceptionType() == 219;

    }

    @Override
    public int getNotifySendTooLargeOrSendRetryFailId(int origin) {
        // Example: with either setting on, origin 5 becomes 893, giving these failures a separate
        // notification ID; otherwise origin is returned as is.
        return isEnableSendTooLargeOrSendRetryFail() ? origin + CUST_SEND_FAIL_ID : origin;

    }

    @Override
    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return isEnableSendTooLarge() || isEnableSendRetryFail();
    }

    @Override
    public String getDraftMailboxId(Context context, long accountId) {
        // Looks up the account's mailbox of type 3 and returns its id as a decimal string,
        // including any not-found value findMailboxOfType may return.
        long draftMailboxId = Mailbox.findMailboxOfType(context, accountId, 3);
        return Long.toString(draftMailboxId);
    }

    @Override
    public boolean isRestrictDraftMoveEnabled() {
        return HnCustMailActionBarViewImpl.IS_RESTRICT_DRAFT_MOVE;
    }

    @Override
    public int getDraftMessageCount() {
        return 1;
    }

    @Override
    public boolean setNotificationVibrate(Context context, Builder builder) {
        return HnCustNotificationUtility.setNotificationVibrate(context, builder);
    }

    @Override
    public void setInboxVibrateSetting(Context context, FolderPreferences inboxFolderPreferences) {
        final String vibrateOnEmail = HnUtility.getSettingString(context, "vibrate_on_email");
        // Only turns vibration on, and only when the folder has no vibrate setting of its own, so
        // an explicit choice is kept; inboxFolderPreferences must be non-null once the setting is
        // "true".
        if ("true".equals(vibrateOnEmail) && !inboxFolderPreferences.hasNotificationVibrateSetting()) {
            inboxFolderPreferences.setNotificationVibrate(true);
        }
    }

    @Override
    public void setDefaultToneForReceiveMail(Context context,
            FolderPreferences inboxFolderPreferences) {
        if (!isSupportSendToneandReceiveTone() || context == null || inboxFolderPreferences == null) {
            return;
        }
        // An empty lookup result leaves the folder's ringtone untouched.
        String ringtoneUri = RingtoneUtil.getRingtoneUriByDisplayNameEx2(context, DEFAULT_EMAIL_RINGTONE_RECEIVE);
        if (TextUtils.isEmpty(ringtoneUri)) {
            return;
        }
        inboxFolderPreferences.setNotificationRingtone(context, ringtoneUri, false);
    }

    @Override
    public void setToneForOutgoingMessages(Context context, Builder builder, long accountId) {
        if (!isSupportSendToneandReceiveTone() || context == null || builder == null) {
            return;
        }
        // Per-account flags are keyed by the account's email address plus a suffix; the two
        // switches default to on and vibration to off when unset.
        SharedPreferences databasePreferences = context.getSharedPreferences("OutboxPref", Context.MODE_PRIVATE);
        Account account = Account.restoreAccount(context, accountId);
        // A null account leaves the builder unchanged.
        if (databasePreferences != null && account != null) {
            if (databasePreferences.getBoolean(account.getEmailAddress() + "-notifications-enabled", true)
                    && databasePreferences.getBoolean(account.getEmailAddress() + "-sent-ring-tone-switch", true)) {
                String ringtoneUri = RingtoneUtil.getRingtoneUriByDisplayNameEx2(context, DEFAULT_EMAIL_RINGTONE_SEND);
                // An empty lookup sets a null sound, clearing any sound set earlier on this
                // builder.
                builder.setSound(TextUtils.isEmpty(ringtoneUri) ? null : Uri.parse(ringtoneUri));
                if (databasePreferences.getBoolean(account.getEmailAddress() + "-notification-vibrate", false)) {
                    // setDefaults replaces the builder's default flags with vibration only.
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
            }
        }
    }
}
