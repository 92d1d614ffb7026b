// Stand-in for the Microsoft identity common library (used by the ADAL sign-in library), class
// com.microsoft.identity.common.internal.logging.Logger: its warning log.
package com.microsoft.identity.common.internal.logging;

import android.util.Log;

public class Logger {
    private Logger() {
    }

    /** Logs a warning. */
    public static void B(String tag, String message) {
        Log.w(tag, message);
    }
}
