/*
 * Bound by the sync framework, this service hands out one lazily built adapter whose onPerformSync
 * calls performSync2, which runs a single Exchange email sync. performSync2 resolves the Exchange
 * account and lets the optional customization hook and an interval check veto the sync. It then
 * either syncs through the bound IEmailService or, for push-only requests, asks that service to
 * delete the account. After a sync it folds the result into SyncResult, may show a
 * connection-error toast, sends any pending message-change notification and reports
 * pull-to-refresh. The service stops itself at creation when there is no Exchange account.
 */
package com.android.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService;
import com.android.exchange.eas.EasPing;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.EasUtils;

public class EmailSyncAdapterService extends AbstractSyncAdapterService {
    private static final Object sSyncAdapterLock = new Object();

    private static final String TAG = "Exchange->EmailSyncAdapterService->easemail->";
    private AbstractThreadedSyncAdapter syncAdapter = null;
    /**
     * Shared customization hook: every constructed service reassigns it, and performSync2 reads it
     * statically, checking for null before use.
     */
    private static HnCustEmailSyncAdapterService hnCustService = null;

    public EmailSyncAdapterService() {
        hnCustService = (HnCustEmailSyncAdapterService) HnCustUtils.createObj(HnCustEmailSyncAdapterService.class);
    }

    @Override
    public void onCreate() {
        LogUtils.v(TAG, "EmailSyncAdapterService.onCreate()");
        super.onCreate();

        // With no Exchange account there is nothing to sync, so the service stops instead of
        // staying started.
        if (HnUtils.isNoEasAccountExist(this)) {
            LogUtils.i(TAG, "EmailSyncAdapterService.onCreate()->has no eas account");
            stopSelf();
            return;
        }

        // Starting itself keeps the service in the started state beyond its bindings; if the
        // platform refuses the start with IllegalStateException, it is only logged and creation
        // still completes.
        try {
            startService(new Intent(this, EmailSyncAdapterService.class));
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, "startService " + e);
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.v(TAG, "EmailSyncAdapterService.onDestroy()");
        super.onDestroy();
    }

    /**
     * Sends the account's pending notify data only when the account was flagged, then clears the
     * flag so the next sync does not resend it unless it is flagged again.
     */
    private static void notifyMessageChanged(Context context, long accountId) {
        boolean isAccoutNotified = HnUtils.isAccountNotified(accountId);
        LogUtils.i(TAG, "notifyMessageChanged->isAccoutNotified : " + isAccoutNotified +
                " accountId : " + accountId);
        if (isAccoutNotified) {
            EasUtils.notifyMessageChangedToEmail(context, accountId, HnUtils.getAccountNotifyData(accountId));
            HnUtils.resetAccountNotified(accountId);
        }
    }

    public static void performSync2(Context context, Account account, IEmailService emailService,
        Bundle extras, SyncResult syncResult) {
        com.android.emailcommon.provider.Account emailAccount;
        try {
            LogUtils.i(TAG, "performSync email starting %s, %s-spot-",
                    HnUtils.accountToString(account), extras.toString());
            // Read before addSyncAdapterServiceType changes extras, so it reflects whether the
            // request arrived with no extras at all.
            boolean isBundleEmpty = extras.isEmpty();
            EasUtils.addSyncAdapterServiceType(extras, 1);
            emailAccount = com.android.emailcommon.provider.Account.getExchangeAccount(context, account);
            LogUtils.i(TAG, "performSync()->getExchangeAccount end; isBundleEmpty:" + isBundleEmpty);
            if (emailAccount == null) {
                LogUtils.w(TAG, "performSync() - Could not find an Account, skipping email sync.");
                return;
            }

            // A true answer from the customization hook ends the sync before any network work.
            if (hnCustService != null
                    && hnCustService.shouldStopSync(context, extras, emailAccount)) {
                LogUtils.i(TAG, "onPerformSync stopped in roaming");
                return;
            }

            // Interval -1 means "never"; mailbox type 0 is the inbox
            if (isBundleEmpty && emailAccount.getSyncInterval(context, true) == -1 &&
                Mailbox.findMailboxByType(context, emailAccount.id, 0) != null) {
                LogUtils.w(TAG, "performSync:stop when bundle empty, inbox not null and interval is never!");
                return;
            }

            // Push-only requests skip the sync and ask the email service to delete the account
            // instead; a failure there is only logged.
            if (!Mailbox.isMailboxPushOnly(extras)) {
                try {
                    LogUtils.i(TAG, "performSync->sync");
                    // Sampled before syncMailbox so it can be compared with the inbox sync key
                    // afterwards.
                    boolean initialSyncKey = EasUtils.isInitialSyncKeyForMailbox(context, emailAccount.id, 0);
                    int result = emailService.syncMailbox(emailAccount.id, extras);
                    updateSyncResult(result, syncResult);
                    reportSyncStatus(context, syncResult, result, emailAccount);

                    boolean sendOnly = extras.getBoolean("__send_only__");
                    // Interval -2 means push
                    if(emailAccount.getSyncInterval(context, true) == -2 && initialSyncKey && !sendOnly) {
                        boolean synckey = EasUtils.isInitialSyncKeyForMailbox(context, emailAccount.id, 0);
                        // Reached for a push account whose inbox sync key was initial before this
                        // sync and is not now, as after a first sync that obtained a key; only in
                        // that case is EasPing.requestSync called.
                        if(!synckey) {
                            LogUtils.i(TAG, "performSync->auto push & init synckey, do requestsyc..acct:"+ HnUtils.accountToString(account));
                            EasPing.requestSync(account);
                        }
                    }
                } catch (RemoteException e) {
                    // We catch remote exceptions because we don't want them to bubble up
                    // and crash us here
                    LogUtils.e(TAG, e, "While trying to pushModify within onPerformSync");
                }

                boolean isUpdateUISyncStatus = extras.getBoolean("__isUpdateUISyncStatus__", true);
                // The toast shows only when the caller did not turn UI status updates off (they
                // default on), the sync hit at least one I/O exception and the request carried
                // extras; an account deleted during the sync gets a log line instead.
                if (isUpdateUISyncStatus && syncResult.stats.numIoExceptions > 0
                        && !isBundleEmpty) {
                    boolean accountExist = com.android.emailcommon.provider.Account.isAccountExist(context, emailAccount.id);
                    if (accountExist) {
                        LogUtils.w(TAG,
                                "onPerformSync->numIoExceptions > 0, show connection error toast: accountId = "
                                        + emailAccount.id);
                        HnUtils.showToast(
                                context,
                                context.getString(
                                        R.string.account_setup_failed_dlg_server_message_fmt,
                                        emailAccount.emailAddress), true);
                    } else {
                        LogUtils.w(TAG,
                                "performSync->numIoExceptions > 0, account not exist: accountId = "
                                        + emailAccount.id);
                    }
                }

                // Captured before clearStatsExceptionsInSyncResult runs, so the pull-to-refresh
                // report below still sees whether this sync failed.
                boolean isSyncError = syncResult.hasError();
                HnUtils.clearStatsExceptionsInSyncResult(syncResult);

                notifyMessageChanged(context, emailAccount.id);

                boolean isPullToRefreshDone = extras.getBoolean("__pullToRefreshDone__", false);
                LogUtils.i(TAG, "reportData->performSync->isPullToRefreshDone:"+ isPullToRefreshDone + " isSyncError = " + isSyncError);
                // Pull-to-refresh is reported only for a sync that finished without error.
                if(isPullToRefreshDone && !isSyncError) {
                    EmailBigDataReport.reportPullToRefresh(context);
                }

                LogUtils.i(TAG, "performSync email finished %s, %s-spot-",
                        HnUtils.accountToString(account), extras.toString());
            } else {
                LogUtils.i(TAG, "performSync: mailbox push only");
                try {
                    emailService.deleteAccount(emailAccount.id);
                } catch (Exception e) {
                    // We catch remote exceptions because we don't want them to bubble up
                    // and crash us here
                    LogUtils.e(TAG, e, "While trying to pushModify within onPerformSync");
                }
            }
        } catch (BadParcelableException e) {
            // Malformed extras and any other exception are logged and swallowed here, so
            // onPerformSync never throws to the framework.
            LogUtils.w(TAG, "onPerformSync -> BadParcelableException: ", e);
        } catch (Exception e) {
            LogUtils.w(TAG, "onPerformSync -> Exception: ", e);
        }
    }

    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        // The lock is static while syncAdapter is per instance, so each service instance builds
        // its adapter at most once and concurrent callers share it.
        Object obj = sSyncAdapterLock;
        LogUtils.i(TAG, "getSyncAdapter sSyncAdapterLock: " + obj);
        synchronized (obj) {
            if (syncAdapter == null) {
                // The service is passed both as owner and as Context.
                syncAdapter = new EmailSyncAdapterService$SyncAdapterImpl(this, this);
            }
            LogUtils.i(TAG, "getSyncAdapter sSyncAdapter end: " + syncAdapter);
            return syncAdapter;
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

}
