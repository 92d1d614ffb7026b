package com.hihonor.emailcommon.utility;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The sending-progress notifications: one per account, with id 1000 plus the account id.
 */
public final class Notifier {
    private static final int SENDING_NOTIFICATION_BASE_ID = 1000;

    private Notifier() {
    }

    /** Removes the sending notification of the account. */
    public static void cancel(Context context, int accountId) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(SENDING_NOTIFICATION_BASE_ID + accountId);
        }
    }
}
