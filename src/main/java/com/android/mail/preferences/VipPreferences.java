/*
 * Reads and writes VIP notification settings in one private shared-preferences file opened by the
 * constructor. When a key is absent, the getters fall back to defaults: the system default
 * ringtone URI, banners on, vibrate on and follow-system-sound off. Ringtone writes go through
 * RingtoneUtil using this object's single editor.
 */
package com.android.mail.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.RingtoneUtil;

public class VipPreferences {

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Created once in the constructor and handed to RingtoneUtil on every ringtone update.
     */
    private final SharedPreferences.Editor editor;

    public VipPreferences(final Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }
    private String getPrefsName() {
         return "Vip_notificaiton_preferences";
    }

    public String getNotificationRingtone() {
        LogUtils.d("PreferenceKeys","addVipSetting->getNotificationRingtoneUri");
        // The default URI is worked out on every call, even when a ringtone is stored, because
        // Java evaluates the argument before getString runs.
        return preferences.getString("notification-ringtone",
                RingtoneUtil.getDefaultRingtoneUri(context).toString());
    }

    public boolean isFollowSystemNotificationSound() {
        return preferences.getBoolean("follow_system_notification-sound", false);
    }
    /**
     * Lets callers tell an unset value apart from a stored false, which
     * isFollowSystemNotificationSound cannot do.
     */
    public boolean hasFollowSystemNotificationSound() {
        return preferences.contains("follow_system_notification-sound");
    }

    public boolean isNotificationBanners() {
        return preferences.getBoolean(PreferenceKeys.NOTIFICATION_BANNERS_PREFERENCE_KEY, true);
    }

    public boolean isNotificationVibrate() {
        return preferences.getBoolean("notification-vibrate", true);
    }

    public void setNotificationRingtone(final Context context, final String ringtoneUri,
            final boolean ignoreSystemDefaultRingtone) {
        RingtoneUtil.updateRingtoneInEditor(context, editor, ringtoneUri,
                ignoreSystemDefaultRingtone);
    }

    public static final class PreferenceKeys {
        public static final String NOTIFICATION_BANNERS_PREFERENCE_KEY = "notification-banners";

    }
}
