/*
 * Posts and cancels the mail app's system notifications: per-account security, password,
 * login-failure and send-result notices, plus batched new-mail notices. Sync callers' new-message
 * maps are merged into a shared pending map under a static lock. The first batch in a five-second
 * window is flushed at once, and a message is posted to a dedicated looper thread to flush
 * whatever arrives later in that window. Instance methods go through a singleton holding the
 * application context and NotificationManager, while static entry points take a Context and a
 * Bundle from the Exchange service. Per-account notification ids add the account id to a base
 * whose top four bits tell the kinds of notice apart.
 */
package com.android.email;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.AccountSettings;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.utils.HnNotificationUtils;
import com.android.mail.utils.NotificationUtils;
import com.android.mail.utils.NotificationUtils$MailNotificationChannel;
import com.android.mail.utils.PermissionUtils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.activity.setup.ReLoginDialog;
import com.hihonor.email.activity.setup.ReLoginHelper;
import com.hihonor.email.utils.NotificatonHandler;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.email.EmailModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationController {
    private static HnCustNotificationController custController =
            (HnCustNotificationController) HnCustUtils.createObj(
            HnCustNotificationController.class);
    /**
     * Lazily created singleton, built once by getInstance.
     */
    private static NotificationController instance;
    /**
     * The application context rather than the caller's, so the singleton never holds onto an
     * activity.
     */
    final Context appContext;
    final NotificationManager notificationManager;
    /**
     * Created once by initNotificationThread together with handler, which runs on this thread's
     * looper; both stay null until the first batch is scheduled.
     */
    static private NotificationThread notificationThread;
    private static Handler handler;
    private static final int NOTICE_HANDDER_MSG = 0;
    /**
     * Wall-clock time of the last immediate flush, compared against NOTIFICATION_UPDATE_INTERVAL
     * to throttle flushes.
     */
    private static long lastNotificationTime = 0;

    private static boolean delayedNotification;
    /**
     * Guards HnUtils.pendingNewMessages and the throttle state; taken both by producer threads and
     * by the notification thread's delayed flush.
     */
    private static Object lock = new Object();

    /**
     * Throttle window in milliseconds, also used as the delay of the follow-up flush message.
     */
    private static final int NOTIFICATION_UPDATE_INTERVAL = 5000;


    private NotificationController(Context _context) {
        appContext = _context.getApplicationContext();
        EmailContent.init(appContext);
        notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts one notice under notificationId, so a later notify with the same id replaces it.
     * Returns without posting when the account row can't be restored or POST_NOTIFICATIONS isn't
     * granted; callers get no signal of either case. The channel comes from the account's email
     * address, and the security flag comes from the id's top bits.
     */
    private void showNotification(long id, String tickerText, String contentTitle,
            String contentText, Intent intent, int notificationId) {
        Account account = Account.restoreAccountWithId(appContext, id);
        if (account == null) {
            LogUtils.e("NotificationController", "showNotification->account is null!");
            return;
        }
        if (!PermissionUtils.hasPermission(Manifest.permission.POST_NOTIFICATIONS,
                appContext)) {
            LogUtils.w("NotificationController", "permission deny, cannot send the notification, "
                    + "id: " + notificationId);
            return;
        }

        Notification notification = NotificationUtils
                .createContentBuilder(appContext, id,
                        tickerText, contentTitle, contentText, account.getEmailAddress(), intent,
                        null, null, true,
                        isSecurityNotificationId(notificationId),
                        NotificationUtils$MailNotificationChannel
                                .getChannelId(account.getEmailAddress(), false))
                .build();
        // Disable heads-up display for this notification
        notification.extras.putInt("headsup", 0);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Target of the handler thread's delayed message; flushes whatever accumulated after the
     * immediate flush.
     */
    static void processDelayedNotifications(Context context) {
        flushPendingNotifications(context);
    }

    private static void clearAllNotifications(Context context) {
        NotificationUtils.clearAllNotifications(context);
    }

    /**
     * Merge and schedule happen under one lock, so a flush on the handler thread can't slip
     * between adding the messages and the throttle check.
     */
    private static void addMessageChanges(Context context, long accountId,
            HashMap<Long, ArrayList<String>> addMessageList) {
        synchronized (lock) {
            HnUtils.addPendingNewMessages(accountId, addMessageList);
            scheduleDelayedNotification(context);
        }
    }

    /**
     * Runs with lock held. Example: last flush at t=0 and a batch at t=3000 gives updateInterval
     * 3000, so the batch only waits; the message posted at t=0 fires at t=5000 and flushes it. A
     * batch at t=6000 instead flushes at once and posts a new message for t=11000.
     */
    private static void scheduleDelayedNotification(Context context) {
        long currentTime = System.currentTimeMillis();
        long updateInterval = currentTime - lastNotificationTime;
        // Send at most one batch of notifications per interval
        if (updateInterval > NOTIFICATION_UPDATE_INTERVAL) {
            initNotificationThread();
            // A leftover delayed message is dropped because the immediate flush below sends what
            // it would have sent.
            if (handler.hasMessages(0)) {
                LogUtils.i("NotificationController", "message is not handled after 5s");
                handler.removeMessages(0);
            }
            // Recorded before flushing so the new window starts with this batch.
            lastNotificationTime = currentTime;
            handler.sendMessageDelayed(Message.obtain(handler, NOTICE_HANDDER_MSG, context),
                    NOTIFICATION_UPDATE_INTERVAL);
            flushPendingNotifications(context);
        } else {
            LogUtils.i("NotificationController", "The new notification will send after %d millis",
                    NOTIFICATION_UPDATE_INTERVAL - updateInterval);
        }
    }

    /**
     * Sends one set of notifications per account in the pending map, then empties it, so each
     * pending entry reaches sendNotifications once. The monitor is reentrant, so calling this from
     * scheduleDelayedNotification, which already holds lock, does not deadlock. When
     * delayedNotification is set, all notifications are cleared first.
     */
    private static void flushPendingNotifications(Context context) {
        synchronized (lock) {
            if (delayedNotification) {
                delayedNotification = false;
                clearAllNotifications(context);
            }

            for (Iterator<Map.Entry<Long, HashMap<Long, ArrayList<String>>>> it =
                         (HnUtils.pendingNewMessages
                         .entrySet()).iterator(); it.hasNext(); ) {
                Map.Entry<Long, HashMap<Long, ArrayList<String>>> entry = it.next();
                Long accountId = entry.getKey();
                HashMap<Long, ArrayList<String>> messages = entry.getValue();
                NotificationUtils.sendNotifications(context, accountId, messages);
            }
            // The map is cleared after the loop instead of removing entries while iterating.
            HnUtils.pendingNewMessages.clear();
        }
    }

    /**
     * Synchronized on the class so two first callers can't each start a thread. The
     * NotificationThread constructor blocks until its looper exists, so the handler is always
     * built on a ready looper.
     */
    private static synchronized void initNotificationThread() {
        if (notificationThread == null) {
            notificationThread = new NotificationThread();
            handler = new Handler(notificationThread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    LogUtils.i("NotificationController", "Delayed notification processing");
                    // msg.obj is the Context that scheduleDelayedNotification put in the message.
                    processDelayedNotifications((Context) msg.obj);
                    return true;
                }
            });
        }
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    static public synchronized NotificationController getInstance(Context _context) {
        if (instance == null) {
            instance = new NotificationController(_context);
        }
        return instance;
    }

    /**
     * Null or empty maps are ignored. Otherwise this runs on the caller's thread and may wait on
     * lock.
     */
    static public void notifyMessageChanged(Context context, long accountId,
            HashMap<Long, ArrayList<String>> newEmailServerIdsMap) {
        LogUtils.d("NotificationController", "notifyMessageChanged->accountId=%d", accountId);
        if (newEmailServerIdsMap == null || newEmailServerIdsMap.size() <= 0) {
            return;
        }
        addMessageChanges(context, accountId, newEmailServerIdsMap);
    }

    /**
     * Runs the update on a fresh thread so the caller never waits on lock or on notification
     * building.
     */
    private static void postMessageChanged(final Context context, final long accountId,
            final HashMap<Long, ArrayList<String>> map) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyMessageChanged(context, accountId, map);
            }
        }).start();
    }

    /**
     * The account id defaults to -1 when absent. Only a non-null, non-empty map from the bundle is
     * forwarded, and it goes through a background thread.
     */
    static public void notifyMessageChangedFromExchange(Context context,
            Bundle bundle) {
        if (context == null || bundle == null) {
            LogUtils.w("NotificationController",
                    "notifyMessageChangedfromExchange context = null || bundle == null, return");
            return;
        }
        long accountId = bundle.getLong("extra_account_id", -1);
        HashMap<Long, ArrayList<String>> newEmailServerIdsMap = (HashMap<Long, ArrayList<String>>)
                bundle.getSerializable(
                "extra_new_email_server_ids");
        if (newEmailServerIdsMap == null || newEmailServerIdsMap.size() == 0) {
            LogUtils.d("NotificationController",
                    "notifyMessageChangedfromExchange newEmailServerIdsMap = null");
        } else {
            postMessageChanged(context, accountId, newEmailServerIdsMap);
        }
    }

    /**
     * With extra_delay_notification set, nothing is shown now; a NotificatonHandler receives
     * message 999 after 2000 ms. Otherwise the exit status code is mapped to a MessagingException
     * and passed to notifyFailed.
     */
    static public void notifySentFailedFromExchange(Context context,
            Bundle bundle) {
        if (bundle == null || context == null) {
            LogUtils.w("NotificationController", "notifySentFailedFromExchange, context or "
                    + "bundle is null.");
            return;
        }
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long accountId = bundle.getLong("extra_account_id", -1);
        boolean needDelayed = bundle.getBoolean("extra_delay_notification", false);
        if (needDelayed) {
            LogUtils.d("NotificationController", "send Empty Message Delayed");
            Handler h = new NotificatonHandler(context, accountId, null, nm);
            h.sendEmptyMessageDelayed(999, 2000);
        } else {
            LogUtils.d("NotificationController", "notify Failed Messages");
            int exitStatusCode = bundle.getInt("extra_exitstatus_code", -1);
            MessagingException me = null;
            // Codes 1, 4 and 7 share one exception type. 218 and 219 keep their own types only
            // while their feature switches are on. Any other code, including the -1 default,
            // becomes a network-error message.
            switch (exitStatusCode) {
                case 1:
                case 4:
                case 7:
                    me = new MessagingException(1);
                    break;
                case 999:
                    me = new MessagingException(999);
                    break;
                default:
                    if (HnNotificationUtils.isSendFailToastEnabled() && exitStatusCode == 218) {
                        me = new MessagingException(218);
                    } else if (HnNotificationUtils.isSendRetryEnabled() && exitStatusCode == 219) {
                        me = new MessagingException(219);
                    } else {
                        me = new MessagingException(context.getResources()
                                .getString(R.string.status_network_error));
                    }
            }
            NotificationUtils.notifyFailed(context, accountId, me);
        }
    }

    /**
     * When createFailedNotification returns a notice, it is posted under 1000 + accountId (account
     * 7 gives id 1007), failed-send reports are reset, and message 1000 reaches a
     * NotificatonHandler after 2000 ms. When it returns null, only message 1000 is sent, after 500
     * ms. The subject defaults to the empty string.
     */
    static public void notifySentSucceededFromExchange(Context context,
            final Bundle bundle) {
        if (context == null || bundle == null) {
            LogUtils.w("NotificationController",
                    "notifySentSucceedFromExchange, context or bundle is null.");
            return;
        }
        String subject = bundle.getString("extra_massge_subject", "");
        long accountId = bundle.getLong("extra_account_id", -1);

        Notification notification = NotificationUtils.createFailedNotification(accountId, null,
                subject, context);

        final NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Handler h = new NotificatonHandler(context, accountId, null, nm);

        if (notification != null) {
            notification.extras.putInt("headsup", 0);
            nm.notify((int) (1000L + accountId), notification);
            NotificationUtils.resetSentFailedReports(context, accountId);
            h.sendEmptyMessageDelayed(1000, 2000);
        } else {
            h.sendEmptyMessageDelayed(1000, 500);
            LogUtils.i("NotificationController", "notifySentSucceedFromExchange cancel id ="
                    + (accountId + 1000L));
        }
    }

    /**
     * Example: account 3 gives 536870912 + 3 = 536870915 (0x20000003). The cast comes before the
     * addition; for any id that fits in an int this equals the long sum used in
     * cancelAccountNotifications.
     */
    static public int getLoginFailedNotificationId(long accountId) {
        return (int) accountId + 536870912;
    }


    /**
     * Only the top four bits are compared, so 805306368 (0x30000000) plus any account id below
     * 0x10000000 matches. Example: 805306373 & 0xf0000000 = 805306368, true; a login-failure id
     * 536870917 gives 0x20000000, false.
     */
    private static boolean isSecurityNotificationId(int notificationId) {
        return (notificationId & 0xf0000000) == 805306368;
    }

    /**
     * Without notification permission, the expiry goes to onPasswordExpired with notice 2.
     * Otherwise the stored notice is reset to 0, the notice is posted as id 5, and id 4, the
     * expiring warning, is cancelled because this one supersedes it.
     */
    public void showPasswordExpiredNotificationSynchronous(long accountId) {
        Account account = Account.restoreAccountWithId(appContext, accountId);
        if (account == null) {
            return;
        }
        if (!PermissionUtils.hasPermission(Manifest.permission.POST_NOTIFICATIONS,
                appContext)) {
            onPasswordExpired(account, 2);
        } else {
            LogUtils.i("NotificationController", "showPasswordExpiredNotificationSynchronous");
            AccountPreferences prefs = AccountPreferences.getInstance(appContext,
                    account.getEmailAddress());
            prefs.setSecurityNotice(0);
            final Intent clickIntent = AccountSecurity.createPasswordExpirationIntent(appContext,
                    accountId, true);
            String contentText = account.getDisplayName();
            int subjectId = R.string.password_expired_ticker;
            int contentTitleId = R.string.password_expired_content_title;
            String tickerText = appContext.getString(subjectId);
            String contentTitle = appContext.getString(contentTitleId);
            showNotification(accountId, tickerText, contentTitle, contentText, clickIntent,
                    5);
            notificationManager.cancel(4);
        }
    }

    /**
     * If the foreground activity is an AllInOneActivity with an email module, the module handles
     * the notice at once. Otherwise the notice code is saved in the account's preferences and the
     * static expiring flag is set. The two password methods reset the stored code to 0 when they
     * post instead.
     */
    private void onPasswordExpired(Account account, int notify) {
        LogUtils.i("NotificationController", "onPasswordExpired: " + notify);
        Activity ac = EmailApplication.getCurrentActivity();
        if ((ac instanceof AllInOneActivity)) {
            EmailModule module = ((AllInOneActivity) ac).getEmailModule();
            if (module != null) {
                module.handlePasswordExpire(account.getEmailAddress(), notify);
                return;
            }
        }
        AccountPreferences prefs = AccountPreferences.getInstance(appContext,
                account.getEmailAddress());
        prefs.setSecurityNotice(notify);
        EmailModule.setPasswordExpiring(true);
    }

    /**
     * Cancels inbox notifications and failed-send reports for the account, then the three
     * per-account ids at bases 0x20000000 (login failed), 0x30000000 (security) and 0x40000000.
     */
    public static void cancelAccountNotifications(Context context,
            android.accounts.Account amAccount, long accountId) {
        if (context == null || amAccount == null) {
            LogUtils.w("NotificationController",
                    "cancelAccountNotification-> context or amAccount is null.");
            return;
        }
        NotificationUtils.cancelAllForAccount(context, amAccount,
                Mailbox.findMailboxOfType(context, accountId, Mailbox.TYPE_INBOX));
        NotificationUtils.resetSentFailedReports(context, accountId);
        NotificationManager nm = getInstance(context).notificationManager;
        nm.cancel((int) (536870912L + accountId));
        nm.cancel((int) (805306368L + accountId));
        nm.cancel((int) (1073741824L + accountId));
        if ("com.android.email.exchange".equals(amAccount.type)) {
            long minDuration = SecurityPolicy.findShortestExpiration(context);
            if (minDuration == accountId) {
                getInstance(context).cancelPasswordNotifications();
            }
        }
    }

    /**
     * Tells the user that the administrator's policy removed the account: a notice with its name
     * on the device management channel, one per account.
     */
    public static void notifyAccountDeleted(Context context, android.accounts.Account amAccount,
            String displayName) {
        if (context == null || amAccount == null) {
            LogUtils.w("NotificationController", "notifyAccountDeleted-> context or amAccount is null.");
            return;
        }
        // The channel is set up before the builder refers to "email_mdm_channel_id". The notice is
        // posted with tag amAccount.name and id 11, and the tag keeps one account's notice from
        // replacing another's.
        NotificationUtils$MailNotificationChannel.initMdmChannel(context, true);
        Notification notification = NotificationUtils.createNotificationBuilder(context,
                "email_mdm_channel_id", true)
                .setContentTitle(context.getString(R.string.mdm_account_deleted_notification_title))
                .setContentText(displayName).setSmallIcon(R.drawable.ic_notification_icon)
                .setWhen(System.currentTimeMillis()).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(amAccount.name, 11, notification);
    }

    /**
     * Looks up the AccountManager account through the service info for the account. When no
     * service info is found, it returns without cancelling anything.
     */
    public static void cancelNotifications(Context context, Account account) {
        if (context == null || account == null) {
            LogUtils.w("NotificationController",
                    "cancelNotifications-> context or account is null.");
            return;
        }
        EmailServiceUtils.EmailServiceInfo info =
                EmailServiceUtils.getServiceInfoForAccount(context, account.id);
        if (info == null) {
            LogUtils.d("NotificationController", "Can't cancel notification for missing account %d",
                    account.id);
            return;
        }
        cancelAccountNotifications(context, account.getAccountManagerAccount(info.accountType),
                account.id);
    }

    public void showLoginFailedNotification(long accountId) {
        showLoginFailedNotificationForReason(accountId, null);
    }

    /**
     * Skips when ReLoginDialog already has this account pending, so the user doesn't see both. It
     * needs both the account and its mailbox of type 0, and reason is only logged. The notice goes
     * under getLoginFailedNotificationId, the id that cancelLoginFailedNotification removes.
     */
    public void showLoginFailedNotificationForReason(long accountId, String reason) {
        Mailbox mailbox;
        if (ReLoginDialog.getPendingAccountId() == accountId) {
            LogUtils.i("NotificationController",
                    "showLoginFailedNotification->Already show Login Failed Notification");
            return;
        }
        LogUtils.v("NotificationController", "showLoginFailedNotification->reason:" + reason);
        final Account account = Account.restoreAccountWithId(appContext, accountId);
        if (account == null || (mailbox = Mailbox
                .restoreMailboxOfType(appContext, account.id, 0)) == null) {
            return;
        }

        final Intent clickIntent = ReLoginHelper.getInboxIntent(appContext, accountId);
        String contentText = account.getDisplayName();
        // showNotification restores the account from the mailbox's accountKey rather than from
        // accountId directly.
        long id = mailbox.accountKey;

        String tickerText = appContext.getString(R.string.login_failed_ticker, account.displayName);
        String contentTitle = appContext.getString(R.string.login_failed_title);
        showNotification(id, tickerText, contentTitle, contentText, clickIntent,
                getLoginFailedNotificationId(accountId));
    }

    /**
     * Same permission fallback as the expired case, but with notice 1. The warning is posted as id
     * 4 and leaves id 5 alone.
     */
    public void showPasswordExpiringNotificationSynchronous(long accountId) {
        Account account = Account.restoreAccountWithId(appContext, accountId);
        if (account == null) {
            return;
        }
        if (!PermissionUtils.hasPermission(Manifest.permission.POST_NOTIFICATIONS,
                appContext)) {
            onPasswordExpired(account, 1);
            return;
        }
        LogUtils.i("NotificationController", "showPasswordExpiringNotificationSynchronous");
        AccountPreferences prefs = AccountPreferences.getInstance(appContext,
                account.getEmailAddress());
        prefs.setSecurityNotice(0);
        final Intent clickIntent = AccountSecurity.createPasswordExpirationIntent(appContext,
                accountId, false);
        String contentText = account.getDisplayName();
        int subjectId = R.string.password_expire_warning_ticker_fmt;
        int contentTitleId = R.string.password_expire_warning_content_title;
        String tickerText = appContext.getString(subjectId, contentText);
        String contentTitle = appContext.getString(contentTitleId);

        showNotification(accountId, tickerText, contentTitle, contentText, clickIntent,
                4);
    }

    /**
     * Security-needed and security-unsupported share the id 805306368 + account id, so whichever
     * is posted last replaces the other, and cancelSecurityNotification clears either.
     */
    public void showSecurityNeededNotification(Account amAccount) {
        final Intent clickIntent = AccountSecurity.createSecurityUpdateIntent(appContext,
                amAccount.id, false);
        String contentText = amAccount.getDisplayName();
        int subjectId = R.string.security_needed_ticker_fmt;
        int contentTitleId = R.string.security_notification_content_update_title;
        String tickerText = appContext.getString(subjectId, contentText);
        String contentTitle = appContext.getString(contentTitleId);

        LogUtils.i("NotificationController", "showSecurityNeededNotification");
        showNotification(amAccount.id, tickerText, contentTitle, contentText, clickIntent,
                (int) (805306368L + amAccount.id));
    }

    public void showSecurityUnsupportedNotification(Account amAccount) {
        final Intent clickIntent = AccountSettings.createAccountSettingsIntent(appContext,
                amAccount.id, null, null, null);
        String contentText = amAccount.getDisplayName();
        int subjectId = R.string.security_unsupported_ticker_fmt;
        int contentTitleId = R.string.security_notification_content_unsupported_title;
        String tickerText = appContext.getString(subjectId, contentText);
        String contentTitle = appContext.getString(contentTitleId);

        LogUtils.v("NotificationController", "showSecurityUnsupportedNotification");
        showNotification(amAccount.id, tickerText, contentTitle, contentText, clickIntent,
                (int) (805306368L + amAccount.id));
    }

    public void cancelLoginFailedNotification(long accountId) {
        LogUtils.v("NotificationController",
                "cancelLoginFailedNotification->accountId:" + accountId);
        notificationManager.cancel(getLoginFailedNotificationId(accountId));
    }

    /**
     * Ids 4 and 5 are single global ids, not per-account like the other notices.
     */
    public void cancelPasswordNotifications() {
        notificationManager.cancel(4);
        notificationManager.cancel(5);
    }

    /**
     * Reads every account id off the calling thread and cancels each account's security notice.
     */
    public void cancelSecurityNotifications() {
        EmailAsyncTask.runAsync(new Runnable() {
            @Override
            public void run() {
                Cursor c = appContext.getContentResolver().query(Account.CONTENT_URI,
                        EmailContent.ID_PROJECTION, null, null, null);
                try {
                    while (c.moveToNext()) {
                        long accountId = c.getLong(0);
                        notificationManager.cancel(
                                (int) (accountId + 805306368L));
                    }
                } finally {
                    c.close();
                }
            }
        });
    }

    public void cancelSecurityNotification(long accountId) {
        notificationManager.cancel(
                (int) (accountId + 805306368L));
    }

    /**
     * Clears the stored inbox-notification setting for each AccountManager account of the Exchange
     * type; other account types are untouched.
     */
    public void resetExchangeAccountPreferences() {
        AccountManager am = AccountManager.get(appContext);
        android.accounts.Account[] amAccounts = am.getAccountsByType(
                "com.android.email.exchange");
        for (android.accounts.Account amAccount : amAccounts) {
            AccountPreferences accountPreferences = AccountPreferences.getInstance(appContext,
                    amAccount.name);
            accountPreferences.clearInboxNotificationsEnabled();
        }
    }

    /**
     * One looper thread at background priority. The constructor returns only after run has
     * prepared the looper, so getLooper never returns null afterwards.
     */
    private static class NotificationThread implements Runnable {
        private Looper looper;
        private final Object lock = new Object();

        NotificationThread() {
            Thread thread = new Thread(null, this, "EmailNotification");
            thread.start();
            synchronized (lock) {
                while (looper == null) {
                    try {
                        // Interrupts are swallowed and the wait resumes, so construction returns
                        // only once looper is set.
                        lock.wait();
                    } catch (InterruptedException e) {
                        // Keep waiting until the looper is ready
                    }
                }
            }
        }

        public Looper getLooper() {
            return looper;
        }

        @Override
        public void run() {
            synchronized (lock) {
                // Preparing the looper and notifying happen under lock, so the waiting constructor
                // can't miss the notify.
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notifyAll();
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Looper.loop();
        }
    }
}
