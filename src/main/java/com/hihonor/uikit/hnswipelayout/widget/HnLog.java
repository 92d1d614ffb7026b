package com.hihonor.uikit.hnswipelayout.widget;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.uikit.hnlogger.widget.HnLogger;

/**
 * HnLog
 *
 */
public class HnLog {
    private static final String EMPTY = "";

    /**
     * Index 0 is this method and index 1 is the public log method that called it. Index 2 is that
     * method's caller. Any extra call layer between the public method and this one shifts the
     * index and logs the wrong frame.
     */
    @NonNull
    private static String getCallerClassName() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace == null) {
            return EMPTY;
        }
        if (stackTrace.length > 2) {
            StackTraceElement caller = stackTrace[2];
            if (caller != null) {
                // The source file name stands in for the class name, so a nested class logs under
                // its outer file. A frame without debug info gives an empty tag.
                String fileName = caller.getFileName();
                if (TextUtils.isEmpty(fileName)) {
                    return EMPTY;
                }
                // Strips the extension, turning "Foo.java" into "Foo".
                int index = fileName.lastIndexOf(".");
                if (index != -1) {
                    fileName = fileName.substring(0, index);
                }
                return fileName;
            }
        }
        return EMPTY;
    }

    /**
     * Relies on the same frame depth as getCallerClassName.
     */
    @NonNull
    private static String getCallerMethodName() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        if (stackTrace == null) {
            return EMPTY;
        }
        if (stackTrace.length > 2) {
            StackTraceElement caller = stackTrace[2];
            if (caller != null) {
                String methodName = caller.getMethodName();
                if (methodName != null) {
                    return methodName;
                }
            }
        }
        return EMPTY;
    }

    /**
     * Print BEGIN log information
     */
    public static void begin() {
        // No separator is added, so the message reads like "onCreateBEGIN".
        HnLogger.debug(getCallerClassName(), getCallerMethodName() + "BEGIN");
    }

    /**
     * Print DEBUG log information
     *
     * @param msg Log message
     */
    public static void debug(@NonNull String msg) {
        HnLogger.debug(getCallerClassName(), getCallerMethodName() + ": " + msg);
    }

    /**
     * Print DEBUG log information
     *
     * @param className Log tag
     * @param msg Log message
     */
    public static void debug(@NonNull String className, @NonNull String msg) {
        // Only the tag is supplied by the caller. The method name is still read from the stack.
        HnLogger.debug(className, getCallerMethodName() + ": " + msg);
    }

    /**
     * Print END log information
     */
    public static void end() {
        HnLogger.debug(getCallerClassName(), getCallerMethodName() + "END");
    }

    /**
     * Print ERROR log information
     *
     * @param msg Log message
     */
    public static void error(@NonNull String msg) {
        HnLogger.error(getCallerClassName(), getCallerMethodName() + " " + msg);
    }

    /**
     * Print ERROR log information
     *
     * @param className Log tag
     * @param msg Log message
     */
    public static void error(@NonNull String className, @NonNull String msg) {
        HnLogger.error(className, getCallerMethodName() + " " + msg);
    }

    /**
     * Print INFO log information
     *
     * @param msg Log message
     */
    public static void info(@NonNull String msg) {
        HnLogger.info(getCallerClassName(), getCallerMethodName() + " " + msg);
    }

    /**
     * Print INFO log information
     *
     * @param className Log tag
     * @param msg Log message
     */
    public static void info(@NonNull String className, @NonNull String msg) {
        HnLogger.info(className, getCallerMethodName() + " " + msg);
    }

    /**
     * Print WARN log information
     *
     * @param msg Log message
     */
    public static void warn(@NonNull String msg) {
        HnLogger.warning(getCallerClassName(), getCallerMethodName() + " " + msg);
    }

    /**
     * Print WARN log information
     *
     * @param className Log tag
     * @param msg Log message
     */
    public static void warn(@NonNull String className, @NonNull String msg) {
        HnLogger.warning(className, getCallerMethodName() + " " + msg);
    }
}
