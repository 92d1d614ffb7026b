/*
 * Process-wide singleton of IntentHandlerThread that routes mail intents by action to static
 * handlers in MailIntentService, giving them the application instance as context. Three actions
 * are handled: resending notifications, setting the new-email indicator and clearing a
 * notification. Null intents and any other action are logged and dropped.
 */
package com.android.mail;

import android.content.Intent;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.hihonor.mail.utils.IntentHandlerThread;

public class MailIntentHandlerThread extends IntentHandlerThread {

    /**
     * volatile lets threads that read instance outside the lock see a fully constructed object.
     */
    private volatile static MailIntentHandlerThread instance;

    private MailIntentHandlerThread() {}

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static MailIntentHandlerThread getInstance() {
        if(instance==null) {
            synchronized (MailIntentHandlerThread.class) {
                if(instance==null) {
                    instance = new MailIntentHandlerThread();
                }
            }
        }
        return instance;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            LogUtils.w("MailIntentHandlerThread", "onHandleIntent -> intent is null ,return directly");
            return;
        }

        final String action = intent.getAction();

        EmailApplication application = EmailApplication.getInstance();

        if ("com.android.mail.action.RESEND_NOTIFICATIONS".equals(action)) {
            MailIntentService.handleResendNotifications(application, intent);
        } else if ("com.android.mail.action.SEND_SET_NEW_EMAIL_INDICATOR".equals(action)) {
            MailIntentService.handleSetNewEmailIndicator(application, intent);
        } else if ("com.android.mail.action.ACTION_SEND_CLEAR_NOTIFICATION".equals(action)) {
            MailIntentService.handleClearNotification(application, intent);
        } else {
            LogUtils.i("MailIntentHandlerThread", "onHandleIntent -> action no matches.");
        }
    }
}
