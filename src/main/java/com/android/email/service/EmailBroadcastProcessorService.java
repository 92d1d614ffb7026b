/*
 * Runs the app's broadcast and device-policy work through one shared handler object. The static
 * send methods wrap each request in an Intent carrying one of two private actions and pass it to
 * the singleton's sendIntent, and handleIntent later dispatches on that action. Wrapped broadcasts
 * are unwrapped and routed by their own action to boot, account-change or locale handling. Policy
 * messages pass their int code on to SecurityPolicy. Boot and account-change handling both end in
 * reconcileAccounts, which syncs accounts and then turns the "eas" service off or the services on.
 */
package com.android.email.service;

import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.SecurityPolicy;
import com.android.email.provider.AccountReconciler;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.utils.NotificationActionUtils;
import com.android.mail.utils.NotificationUtils;
import com.android.mail.utils.NotificationUtils$MailNotificationChannel;
import com.hihonor.email.receiver.BootCompleteReceiver;
import com.hihonor.email.service.PeakSchedulingService;
import com.hihonor.email.utils.SignatureHelper;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmUtils;
import com.hihonor.mail.utils.IntentHandlerThread;

/**
 * Handles broadcasts forwarded by {@link EmailBroadcastReceiver} and device policy
 * messages on a background handler thread.
 */
public class EmailBroadcastProcessorService extends IntentHandlerThread {
    /**
     * Created lazily; volatile so that the double-checked locking in getInstance hands other
     * threads a fully built object.
     */
    private static volatile EmailBroadcastProcessorService instance;

    private static final String TAG = "EmailBroadcastProcessorService";

    /**
     * Marks a request that wraps a forwarded broadcast, as opposed to the device-policy action
     * below.
     */
    private static final String ACTION_RECEIVER = "broadcast_receiver";
    private static final String ACTION_DEVICE_POLICY_MESSAGE = "com.android.email.devicepolicy";
    /**
     * Extra holding the int policy code; handleIntent reads it with -1 as the default when it is
     * absent.
     */
    private static final String EXTRA_DEVICE_POLICY_MESSAGE = "message_code";

    /**
     * Private so that every caller shares the one instance from getInstance.
     */
    private EmailBroadcastProcessorService() {
    }

    /**
     * Disables the given component without killing the app.
     */
    private void disableComponent(Class<?> clazz) {
        Context context = EmailApplication.getInstance();
        ComponentName componentName = new ComponentName(context, clazz);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive, so handleBootCompleted can go on after
        // disabling its own receiver.
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public static EmailBroadcastProcessorService getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (EmailBroadcastProcessorService.class) {
                if (instance == null) {
                    instance = new EmailBroadcastProcessorService();
                }
            }
        }
        return instance;
    }

    /**
     * With no accounts it disables the boot receiver and returns early. Otherwise it reconciles
     * accounts, restarts peak scheduling if that is enabled, and then calls triggerKillSelf.
     */
    private void handleBootCompleted() {
        if (MailAppProvider.getAccountSize() == 0) {
            LogUtils.d(TAG, "onBootCompleted getAccountSize() == 0");
            // Disabling the receiver stops later boot broadcasts from reaching it while there are
            // no accounts.
            disableComponent(BootCompleteReceiver.class);
            // No activity has been started, so the process may end itself
            if (!EmailApplication.hasStartedActivities()) {
                HnUtils.triggerKillSelf(EmailApplication.getInstance());
            }
            return;
        }
        LogUtils.i(TAG, "onBootCompleted ");
        reconcileAccounts();

        // "restart" with -1L asks PeakSchedulingService to rebuild its schedule after the reboot.
        if (HnUtility.isPeakScheduleEnabled()) {
            // Start peak scheduler to reschedule here.
            PeakSchedulingService.dispatch(EmailApplication.getInstance(), "restart", -1L);
        }

        HnUtils.triggerKillSelf(EmailApplication.getInstance());
    }

    /**
     * Returns without reconciling while isSystemAccountChangeDisabled is true, so account
     * deletions in progress don't trigger reconciliation midway.
     */
    private void handleSystemAccountsChanged() {
        if (MdmUtils.isSystemAccountChangeDisabled()) {
            LogUtils.i(TAG,
                    "onSystemAccountChanged->MDM batch deleting imap/pop3 accounts, return!");
            return;
        }

        LogUtils.i(TAG, "System accounts updated.");
        reconcileAccounts();
        // Runs after reconciling so that notifications of removed accounts are refreshed against
        // the updated account list.
        NotificationActionUtils.refreshNotifications(EmailApplication.getInstance(), null, null);
    }

    /**
     * Stores the original broadcast under the standard EXTRA_INTENT key for handleIntent to
     * unwrap. A null broadcast from the receiver is still sent and ends in the "broadcastIntent is
     * null" warning.
     */
    public static void sendBroadcastIntent(Context context, Intent i) {
        Intent service = new Intent(context, EmailBroadcastProcessorService.class);
        service.setAction(ACTION_RECEIVER);
        service.putExtra("android.intent.extra.INTENT", i);
        EmailBroadcastProcessorService.getInstance().sendIntent(service);
    }

    /**
     * A code of -1 is what handleIntent substitutes when the extra is missing, so callers can't
     * tell that case apart from sending -1.
     */
    public static void sendDevicePolicyMessage(Context context, int message) {
        Intent i = new Intent(context, EmailBroadcastProcessorService.class);
        i.setAction(ACTION_DEVICE_POLICY_MESSAGE);
        i.putExtra(EXTRA_DEVICE_POLICY_MESSAGE, message);
        EmailBroadcastProcessorService.getInstance().sendIntent(i);
    }

    /**
     * Ordering matters: the "eas" check runs after AccountReconciler so it sees the reconciled
     * accounts. No such account disables that service; otherwise every service is enabled.
     */
    private void reconcileAccounts() {
        AccountReconciler.reconcileAccounts(EmailApplication.getInstance());
        if (HnUtils.isNoEasAccountExist(EmailApplication.getInstance())) {
            EmailServiceUtils.disableService(EmailApplication.getInstance(), "eas");
        } else {
            EmailServiceUtils.enableServices(EmailApplication.getInstance());
        }
    }

    /**
     * Called with the Intents built by the two send methods. An unknown action is only logged, and
     * a null intent is dropped after the log line.
     */
    @Override
    protected void handleIntent(Intent intent) {
        LogUtils.i(TAG, "onHandleIntent->action is " + LogUtils.getActionFromIntent(intent));
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Context context = EmailApplication.getInstance();

        if (ACTION_RECEIVER.equals(action)) {
            Intent broadcastIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
            if (broadcastIntent == null) {
                LogUtils.w(TAG, "onHandleIntent->broadcastIntent is null");
                return;
            }
            String broadcastIntentAction = broadcastIntent.getAction();
            // Broadcast actions other than these three fall through and are ignored.
            if (Intent.ACTION_BOOT_COMPLETED.equals(broadcastIntentAction)) {
                handleBootCompleted();
            } else if (AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION.equals(broadcastIntentAction)) {
                handleSystemAccountsChanged();
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(broadcastIntentAction)) {
                // Locale change: signatures are re-flagged and notification channels rebuilt
                // before the existing notifications are re-posted, so the re-posted ones use the
                // new language.
                SignatureHelper.updateAllAccountSignatureFlag(context, true);
                HnUtils.initLanguageFlag();
                NotificationUtils$MailNotificationChannel.initChannels(context);
                NotificationUtils$MailNotificationChannel.initMdmChannel(context, false);
                NotificationUtils.resendNotificationsOnLocaleChange(context);
            }
        } else if (ACTION_DEVICE_POLICY_MESSAGE.equals(action)) {
            int message = intent.getIntExtra(EXTRA_DEVICE_POLICY_MESSAGE, -1);
            SecurityPolicy.handleDevicePolicyMessage(context, message);
        } else {
            LogUtils.w(TAG, "unknown action: " + action);
        }
    }
}
