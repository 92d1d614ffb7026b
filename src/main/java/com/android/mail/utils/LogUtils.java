/*
 * Writes Android log entries, all under the single tag "HnEmailTag", and puts the caller's tag in
 * front of each message. Only the IfEnabled methods check the static enabled flag, which starts
 * false, so they stay silent until setEnabled(true) is called. The other methods always log. Each
 * method returns Log's result, or 0 when skipped.
 */
package com.android.mail.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "HnEmailTag";

    /**
     * The flag is process-wide: one setEnabled call changes output for every caller.
     */
    private static boolean enabled;
    static {
        setEnabled(false);
    }
    private LogUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Example: formatMessage("Sync", "done") gives "Sync->done".
     */
    private static String formatMessage(String tag, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append("->").append(message);
        return sb.toString();
    }

    /**
     * Log info only when logging is enabled
     */
    public static int infoIfEnabled(String tag, String message) {
        if (enabled) {
            return Log.i(TAG, formatMessage(tag, message));
        } else {
            return 0;
        }
    }

    /**
     * Log formatted info only when logging is enabled
     */
    public static int infoFormatIfEnabled(String tag,
                                                 String format, Object... args) {
        if (enabled) {
            // Formatting happens only when enabled, so disabled calls skip the cost of
            // String.format.
            String message = String.format(format, args);
            return Log.i(TAG, formatMessage(tag, message));
        } else {
            return 0;
        }
    }

    /**
     * Log error
     */
    public static int error(String tag, String format) {
        return Log.e(TAG, formatMessage(tag, format));
    }

    /**
     * Log error Format
     */
    public static int errorFormat(String tag, String format,
                                         Object... args) {
        // A format that doesn't match its args throws from String.format before anything is
        // logged.
        String message = String.format(format, args);
        return Log.e(TAG, formatMessage(tag, message));
    }

    /**
     * Log debug
     */
    public static int d(String tag, String message) {
        return Log.d(TAG, formatMessage(tag, message));
    }

    /**
     * Log info
     */
    public static int info(String tag, String format) {
        return Log.i(TAG, formatMessage(tag, format));
    }

    /**
     * Log info Format
     */
    public static int infoFormat(String tag, String format, Object... args) {
        String message = String.format(format, args);
        return Log.i(TAG, formatMessage(tag, message));
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    /**
     * Log warning
     */
    public static int warn(String tag, String format) {
        return Log.w(TAG, formatMessage(tag, format));
    }

    /**
     * Log warning Format
     */
    public static int warnFormat(String tag, String format,
                                        Object... args) {
        // The message is formatted first, then logged through warn with the same "tag->" prefix.
        return warn(tag, String.format(format, args));
    }
}
