package com.hihonor.emailcommon.utility;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps local copies of the configuration documents the mail settings can point to (one URL per
 * system setting), refreshed from the network at most once a day.
 */
public final class HnCacheHttpService {
    private static final String TAG = "HnCacheHttpService";

    /** System setting holding the URL of the HTTP configuration document. */
    private static final String HTTP_CACHE_URL_SETTING = "email_http_cache_url";

    private static final String HTTP_CACHE_FILE = "http_cache.json";

    private static final long MAX_AGE_MILLIS = 24L * 60 * 60 * 1000;

    private static final int TIMEOUT_MILLIS = 15000;

    private HnCacheHttpService() {
    }

    /** Refreshes the HTTP configuration cache; call it off the main thread. */
    public static void updateHttpCacheFromNetBackgroundTask(Context context) {
        refresh(context, HTTP_CACHE_URL_SETTING, HTTP_CACHE_FILE);
    }

    /** The cached copy of a document in the app's files directory. */
    static File getCacheFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    /**
     * Downloads the document named by the setting into the cache file, unless no URL is set, the
     * network is down or the copy is less than a day old. Returns true when the copy was renewed.
     */
    static boolean refresh(Context context, String urlSetting, String fileName) {
        if (context == null) {
            return false;
        }
        String url = HnUtility.getSettingString(context, urlSetting);
        File cache = getCacheFile(context, fileName);
        if (TextUtils.isEmpty(url) || !Utility.isNetworkConnected(context)
                || System.currentTimeMillis() - cache.lastModified() < MAX_AGE_MILLIS) {
            return false;
        }
        File partial = new File(cache.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.w(TAG, "refresh %s-> HTTP %d", fileName, connection.getResponseCode());
                return false;
            }
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(partial)) {
                in.transferTo(out);
            }
            return partial.renameTo(cache);
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.w(TAG, "refresh %s-> %s", fileName, e.getClass().getSimpleName());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (partial.exists() && !partial.delete()) {
                LogUtils.w(TAG, "refresh-> could not delete the partial file");
            }
        }
    }
}
