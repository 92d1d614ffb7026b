/*
 * Holds the fixed log tag "UnifiedEmail"; its constructor throws to forbid instances.
 */
package com.android.mail.utils;

public class LogTag {
    private static String tag = "UnifiedEmail";

    private LogTag() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return the log tag
     */
    public static String getTag() {
        return tag;
    }
}
