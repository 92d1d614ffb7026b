/*
 * Wraps Bundle getters so that a null bundle or an exception thrown while reading returns a
 * fallback instead of propagating. Each method checks for null first, then calls the matching
 * Bundle getter in a try that logs BadParcelableException apart from any other exception.
 * Depending on the method, the fallback is the caller's default, 0, null or an empty int array.
 */
package com.hihonor.emailcommon.utility;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.mail.utils.LogUtils;

/**
 * A class for providing more complete exception handling for {@link android.os.Bundle}.
 */
public class SafeBundle {
    private static final String TAG = "SafeBundle";

    public static boolean getBoolean(final Bundle bundle, final String key,
                                     boolean defaultValue) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getBoolean -> Invalid param.");
            return defaultValue;
        }

        // Both catch paths only log, then fall through to return defaultValue.
        try {
            return bundle.getBoolean(key, defaultValue);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getBoolean -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getBoolean -> Exception: ", ex);
        }

        return defaultValue;
    }

    public static Bundle getBundle(final Bundle bundle, final String key) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getBundle -> Invalid param.");
            return null;
        }

        try {
            return bundle.getBundle(key);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getBundle -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getBundle -> Exception: ", ex);
        }

        return null;
    }

    /**
     * Returns 0 for a null bundle or on error; a missing key also gives 0 through Bundle.getInt.
     */
    public static int getInt(final Bundle bundle, final String key) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getInt -> Invalid param.");
            return 0;
        }

        try {
            return bundle.getInt(key);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getInt -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getInt -> Exception: ", ex);
        }

        return 0;
    }

    public static int getInt(final Bundle bundle, final String key, int defaultValue) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getInt -> Invalid param.");
            return defaultValue;
        }

        try {
            return bundle.getInt(key, defaultValue);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getInt -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getInt -> Exception: ", ex);
        }

        return defaultValue;
    }

    /**
     * A null bundle or an error gives an empty array, but a missing key still returns null from
     * Bundle.getIntArray, so callers must handle both.
     */
    public static int[] getIntArray(final Bundle bundle, final String key) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getString -> Invalid param.");
            return new int[0];
        }

        try {
            return bundle.getIntArray(key);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getIntArray -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getIntArray -> Exception: ", ex);
        }

        return new int[0];
    }

    public static long getLong(final Bundle bundle, final String key, long defaultValue) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getLong -> Invalid param.");
            return defaultValue;
        }

        try {
            return bundle.getLong(key, defaultValue);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getLong -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getLong -> Exception: ", ex);
        }

        return defaultValue;
    }

    /**
     * The cast to T is unchecked, so a stored value of a different Parcelable type fails at the
     * caller rather than in these catches.
     */
    public static <T extends Parcelable> T getParcelable(final Bundle bundle, final String key) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getParcelable -> Invalid param.");
            return null;
        }

        try {
            return bundle.getParcelable(key);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getParcelable -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getParcelable -> Exception: ", ex);
        }

        return null;
    }

    /**
     * Uses "" as the default, so a missing key never returns null here.
     */
    public static String getString(final Bundle bundle, final String key) {
        return getString(bundle, key, "");
    }

    public static String getString(final Bundle bundle, final String key, String defaultString) {
        if (bundle == null) {
            LogUtils.warn(TAG, "getString -> Invalid param.");
            return defaultString;
        }

        try {
            // Bundle.getString with a default returns defaultString when the key is missing or
            // maps to null.
            return bundle.getString(key, defaultString);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getString -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getString -> Exception: ", ex);
        }

        return defaultString;
    }
}
