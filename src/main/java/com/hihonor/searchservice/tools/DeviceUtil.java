/*
 * Device helpers: reading the ANDROID_ID secure setting, and building ids from a prefix, the clock
 * and a random UUID.
 */
package com.hihonor.searchservice.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceUtil {
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The result is the prefix, then epoch milliseconds, then the 36-character UUID string, with
     * no separators.
     */
    public static String generateId(String prefix) {
        return new StringBuilder(prefix)
                .append(System.currentTimeMillis())
                .append(UUID.randomUUID().toString())
                .toString();
    }
}
