/*
 * Wraps Intent extra getters so that a null intent or an exception thrown while reading extras
 * returns a fallback instead of propagating. Each getter follows the same pattern: a null check,
 * then the Intent call inside a try that logs BadParcelableException apart from other exceptions.
 * Fallbacks differ by method: the caller's default, null, an empty list or an empty string.
 */
package com.hihonor.emailcommon.utility;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Parcelable;

import com.android.mail.utils.LogUtils;

import java.util.ArrayList;

/**
 * A class for providing more complete exception handling for {@link android.content.Intent}.
 */
public class SafeIntent {
    private static final String TAG = "SafeIntent";

    public static boolean getBooleanExtra(final Intent intent, final String key,
                                          boolean defaultValue) {
        if (intent == null) {
            LogUtils.warn(TAG, "getBooleanExtra -> Invalid params");
            return defaultValue;
        }

        try {
            return intent.getBooleanExtra(key, defaultValue);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getBooleanExtra -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getBooleanExtra -> Exception", ex);
        }

        return defaultValue;
    }

    public static int getIntExtra(final Intent intent, final String key, final int defaultValue) {
        if (intent == null) {
            LogUtils.warn(TAG, "getIntExtra -> Invalid params");
            return defaultValue;
        }

        try {
            return intent.getIntExtra(key, defaultValue);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getIntExtra -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getIntExtra -> Exception", ex);
        }

        return defaultValue;
    }

    public static long getLongExtra(final Intent intent, final String key, long defaultValue) {
        if (intent == null) {
            LogUtils.warn(TAG, "getLongExtra -> Invalid params");
            return defaultValue;
        }

        try {
            return intent.getLongExtra(key, defaultValue);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getLongExtra -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getLongExtra -> Exception", ex);
        }

        return defaultValue;
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(
            final Intent intent, final String key) {
        if (intent == null) {
            // A null intent gives an empty list without logging; a missing key still returns null
            // from the Intent call.
            return new ArrayList<T>(0);
        }

        try {
            return intent.getParcelableArrayListExtra(key);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getParcelableArrayListExtra -> BadParcelableException: ",
                    ex);
        } catch (Exception ex) {
            // Exceptions other than BadParcelableException are logged through infoFormatIfEnabled,
            // so they may not appear in the log.
            LogUtils.infoFormatIfEnabled(TAG, "getParcelableArrayListExtra -> Exception", ex);
        }

        return new ArrayList<T>(0);
    }

    public static <T extends Parcelable> T getParcelableExtra(final Intent intent,
                                                              final String key) {
        if (intent == null) {
            LogUtils.warn(TAG, "getParcelableExtra -> Invalid params");
            return null;
        }

        try {
            // The cast to T is unchecked, so a mismatched Parcelable type fails at the caller, not
            // inside this try.
            return intent.getParcelableExtra(key);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getParcelableExtra -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.infoFormatIfEnabled(TAG, "getParcelableExtra -> Exception", ex);
        }

        return null;
    }

    /**
     * Returns null on every failure path, unlike getStringExtra, which returns "".
     */
    public static String[] getStringArrayExtra(final Intent intent, final String key) {
        if (intent == null) {
            LogUtils.warn(TAG, "getStringExtra -> Invalid param");
            return null;
        }

        try {
            return intent.getStringArrayExtra(key);
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getStringExtra -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getStringExtra -> Exception", ex);
        }

        return null;
    }

    public static String getStringExtra(final Intent intent, final String key) {
        if (intent == null) {
            LogUtils.warn(TAG, "getStringExtra -> Invalid param");
            return "";
        }

        try {
            // Reading as CharSequence accepts both String and other CharSequence extras and
            // converts them with toString; a missing or null value gives "".
            final CharSequence cs = intent.getCharSequenceExtra(key);
            if (cs != null) {
                return cs.toString();
            }
        } catch (BadParcelableException ex) {
            LogUtils.warnFormat(TAG, "getStringExtra -> BadParcelableException: ", ex);
        } catch (Exception ex) {
            LogUtils.warnFormat(TAG, "getStringExtra -> Exception", ex);
        }

        return "";
    }
}
