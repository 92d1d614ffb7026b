package com.hihonor.emailcommon.utility;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.baseutils.LogUtils;

import java.io.File;
import java.util.Optional;

/**
 * URI helpers that never throw on malformed input.
 */
public final class SecureUriUtils {
    private static final String TAG = "SecureUriUtils";

    private static final String FILE_PROVIDER_AUTHORITY = "com.android.email.fileprovider";

    private SecureUriUtils() {
    }

    /** The query parameter, or null when absent or when the URI has no query part to read. */
    public static String getQueryParameter(Uri uri, String key) {
        if (uri == null || key == null) {
            return null;
        }
        try {
            return uri.getQueryParameter(key);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            LogUtils.w(TAG, "getQueryParameter-> " + e.getClass().getSimpleName());
            return null;
        }
    }

    /** A content URI of the app's file provider for the file, or empty when it is not shared. */
    public static Optional<Uri> getUriForFile(File file) {
        if (file == null) {
            return Optional.empty();
        }
        try {
            return Optional.ofNullable(FileProvider.getUriForFile(HnUtils.getAppContext(),
                    FILE_PROVIDER_AUTHORITY, file));
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "getUriForFile-> file is outside the shared paths");
            return Optional.empty();
        }
    }
}
