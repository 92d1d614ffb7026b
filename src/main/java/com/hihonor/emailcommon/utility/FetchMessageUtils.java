/*
 * Keeps a shared list of message ids awaiting a fetch and asks a content provider, through
 * ContentResolver.call, to fetch a message or to report that a fetch failed. Each access to the
 * list holds LOCK, so add, contains and remove from different threads see one consistent list.
 */
package com.hihonor.emailcommon.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;

import java.util.Vector;

public class FetchMessageUtils {
    private static final Object LOCK = new Object();
    private static final String TAG = "FetchMessageUtils";
    private static Vector<Long> pendingMessageIds = new Vector<>();

    public static void addPendingMessage(Long messageId) {
        synchronized (LOCK) {
            pendingMessageIds.add(messageId);
        }
    }

    /**
     * Only protocol type 2 makes a call, and the uri's last segment must be the numeric account
     * id, e.g. ".../17" sends accountId 17. Any other type, a non-numeric segment or a null bundle
     * returns false; otherwise the provider's "canFetch" flag.
     */
    public static boolean fetchMessage(int protocolType, Uri uri, long messageId, Context context) {
        if (uri == null || context == null) {
            LogUtils.w(TAG, "fetchMessage->can not fetch with null param!");
            return false;
        }
        Bundle bundle = null;
        if (2 == protocolType) {
            try {
                Bundle bundle2 = new Bundle();
                bundle2.putLong("accountId", Long.parseLong(uri.getLastPathSegment()));
                bundle2.putLong("messageId", messageId);
                bundle = context.getContentResolver().call(uri, "fetchEasMessage", (String) null, bundle2);
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "fetchMessage->ex:", e);
            }
        }
        if (bundle != null) {
            return bundle.getBoolean("canFetch", false);
        }
        LogUtils.w(TAG, "fetchMessage->fetch without result from call!");
        return false;
    }

    public static boolean isPendingMessage(Long messageId) {
        boolean contains;
        synchronized (LOCK) {
            contains = pendingMessageIds.contains(messageId);
        }
        return contains;
    }

    public static void notifyFetchFailed(Context context, long messageId, int result) {
        if (context == null) {
            LogUtils.w(TAG, "notifyUI->context is null and return");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("messageId", messageId);
        bundle.putInt("result", result);
        context.getContentResolver().call(EmailContent.CONTENT_URI, "fetchEasMessageFailed", (String) null, bundle);
    }

    /**
     * Passing a Long selects Vector.remove(Object), which removes one occurrence, so an id added
     * twice stays pending until it is removed twice.
     */
    public static void removePendingMessage(Long messageId) {
        synchronized (LOCK) {
            pendingMessageIds.remove(messageId);
        }
    }
}
