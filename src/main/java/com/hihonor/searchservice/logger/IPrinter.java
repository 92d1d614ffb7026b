/*
 * Printer behind the static Logger: settings lookup by tag, plus formatted error, warn and info
 * calls.
 */
package com.hihonor.searchservice.logger;

public interface IPrinter {
    Settings settingsFor(String tag);

    void error(String message, Object... args);

    void warn(String message, Object... args);

    void info(String message, Object... args);
}
