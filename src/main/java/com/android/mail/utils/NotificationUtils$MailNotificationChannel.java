/*
 * Creates and maintains the mail notification channels: one per account, a shared VIP channel, an
 * MDM channel and a send-status channel. Account channel ids are derived from the lowercased
 * address, and both creation and deletion depend on getChannelId computing the same id. Account
 * channels are created only when missing. Their enabled flag, ringtone and vibration are read
 * through NotificationUtils.getNotificationSettings. The VIP and send-status channels are also
 * re-created when their displayed name no longer matches the current string resource.
 * createChannel builds every channel with lights on, and the channel is silent when no ringtone
 * URI is given.
 */
package com.android.mail.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.BaseBundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.VipPreferences;
import com.android.mail.providers.Account;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.RingtoneUtil;

import java.util.Locale;

public class NotificationUtils$MailNotificationChannel {
    protected static final String VIP_ID = "email_vip_channel_id";
    protected static final String MDM_ID = "email_mdm_channel_id";
    protected static final String SEND_MAIL_STATUS_ID = "email_send_mail_status_channel_id";
    /**
     * Returns the VIP id whenever mode is true, whatever the address, so all VIP notifications
     * share one channel. Otherwise the id ends with the hash of the address lowercased in
     * Locale.US, XOR 1. Lowercasing maps case variants of one address to the same channel, and
     * Locale.US keeps the id the same whatever the device language.
     */
    public static String getChannelId(String address, boolean mode) {
        String channelId;
        if (mode == true) {
            channelId = VIP_ID;
        } else {
            if (address != null) {
                channelId = "email_normal_channel_id_" + (address.toLowerCase(
                        Locale.US).hashCode() ^ 1);
            } else {
                LogUtils.w("NotifUtils", "getChannelId: address is null");
                // A null address falls back to the bare prefix, and every call with a null address
                // shares that id.
                channelId = "email_normal_channel_id_";
            }
        }
        return channelId;
    }

    /**
     * Deletes the account's channel only if one exists. An empty or null address returns early
     * because no id can be derived from it.
     */
    public static void deleteAccountChannel(Context context, String address) {
        if (TextUtils.isEmpty(address)) {
            LogUtils.w("NotifUtils", "deleteAccountChannel emailAddress in empty.");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        // Must derive the id exactly as initAccountChannel does, with mode false; otherwise the
        // lookup misses and nothing is deleted.
        String channelId = getChannelId(address, false);
        NotificationChannel channel = manager.getNotificationChannel(channelId);

        if (channel != null) {
            LogUtils.i("NotifUtils",
                    "deleteAccountChannel channelId = " + channelId
                            + ", emailAddress = " + HnUtils.maskEmailAddress(address));
            manager.deleteNotificationChannel(channelId);
        }
    }

    public static void initAccountChannelById(Context context, long accountId) {
        initAccountChannel(context, NotificationUtils.getAccountById(context, accountId));
    }

    /**
     * Creates the account channel only when none exists yet. A channel that already exists keeps
     * the settings the user gave it, and this method never rewrites them.
     */
    static void initAccountChannel(Context context, Account account) {
        if (account == null) {
            LogUtils.w("NotifUtils", "initAccountChannel-->account is null");
            return;
        }
        String address = account.getEmailAddress();
        if (TextUtils.isEmpty(address)) {
            LogUtils.w("NotifUtils", "initAccountChannel-->emailAddress is empty");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        String channelId = getChannelId(address, false);
        NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);

        if (notificationChannel == null) {
            // The account is non-null here, so the -1 id is not used to look one up. The bundle is
            // empty when the default inbox cannot be loaded, and then the defaults below apply:
            // enabled, the default ringtone and no vibration.
            BaseBundle bundle = NotificationUtils.getNotificationSettings(
                    context, -1L, account);
            String defaultRingtoneUri = RingtoneUtil.getDefaultRingtoneUri(context).toString();
            String ringtoneUri = bundle.getString("key_ringtone_uri",
                    defaultRingtoneUri);
            LogUtils.i("NotifUtils", "initAccountChannel channelId = " + channelId + ", "
                    + "emailAddress = " + HnUtils.maskEmailAddress(address));
            // A stored ringtone that no longer resolves on the device is replaced by the default
            // ringtone.
            if (!RingtoneUtil.isUriStringValid(context, ringtoneUri)) {
                ringtoneUri = defaultRingtoneUri;
            }
            // A disabled notification setting maps to IMPORTANCE_NONE, so the channel exists but
            // its notifications are not shown.
            manager.createNotificationChannel(createChannel(channelId, address, bundle.getBoolean
                    ("key_notification_enabled", true) ? NotificationManager
                    .IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_NONE, ringtoneUri, bundle
                    .getBoolean("key_vibrate", false)));
        }
    }

    /**
     * With force false, the MDM channel is refreshed only when it already exists and its name
     * differs from the current string. A missing channel is created only when force is true.
     */
    public static void initMdmChannel(Context context, boolean force) {
        if (context == null) {
            LogUtils.w("NotifUtils", "initMDMChannel-->context is null");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = manager.getNotificationChannel(MDM_ID);
        String title = context.getString(R.string.mobile_device_manager);
        if (force || (notificationChannel != null && !title.equals(notificationChannel.getName()))) {
            LogUtils.i("NotifUtils", "initMDMChannel init or change name");
            manager.createNotificationChannel(createChannel(MDM_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT,
                    Settings.System.DEFAULT_NOTIFICATION_URI
                            .toString(), true));
        }
    }

    /**
     * Builds a channel but does not register it; the caller passes it to
     * createNotificationChannel.
     */
    private static NotificationChannel createChannel(String channelId,
                                                     String channelName, int
                                                             importance, String ringtoneUri, boolean vibrate) {
        LogUtils.i("NotifUtils", "initNotificationChannel importance = %d, "
                + " ringtoneUri = %s, vibrate = %s", importance, ringtoneUri , vibrate);
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                importance);
        channel.enableVibration(vibrate);
        channel.enableLights(true);
        // A non-empty ringtone URI is played with notification usage. A null or empty URI sets
        // Uri.EMPTY, which leaves the channel without sound; the send-status channel uses this
        // case.
        if (!TextUtils.isEmpty(ringtoneUri)) {
            channel.setSound(Uri.parse(ringtoneUri), new AudioAttributes
                    .Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        } else {
            channel.setSound(Uri.EMPTY, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            LogUtils.w("NotifUtils", "initNotificationChannel set no sound channelID: "
                    + channelId);
        }
        return channel;
    }

    /**
     * Ensures the VIP and send-status channels exist, then one channel for each mail account.
     * Combined accounts are skipped.
     */
    public static void initChannels(Context context) {
        if (context == null) {
            LogUtils.e("NotifUtils", "initNotificationChannels context is null");
            return;
        }
        initVipChannel(context);
        initSendMailStatusChannel(context);

        Account[] accounts = AccountUtils.getMailAccounts(context);
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            if (!account.isCombinedAccount()) {
                initAccountChannel(context, account);
            }
        }
    }

    /**
     * Creating a channel whose id already exists only updates its name and description on Android.
     * Re-creating it here therefore refreshes the label after a language change without resetting
     * the user's sound or importance choices.
     */
    static void initSendMailStatusChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String title = context.getString(R.string.send_mail_status);

        NotificationChannel notificationChannel = manager.getNotificationChannel(
                SEND_MAIL_STATUS_ID);
        if (notificationChannel == null || !title.equals(notificationChannel.getName())) {
            LogUtils.i("NotifUtils", "initSendMailStatusChannel");
            // IMPORTANCE_LOW and a null ringtone make send progress and results appear without
            // sound.
            manager.createNotificationChannel(createChannel(SEND_MAIL_STATUS_ID, title,
                    NotificationManager.IMPORTANCE_LOW, null, false));
        }
    }

    /**
     * The ringtone comes from the VIP preferences and is checked by RingtoneUtil; the default
     * ringtone is used when that check yields an empty string. Vibration also comes from the VIP
     * preferences. An existing channel keeps its own sound, so these values only take effect when
     * the channel is first created.
     */
    private static void initVipChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);
        String title = context.getString(R.string.mailbox_name_display_vip);

        NotificationChannel notificationChannel = manager.getNotificationChannel(VIP_ID);
        if (notificationChannel == null || !title.equals(notificationChannel.getName())) {
            VipPreferences vipPreferences = new VipPreferences(context);
            String ringtone = RingtoneUtil.getValidRingtone2(context, vipPreferences
                    .isFollowSystemNotificationSound(), vipPreferences.getNotificationRingtone());
            String ringtoneUri = TextUtils.isEmpty(ringtone) ? RingtoneUtil
                    .getDefaultRingtoneUri(context).toString() : ringtone;
            boolean vibrate = vipPreferences.isNotificationVibrate();
            LogUtils.i("NotifUtils", "initVIPChannel");
            manager.createNotificationChannel(createChannel(VIP_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT, ringtoneUri, vibrate));
        }
    }
}
