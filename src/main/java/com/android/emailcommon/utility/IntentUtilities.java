package com.android.emailcommon.utility;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

/**
 * Builds and reads the app's own activity URIs, content://ui.email.android.com/PATH?ACCOUNT_ID=..,
 * that carry account and mailbox ids.
 */
public final class IntentUtilities {
    private static final String TAG = "IntentUtilities";

    private static final String ACTIVITY_INTENT_SCHEME = "content";
    private static final String ACTIVITY_INTENT_HOST = "ui.email.android.com";

    private static final String ACCOUNT_ID_PARAM = "ACCOUNT_ID";
    private static final String MAILBOX_ID_PARAM = "MAILBOX_ID";

    private IntentUtilities() {
    }

    /** A builder for content://ui.email.android.com/PATH. */
    public static Uri.Builder createActivityIntentUrlBuilder(String path) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ACTIVITY_INTENT_SCHEME);
        builder.authority(ACTIVITY_INTENT_HOST);
        builder.path(path);
        return builder;
    }

    /** Adds the account id, unless it is -1. */
    public static void setAccountId(Uri.Builder builder, long accountId) {
        if (accountId != -1) {
            builder.appendQueryParameter(ACCOUNT_ID_PARAM, Long.toString(accountId));
        }
    }

    /** The account id in the intent's URI, or -1. */
    public static long getAccountIdFromIntent(Intent intent) {
        return getLongFromIntent(intent, ACCOUNT_ID_PARAM);
    }

    /** The mailbox id in the intent's URI, or -1. */
    public static long getMailboxIdFromIntent(Intent intent) {
        return getLongFromIntent(intent, MAILBOX_ID_PARAM);
    }

    private static long getLongFromIntent(Intent intent, String paramName) {
        Uri uri = intent == null ? null : intent.getData();
        return uri == null ? -1 : getLongParamFromUri(uri, paramName, -1);
    }

    /** A numeric query parameter of the URI, or the default when absent or not a number. */
    public static long getLongParamFromUri(Uri uri, String paramName, long defaultValue) {
        String value = uri.getQueryParameter(paramName);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                LogUtils.w(TAG, "Malformed " + paramName + " in URI");
            }
        }
        return defaultValue;
    }
}
