package com.android.baseutils;

import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logging for the whole app on top of android.util.Log. A message with arguments is a
 * String.format pattern; without arguments it is logged as given, so a stray '%' is harmless.
 */
public final class LogUtils {
    private static final String AUTH_TAG = "EmailAuth";

    private LogUtils() {
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            // A pattern that does not match its arguments still gets logged, with the raw values.
            return format + " " + Arrays.toString(args);
        }
    }

    /**
     * A Throwable given as the last argument is logged with its stack trace, as in
     * w(TAG, "close failed", e).
     */
    private static Throwable lastThrowable(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    public static int v(String tag, String format, Object... args) {
        return Log.v(tag, format(format, args), lastThrowable(args));
    }

    public static int v(String tag, Throwable tr, String format, Object... args) {
        return Log.v(tag, format(format, args), tr);
    }

    public static int d(String tag, String format, Object... args) {
        return Log.d(tag, format(format, args), lastThrowable(args));
    }

    public static int d(String tag, Throwable tr, String format, Object... args) {
        return Log.d(tag, format(format, args), tr);
    }

    public static int i(String tag, String format, Object... args) {
        return Log.i(tag, format(format, args), lastThrowable(args));
    }

    public static int i(String tag, Throwable tr, String format, Object... args) {
        return Log.i(tag, format(format, args), tr);
    }

    public static int w(String tag, String format, Object... args) {
        return Log.w(tag, format(format, args), lastThrowable(args));
    }

    public static int w(String tag, Throwable tr, String format, Object... args) {
        return Log.w(tag, format(format, args), tr);
    }

    public static int e(String tag, String format, Object... args) {
        return Log.e(tag, format(format, args), lastThrowable(args));
    }

    public static int e(String tag, Throwable tr, String format, Object... args) {
        return Log.e(tag, format(format, args), tr);
    }

    public static int wtf(String tag, String format, Object... args) {
        return Log.wtf(tag, format(format, args), lastThrowable(args));
    }

    public static int wtf(String tag, Throwable tr, String format, Object... args) {
        return Log.wtf(tag, format(format, args), tr);
    }

    /**
     * The simple class name of an object, e.g. "PopImapSyncAdapterService" for a service instance.
     */
    public static String getShortClassName(Object obj) {
        return obj == null ? "null" : obj.getClass().getSimpleName();
    }

    /**
     * The action of an intent for a log line; null when there is no intent.
     */
    public static String getActionFromIntent(Intent intent) {
        return intent == null ? null : intent.getAction();
    }

    private static void audit(String what, String where) {
        Log.i(AUTH_TAG, what + " in " + where);
    }

    public static void authAccessNetwork(String where) {
        audit("access network", where);
    }

    public static void authAccessPicture(String where) {
        audit("access picture", where);
    }

    public static void authAccessVideo(String where) {
        audit("access video", where);
    }

    public static void authAccessAudio(String where) {
        audit("access audio", where);
    }

    public static void authAccessMedia(String where) {
        audit("access media", where);
    }

    public static void authQueryContactsDb(String where) {
        audit("query contacts db", where);
    }

    public static void authUpdateContactsDb(String where) {
        audit("update contacts db", where);
    }

    public static void authDeleteContactsDb(String where) {
        audit("delete contacts db", where);
    }

    public static void authQueryCalendarDb(String where) {
        audit("query calendar db", where);
    }

    public static void authUpdateCalendarDb(String where) {
        audit("update calendar db", where);
    }

    public static void authDeleteCalendarDb(String where) {
        audit("delete calendar db", where);
    }
}
