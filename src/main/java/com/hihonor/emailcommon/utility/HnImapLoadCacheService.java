package com.hihonor.emailcommon.utility;

import android.content.Context;

/**
 * Keeps the local copy of the IMAP loading configuration document; see {@link HnCacheHttpService}.
 */
public final class HnImapLoadCacheService {
    /** System setting holding the URL of the IMAP configuration document. */
    private static final String IMAP_CACHE_URL_SETTING = "email_imap_cache_url";

    private static final String IMAP_CACHE_FILE = "imap_cache.json";

    private HnImapLoadCacheService() {
    }

    /** Refreshes the IMAP configuration cache; call it off the main thread. */
    public static void updateImapCacheFromNetBackgroundTask(Context context) {
        HnCacheHttpService.refresh(context, IMAP_CACHE_URL_SETTING, IMAP_CACHE_FILE);
    }
}
