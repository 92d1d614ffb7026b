/*
 * Reads and writes two boolean flags in the private "clone_preferences" store: whether an EAS
 * account exists and whether a cloned account has finished.
 */
package com.hihonor.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.emailcommon.utility.HnUtils;

public class ClonePreferenceHelper {
    /**
     * Opened once at class load through HnUtils.getAppContext, which must already return a context
     * when this class is first used.
     */
    private static final SharedPreferences preferences = HnUtils.getAppContext()
            .getSharedPreferences("clone_preferences", Context.MODE_PRIVATE);

    private ClonePreferenceHelper() {
        throw new UnsupportedOperationException();
    }

    public static boolean getHasEasAccount(boolean ifClone) {
        // The argument is only the fallback value, returned when "has_eas_account" has never been
        // written.
        return preferences.getBoolean("has_eas_account", ifClone);
    }

    public static void setHasEasAccount(boolean easAccount) {
        preferences.edit().putBoolean("has_eas_account", easAccount).apply();
    }

    /**
     * Whether a cloned account was restored and waits for the next launch; defValue if never
     * written.
     */
    public static boolean isCloneAccountFinished(boolean defValue) {
        return preferences.getBoolean("clone_account_finished", defValue);
    }

    public static void setCloneAccountFinished(boolean finished) {
        preferences.edit().putBoolean("clone_account_finished", finished).apply();
    }
}
