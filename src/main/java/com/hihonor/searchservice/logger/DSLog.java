/*
 * Static logging entry point that drops every call while enabled is false and otherwise prefixes
 * the message with its tag before passing it to Logger. initialize configures the shared Settings
 * under a lock, and only the first call has any effect; later calls change nothing, including
 * enabled.
 */
package com.hihonor.searchservice.logger;

public class DSLog {
    private static final Object lock = new Object();
    public static boolean enabled = true;
    /**
     * Set by the first initialize call, so repeated calls keep the first configuration.
     */
    private static boolean initialized;

    private static String formatTag(String tag, String msg) {
        // A null tag yields the bare message; tag "Search" with message "done" yields "Search:
        // done".
        if (tag != null) {
            return tag + ": " + msg;
        }
        return msg;
    }

    public static void error(String tag, String msg, Object... args) {
        if (!enabled) {
            return;
        }
        Logger.error(formatTag(tag, msg), args);
    }

    public static void info(String msg, Object... args) {
        if (!enabled) {
            return;
        }
        Logger.info(msg, args);
    }

    public static void initialize(String tag, int logOutStyle, ILogAdapter customAdapter,
                                  boolean isEnableLog) {
        synchronized (lock) {
            if (!initialized) {
                initialized = true;
                DSLog.enabled = isEnableLog;
                // A non-blank tag here also becomes the tag handed to the adapter with every later
                // line.
                Settings settings = Logger.getSettings(tag);
                settings.setAdapter(customAdapter);
                settings.setMethodOffset(1);
                settings.setMethodCount(1);
                // Bit 1 keeps thread info, bit 2 the stack and bit 4 the border; style 5 keeps
                // thread info and border and hides the stack.
                if ((logOutStyle & 1) == 0) {
                    settings.hideThreadInfo();
                }
                if ((logOutStyle & 2) == 0) {
                    settings.hideStack();
                }
                if ((logOutStyle & 4) == 0) {
                    settings.hideBorder();
                }
            }
        }
    }

    /**
     * Initializes logging with the given adapter.
     *
     * @param tag           log tag
     * @param customAdapter custom adapter
     */
    public static void initWithAdapter(String tag, ILogAdapter customAdapter) {
        // Style 0 hides all three options and false disables logging, so afterwards every DSLog
        // logging method returns at once, unless an earlier initialize already ran.
        DSLog.initialize(tag,
                0,
                customAdapter, false
        );
    }

    public static void infoTagged(String tag, String msg, Object... args) {
        if (!enabled) {
            return;
        }
        Logger.info(formatTag(tag, msg), args);
    }

    public static void warn(String tag, String msg, Object... args) {
        if (!enabled) {
            return;
        }
        Logger.warn(formatTag(tag, msg), args);
    }
}
