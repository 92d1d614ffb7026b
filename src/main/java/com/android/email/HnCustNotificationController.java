/*
 * Default notification customization in which each of the four methods does nothing and returns
 * false, including setNotificationVibrate, which leaves the builder untouched.
 */
package com.android.email;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public class HnCustNotificationController {
    public boolean setNotificationVibrate(Context context, NotificationCompat.Builder messageNotificationCompatBuilder) {
        return false;
    }
    public boolean isEnableSendTooLarge() {
        return false;
    }
    public boolean isEnableSendRetryFail() {
        return false;
    }
    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return false;
    }
}
