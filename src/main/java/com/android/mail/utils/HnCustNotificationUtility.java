/*
 * Applies a vibration pattern from global settings to a notification builder when the
 * vibration-type system property is "true". The setting vibrate_app_email names a second global
 * setting, whose bracketed comma list of numbers becomes the pattern.
 */
package com.android.mail.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.hihonor.emailcommon.utility.HnUtility;

public class HnCustNotificationUtility {
    private static final String KEY_VIBRATE_APP_EMAIL = "vibrate_app_email";

    /**
     * Read once at class load, so a later property change is not seen by this process.
     */
    private static final boolean IS_VIBRATION_TYPE_ENABLED = "true".equals(HnUtility
            .invokeSystemProperties("msc.config.vibration_type", "false", "get"));

    private HnCustNotificationUtility() {
    }

    /**
     * Example: "[0,200,100]" becomes {0, 200, 100}; any piece that fails to parse, such as " 200"
     * with its space, makes the whole result null.
     */
    private static long[] getLongArray(String value) {
        String[] str = value.replaceAll("\\[", "").replaceAll("\\]", "").split(",");
        long[] longs = new long[str.length];
        for (int i = 0; i < str.length; i++) {
            try {
                longs[i] = Long.parseLong(str[i]);
            } catch (final NumberFormatException e) {
                longs = null;
                break;
            }
        }
        return longs;
    }

    public static boolean setNotificationVibrate(Context context, NotificationCompat.Builder builder) {
        // Returns false whenever a property, setting or parse is missing or fails, so no pattern
        // was set; true only after setVibrate.
        if (!IS_VIBRATION_TYPE_ENABLED || context == null || builder == null) {
            return false;
        }
        final String vibrateTypeName = Settings.Global.getString(context.getContentResolver(), KEY_VIBRATE_APP_EMAIL);
        if (TextUtils.isEmpty(vibrateTypeName)) {
            return false;
        }
        final String vibrateType = Settings.Global.getString(context.getContentResolver(), vibrateTypeName);
        if (TextUtils.isEmpty(vibrateType)) {
            return false;
        }
        final long[] vibrate = getLongArray(vibrateType);
        if (vibrate == null) {
            return false;
        }

        builder.setVibrate(vibrate);
        return true;
    }

}
