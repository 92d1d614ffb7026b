package com.android.emailcommon;

import android.content.Context;

import java.io.File;

/**
 * The directory for temporary files such as message bodies being parsed; set once from a
 * context, then read from code that has none.
 */
public final class TempDirectory {
    private static File sTempDirectory;

    private TempDirectory() {
    }

    public static void setTempDirectory(Context context) {
        sTempDirectory = context.getCacheDir();
    }

    /**
     * Null until set, which makes File.createTempFile fall back to the system's directory.
     */
    public static File getTempDirectory() {
        return sTempDirectory;
    }
}
