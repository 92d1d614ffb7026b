/*
 * Formats a message, prefixes the thread name when that is enabled, splits the result into chunks
 * of at most 4000 UTF-8 bytes and dispatches each chunk to the configured adapter at the matching
 * level. One lock guards both log and printChunked, so chunks from concurrent calls do not
 * interleave; Java monitors are reentrant, so the nested acquisition does not block.
 */
package com.hihonor.searchservice.logger;

import android.util.Log;

import java.io.IOException;
import java.util.Locale;

public class LoggerPrinter implements IPrinter {
    /**
     * Stays null until settingsFor receives a non-blank tag; the constructor's empty string does
     * not set it.
     */
    private String tag;
    private final Settings settings = new Settings();
    private final Object lock = new Object();

    LoggerPrinter() {
        settingsFor("");
    }

    private String threadPrefix() {
        StringBuilder builder = new StringBuilder();
        if (settings.isShowThreadInfo()) {
            builder.append("[")
                    .append(Thread.currentThread().getName())
                    .append("]");
        }
        return builder.toString();
    }

    private String formatMessage(String msg, Object... args) {
        // Only formatted when arguments are given, so a message containing a literal % and no
        // arguments passes through unchanged.
        return (args == null || args.length == 0) ? msg
                : String.format(Locale.ENGLISH, msg, args);
    }

    private void printChunked(int logType, String tag, String msg) {
        synchronized (lock) {
            // Null or empty messages are dropped before any thread prefix is added.
            if (msg == null || msg.length() == 0) {
                return;
            }
            String prefix = threadPrefix();
            if (!prefix.isEmpty()) {
                msg = prefix + ": " + msg;
            }
            try {
                byte[] b = msg.getBytes("utf-8");
                int len = b.length;
                // The limit counts bytes, not chars, so a message of exactly 4000 bytes goes out
                // in one call.
                if (len <= 4000) {
                    dispatch(logType, tag, msg);
                    return;
                }
                int count;
                for (int i = 0; i < len; i += count) {
                    count = Math.min(len - i, 4000);
                    // Backs the cut off UTF-8 continuation bytes (10xxxxxx): if a 3-byte character
                    // fills bytes 3998 to 4000, count drops from 4000 to 3998 and that character
                    // starts the next chunk.
                    while (i + count < len && (b[i + count] & 0xC0) == 0x80) {
                        count--;
                    }
                    dispatch(logType, tag, new String(b, i, count, "utf-8"));
                }
            } catch (IOException ignore) {
            }

        }
    }

    private void log(int logType, String msg, Object... args) {
        synchronized (lock) {
            String finalMessage = formatMessage(msg, args);
            printChunked(logType, tag, finalMessage);
        }
    }

    private void dispatch(int level, String tag, String msg) {
        ILogAdapter adapter = settings.getAdapter();
        // With no adapter set, the line is discarded.
        if (adapter != null) {
            switch (level) {
                case Log.VERBOSE:
                    adapter.verbose(tag, msg);
                    break;
                case Log.DEBUG:
                    adapter.debug(tag, msg);
                    break;
                case Log.INFO:
                    adapter.info(tag, msg);
                    break;
                case Log.WARN:
                    adapter.warn(tag, msg);
                    break;
                case Log.ERROR:
                    adapter.error(tag, msg);
                    break;
                // Any level without its own case is sent to debug.
                default:
                    adapter.debug(tag, msg);
                    break;
            }
        }

    }

    @Override
    public Settings settingsFor(String tag) {
        // A null or blank tag keeps the previous tag; the same Settings object is returned
        // whatever tag is passed.
        if (tag != null && tag.trim().length() > 0) {
            this.tag = tag;
        }
        return settings;
    }

    @Override
    public void error(String message, Object... args) {
        log(Log.ERROR, message, args);
    }

    @Override
    public void warn(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        log(Log.INFO, message, args);
    }
}
