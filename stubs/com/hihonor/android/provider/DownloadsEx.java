// Stand-in for Honor's platform API com.hihonor.android.provider.DownloadsEx: the download
// provider's hidden URIs.
package com.hihonor.android.provider;

import android.net.Uri;

public class DownloadsEx {
    private DownloadsEx() {
    }

    public static class Impl {
        private static final Uri PUBLICLY_ACCESSIBLE_DOWNLOADS_URI =
                Uri.parse("content://downloads/public_downloads");

        public static Uri getPubliclyAccessibleDownloadsUri() {
            return PUBLICLY_ACCESSIBLE_DOWNLOADS_URI;
        }
    }
}
