// Stand-in for the ADAL sign-in library (Azure Active Directory Authentication Library), class
// com.microsoft.aad.adal.Logger: the library's log, passed to an external logger when one is set,
// else to the platform log.
package com.microsoft.aad.adal;

import android.util.Log;

public class Logger {
    public enum LogLevel {
        Error,
        Warn,
        Info,
        Verbose,
        Debug
    }

    /** Receives each message at or above the set level. */
    public interface ILogger {
        void Log(String tag, String message, String additionalMessage, LogLevel level,
                ADALError errorCode);
    }

    private static final Logger INSTANCE = new Logger();

    private volatile ILogger externalLogger;
    private volatile LogLevel logLevel = LogLevel.Verbose;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void setExternalLogger(ILogger logger) {
        externalLogger = logger;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    void log(String tag, String message, LogLevel level, ADALError error) {
        if (level.ordinal() > logLevel.ordinal()) {
            return;
        }
        ILogger logger = externalLogger;
        if (logger != null) {
            logger.Log(tag, message, "", level, error);
        } else if (level == LogLevel.Error) {
            Log.e(tag, message + (error == null ? "" : " " + error));
        } else if (level == LogLevel.Warn) {
            Log.w(tag, message + (error == null ? "" : " " + error));
        } else {
            Log.i(tag, message);
        }
    }
}
