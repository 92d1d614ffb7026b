/*
 * Package-private static facade that forwards each call to one shared LoggerPrinter, so all
 * callers share a single tag, Settings object and adapter.
 */
package com.hihonor.searchservice.logger;

class Logger {
    private static final IPrinter printer = new LoggerPrinter();

    private Logger() {
    }

    public static void error(String message, Object... args) {
        printer.error(message, args);
    }

    public static void info(String message, Object... args) {
        printer.info(message, args);
    }

    public static Settings getSettings(String tag) {
        return printer.settingsFor(tag);
    }

    public static void warn(String message, Object... args) {
        printer.warn(message, args);
    }
}
