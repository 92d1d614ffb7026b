/*
 * A Handler on the main looper that acts on two message codes. One cancels a notification whose id
 * is derived from the stored id. The other posts a failure notification through
 * NotificationUtils.notifyFailed with the stored exception. Context, id and manager are fixed at
 * construction. The exception may be replaced once by a network-error default. Other codes fall
 * through to Handler's default handling.
 */
package com.hihonor.email.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.mail.utils.NotificationUtils;
import com.hihonor.email.R;

/**
 * Shows delayed error notifications and cancels notifications on the main thread
 */
public class NotificatonHandler extends Handler {

    public static final int MSG_CANCEL_NOTIFICATION = 1000;

    public static final int MSG_DELAY_NOTIFICATION = 999;

    private static final String TAG = "NotificatonHandler";

    private Context appContext;

    private MessagingException exception;

    private long notificationId;

    NotificationManager notificationManager;

    public NotificatonHandler(Context context, long id, MessagingException exception,
            NotificationManager manager) {
        // Binding to the main looper runs handleMessage on the UI thread whatever thread built the
        // handler.
        super(Looper.getMainLooper());
        appContext = context.getApplicationContext();
        notificationId = id;
        this.exception = exception;
        if (null == manager) {
            // A null manager falls back to the system notification service from the given context.
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        } else {
            this.notificationManager = manager;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CANCEL_NOTIFICATION:
                // The long sum is narrowed to int. For example, id 5 cancels notification 1005.
                int resId = (int) (notificationId + 1000L);
                notificationManager.cancel(resId);
                break;
            case MSG_DELAY_NOTIFICATION:
                // The default exception is stored in the field, so later delayed messages reuse
                // it.
                if (null == exception) {
                    LogUtils.d(TAG, "handleMessage->MSG_DELAY_NOTIFICATION");
                    exception = new MessagingException(appContext
                            .getResources().getString(R.string.status_network_error));
                }
                NotificationUtils.notifyFailed(appContext, notificationId, exception);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
