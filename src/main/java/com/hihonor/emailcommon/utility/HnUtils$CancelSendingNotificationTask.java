/*
 * Runnable that cancels the notification whose id is 1000 plus the stored long, cast to int. This
 * is the same formula MessageSendingListenerBridge uses when it posts its notification.
 */
package com.hihonor.emailcommon.utility;

import android.app.NotificationManager;
import android.content.Context;

class HnUtils$CancelSendingNotificationTask implements Runnable {

    final Context context;
    final long accountId;

    HnUtils$CancelSendingNotificationTask(Context context1, long l) {
        context = context1;
        accountId = l;
    }

    @Override
    public void run() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService("notification");
        notificationManager.cancel((int) (1000L + accountId));
    }
}
