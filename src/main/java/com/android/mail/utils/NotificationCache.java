/*
 * Works out the sound and vibration settings for one account's notifications and applies them to a
 * NotificationCompat builder. The constructor and setMode choose where the settings come from.
 * Mode 1 replaces the folder with the account's VIP inbox and reads VipPreferences; otherwise the
 * folder's FolderPreferences are read. loadPreferences caches ringtoneUri, vibrate and sound, and
 * build later copies the cached values onto the builder through setSoundAndVibrate. If no folder
 * is known at construction, preferences are loaded on the first setFolder call.
 */
package com.android.mail.utils;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.FolderPreferences;
import com.android.mail.preferences.VipPreferences;
import com.android.mail.providers.Account;
import com.android.mail.providers.Folder;
import com.android.mail.providers.UIProvider;
import com.hihonor.emailcommon.utility.RingtoneUtil;

public class NotificationCache {
    private Account account;
    private int defaults;
    private Folder folder;
    private String ringtoneUri;
    private boolean sound = true;
    private boolean vibrate;
    private boolean muted;
    private Context context;
    private boolean vip;
    private boolean enabled = false;

    private boolean conversational;
    private int mode;

    /**
     * In mode 1, VipPreferences are read even if the VIP inbox lookup returns null, and they are
     * read again when an inbox is found.
     */
    public NotificationCache(Context context, Account account,
            Folder folder, final int mode, boolean conversational) {
        this.context = context;
        this.account = account;
        this.folder = folder;
        this.conversational = conversational;
        this.mode = mode;
        // Mode 1 is the VIP mode
        this.vip = mode == 1;
        if (this.vip) {
            this.enabled = true;
            //Use VIP  inbox to take place of folder
            this.folder = loadVipInbox(context, account);
            loadPreferences();
        }
        if (this.folder != null) {
            loadPreferences();
        }
    }

    /**
     * Takes the account id from the last path segment of the account URI and queries that id's VIP
     * inbox, building a Folder from the first row. Returns null if context or account is null, the
     * segment is not a number, or no row comes back. The finally block closes the cursor on every
     * path.
     */
    private Folder loadVipInbox(Context context, Account account) {
        Cursor cursor = null;
        try {
            if (context != null && account != null) {
                final long id = Long.parseLong(account.uri.getLastPathSegment());
                cursor = context.getContentResolver().query(Folder.getVipInboxUri(id),
                        UIProvider.FOLDERS_PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    return new Folder(cursor);
                } else {
                    LogUtils.w("NotificationCache", "getVipInbox -> vip inbox is null");
                }
            }
        } catch (final NumberFormatException n) {
            LogUtils.e("NotificationCache", "getVipInbox -> bad account uri ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Mode 2 or a silent ringer counts as silent. In the VIP branch, silence only turns off
     * vibration and the ringtone is still set. In the folder branch, silence clears both the
     * ringtone and vibration.
     */
    private void loadPreferences() {
        // Mode 2 keeps notifications silent
        boolean isSilent = mode == 2;
        String uri;
        // The instanceof test skips the ringer check when the audio service is unavailable, since
        // null fails instanceof.
        if (context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            final AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                isSilent = true;
            }
        }
        if (vip) {
            final VipPreferences preferences = new VipPreferences(context);
            // When hasFollowSystemNotificationSound is false, a ringtone name derived from the
            // system and theme setting is first stored into the VIP preferences, so the reads
            // below see it.
            if (!preferences.hasFollowSystemNotificationSound()) {
                boolean isThemeSameWithSystem = RingtoneUtil.isThemeRingtoneSameWithSystem(context);
                String ringtoneName = RingtoneUtil.getRingtoneNameByFollowSystem(context,
                        isThemeSameWithSystem);
                preferences.setNotificationRingtone(context, ringtoneName, isThemeSameWithSystem);
            }
            // Only the VIP branch assigns sound, here from the banners setting; the folder branch
            // keeps its current value, which starts as true.
            sound = preferences.isNotificationBanners();
            vibrate = isSilent ? false : preferences.isNotificationVibrate();
            uri = RingtoneUtil.getValidRingtone2(context,
                    preferences.isFollowSystemNotificationSound(), preferences.getNotificationRingtone());
            ringtoneUri = uri;
        } else {
            // With no folder there is nothing to read, so the cached values stay as they were
            // until setFolder supplies one.
            if (folder == null) {
                LogUtils.i("NotificationCache", "Do nothing");
            } else {
                final String persistentId =
                        FolderPreferences.resolvePersistentId(context, account, folder, true);
                final FolderPreferences preferences =
                    new FolderPreferences(context, account.getAccountName(), persistentId,
                            folder.isInbox() || folder.isVipInbox());
                this.enabled = preferences.isNotificationsEnabled();

                if (isSilent) {
                    ringtoneUri = null;
                    vibrate = false;
                } else {
                    vibrate = preferences.isNotificationVibrate();
                    uri = RingtoneUtil.getValidRingtone2(context, preferences.isFollowSystemNotificationSound(), preferences.getNotificationRingtone());
                    ringtoneUri = uri;
                }
            }
        }
        defaults = sound ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * isDefaultPriority only affects the alert defaults chosen in setSoundAndVibrate; the priority
     * is always set to default afterwards.
     */
    public Notification build(final NotificationCompat.Builder notification, final boolean vibrate,
            final boolean onlyAlertOnce, final boolean isDefaultPriority) {
        setSoundAndVibrate(notification, vibrate, isDefaultPriority);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setOnlyAlertOnce(onlyAlertOnce);
        return notification.build();
    }

    public Context getContext() {
        return context;
    }

    public Folder getFolder() {
        return folder;
    }

    public boolean getConversational() {
        return conversational;
    }

    public boolean getMuted() {
        return muted;
    }

    public boolean getVip() {
        return vip;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Preferences are reloaded only when no folder was held before, so replacing an existing
     * folder keeps the settings already cached.
     */
    public void setFolder(Folder folder) {
        boolean needLoadPreferences = false;
        if (this.folder == null) {
            needLoadPreferences = true;
        }
        this.folder = folder;
        if (needLoadPreferences) {
            loadPreferences();
        }
    }

    /**
     * Returns without touching the builder if it is null or the vibrate argument is false, so in
     * that case no sound is set either.
     */
    public void setSoundAndVibrate(NotificationCompat.Builder notification, boolean vibrate,
            boolean isDefaultPriority) {
        if (notification == null) {
            LogUtils.w("NotificationCache", "setNotificationSoundAndVibrate->notification is null");
            return;
        }
        if (!vibrate) {
            return;
        }
        // The defaults value is 4 unless cached vibration is on and isDefaultPriority is false, in
        // which case it becomes 6.
        int alertDefaults = 4;

        if (this.vibrate && !isDefaultPriority) {
            alertDefaults = 6;
        } else if (!this.vibrate) {
            // With cached vibration off, a single-zero pattern is set explicitly on the builder.
            notification.setVibrate(new long[] {0});
        } else {
            LogUtils.i("NotificationCache", "Do nothing");
        }
        // A null or empty cached ringtone gives a null sound on the builder.
        notification.setSound(TextUtils.isEmpty(ringtoneUri) ? null : Uri.parse(ringtoneUri));

        notification.setDefaults(alertDefaults);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Only mode 1 triggers a reload. Switching to another mode just clears vip, leaving the
     * current folder and cached settings as they are.
     */
    public void setMode(int mode) {
        this.mode = mode;
        this.vip = mode == 1;
        if (this.vip) {
            this.enabled = true;
            this.folder = loadVipInbox(context, account);
            loadPreferences();
        }
    }

}
