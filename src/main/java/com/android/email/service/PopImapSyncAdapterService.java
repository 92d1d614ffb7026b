/*
 * Runs POP3 and IMAP mail sync for a system account handed over by the sync adapter. performSync
 * resolves the matching provider Account and decides whether to sync at all. It then takes mailbox
 * ids from the request bundle, from the mailbox types configured in Preferences, or, for upload
 * syncs, from mailboxes holding locally changed messages, and calls syncMailbox for each one.
 * syncMailbox checks MDM policy, mailbox flags, protocol and auto-sync, marks the mailbox row as
 * syncing, then sends mail or synchronizes through ImapService or Pop3Service, mapping failures
 * into SyncResult and status rows. A finally block in performSync closes the account cursor and,
 * once an account was found, posts pending notifications and closes store connections.
 */
package com.android.email.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.SyncExceptionProcesser;
import com.android.email.mail.Store;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.mail.providers.UIProvider;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.exchange.utility.EasUtils;

import java.util.ArrayList;

public class PopImapSyncAdapterService extends Service {
    private static final String TAG = "PopImapSyncAdapterService";

    /**
     * Created in onCreate and returned by onBind; null until onCreate has run.
     */
    private PopImapSyncAdapterService$SyncAdapterImpl syncAdapter = null;

    /**
     * Static singleton shared by every sync call in the process; it receives each
     * MessagingException except cause 5 and is told to exit in onDestroy.
     */
    private static SyncExceptionProcesser exceptionProcessor = SyncExceptionProcesser.getInstance();

    /**
     * Created through HnCustUtils.createObj; every use checks it for null, so performSync also
     * runs without it.
     */
    private static HnCustPopImapSyncAdapterService custService =
        (HnCustPopImapSyncAdapterService) HnCustUtils.createObj(HnCustPopImapSyncAdapterService.class);

    /**
     * Posts the per-account new-mail notification only when HnUtils reports the account as
     * notified, passing the data HnUtils holds for it, then resets that state so the next sync
     * starts again.
     */
    private static void notifyMessageChanged(Context aContext, long accountId) {
        if (aContext == null) {
            LogUtils.w(TAG, "notifyMessageChanged->context is null!");
            return;
        }
        boolean empty = HnUtils.isAccountNotified(accountId);
        LogUtils.d(TAG, "notifyMessageChanged->isAccoutNotified : " + empty + " accountId : " + accountId);
        if (empty) {
            NotificationController.notifyMessageChanged(aContext, accountId, HnUtils.getAccountNotifyData(accountId));
            HnUtils.resetAccountNotified(accountId);
        }
    }

    /**
     * Handles one sync request. The "upload" extra selects the changed-messages path,
     * "__send_only__" skips cancelSync, and "__isUpdateUISyncStatus__" (default true) controls
     * mailbox UI status writes and the error toast. An empty bundle marks a request that may be
     * skipped when the interval is never. Every exception, including an interrupt during the retry
     * sleep, is logged and swallowed.
     */
    public static void performSync(final Context context, android.accounts.Account account, final Bundle bundle,
        final SyncResult aSyncResult) {
        // Runs for every request, before any check below can return.
        EmailBigDataReport.reportSyncSetting(Preferences.getInstance(HnUtils.getAppContext()).isSyncAllFolders(),
            bundle.getInt("__deltaMessageCount__", 0));
        Cursor query = null;
        Account acct = null;
        boolean bundleIsEmpty;

        try {
            // A missing key counts as true, so UI status updates are on unless the caller turns
            // them off.
            final boolean updateUIUserRequest = bundle.getBoolean("__isUpdateUISyncStatus__", true);
            bundleIsEmpty = bundle.isEmpty();
            LogUtils.i(TAG,
                new StringBuilder().append("performSync->-mailboxsync-;").append("account name:")
                    .append(HnUtils.maskEmailAddress(account.name)).append(" ").append("account type:").append(
                    account.type).append(";").append("extras:").append(
                    bundle.toString()).append("; isBundleEmpty:").append(bundleIsEmpty).toString());
            // Provider accounts are matched by email address, so one address can return several
            // rows; getImapPop3Account keeps the first whose receive protocol is not EAS.
            query = context.getContentResolver()
                .query(Account.CONTENT_URI, Account.PROJECTION, "emailAddress=?",
                    new String[] {account.name}, null);
            acct = getImapPop3Account(context, query);
            boolean stopSync = false;
            HnCustPopImapSyncAdapterService cust = custService;
            if (cust != null) {
                // The hook sees the resolved account, which may still be null here.
                stopSync = cust.shouldStopSync(context, bundle, acct);
            }
            LogUtils.i(TAG, new StringBuilder().append("performSync:").append("-------").append(
                " stopSync").append(stopSync).toString());

            // Returning inside try still runs the finally block, which skips notify and close when
            // acct is null.
            if (acct == null || stopSync) {
                return;
            }

            // -1: the account's sync interval is "never"
            if (bundleIsEmpty && acct.getSyncInterval(context, false) == -1) {
                // When no inbox row exists yet, an empty-bundle request with interval never falls
                // through and syncs anyway; once an inbox exists, such requests stop here.
                Mailbox inbox = Mailbox.restoreMailboxOfType(context, acct.id, 0);
                if (inbox != null) {
                    LogUtils.w(TAG, "performSync:stop when bundle empty, inbox not null and interval is never!");
                    return;
                }
            }
            final String string;
            // A missing "upload" key reads as false, so ordinary requests take this branch.
            if (!bundle.getBoolean("upload")) {
                string = HnUtils.maskEmailAddress(acct.displayName);
                LogUtils.i(TAG,
                    new StringBuilder().append("performSync->").append("Sync request for ").append(string)
                        .append("; ").append("-mailboxsync-").toString());

                // A missing "__send_only__" key reads as false, so the call runs for every
                // non-send-only request.
                if (!bundle.getBoolean("__send_only__")) {
                    // the binder's cancelSync slot carries updateFolderList (see EmailServiceStub.cancelSync)
                    EmailServiceUtils.getService(context, acct.id).cancelSync(acct.id);
                }

                // Explicit ids in the bundle take priority; the configured mailbox types are used
                // only when the bundle names none.
                long[] syncParamMailboxIds = Mailbox.getMailboxIdsFromBundle(bundle);
                if (syncParamMailboxIds == null || syncParamMailboxIds.length == 0) {
                    final int[] syncMailboxTypes = getSyncMailboxTypes(context, acct);
                    syncParamMailboxIds = getMailboxIdsForSync(context, acct.id, syncMailboxTypes);
                    // Retries the lookup once after a one-second sleep on the sync thread; if it
                    // still finds nothing, the ids stay null and the loop below is skipped.
                    if (syncParamMailboxIds == null || syncParamMailboxIds.length == 0) {
                        LogUtils.w(TAG, new StringBuilder().append("onPerformSync->").append("Email ,performSync-> ")
                            .append("mailboxIds is empty,sleep 1 second and read ")
                            .append("from database again. emailAddress:").append(
                            HnUtils.maskEmailAddress(acct.emailAddress)).toString());
                        Thread.sleep(1000L);
                        syncParamMailboxIds = getMailboxIdsForSync(context, acct.id, syncMailboxTypes);
                    }
                }

                if (syncParamMailboxIds != null) {
                    // Both values are passed unchanged to every mailbox in this request.
                    boolean aUserRequest = bundle.getBoolean("__isUserRequest__", false);
                    int deltaMessageCount = bundle.getInt("__deltaMessageCount__", 0);
                    int length = syncParamMailboxIds.length;

                    // Mailboxes sync one after another on this thread; exceptions raised during a
                    // mailbox's sync are caught inside syncMailbox, so later mailboxes still run.
                    for (int syncIndex = 0; syncIndex < length; syncIndex++) {
                        syncMailbox(context, syncParamMailboxIds[syncIndex], bundle, aSyncResult, aUserRequest,
                            deltaMessageCount, updateUIUserRequest);
                    }

                    // Only user-visible requests (UI updates on and a non-empty bundle) toast a
                    // connection error; numIoExceptions is raised by syncMailbox for cause-1
                    // MessagingExceptions.
                    if (updateUIUserRequest
                        && aSyncResult.stats.numIoExceptions > 0 && !bundleIsEmpty) {
                        // The account can be deleted while its mailboxes sync; the toast is shown
                        // only if its id still exists.
                        if (Account.isValidId(context, acct.id)) {
                            LogUtils.w(TAG,
                                new StringBuilder().append("onPerformSync->").append("numIoExceptions > 0,").append(
                                    "show connection error toast: accountId = ").append(acct.id).toString());
                            HnUtils.showToast(context,
                                context.getString(R.string.account_setup_failed_dlg_server_message_fmt,
                                acct.emailAddress), true);
                        } else {
                            LogUtils.w(TAG,
                                new StringBuilder().append("onPerformSync->").append("numIoExceptions > 0,").append(
                                    "account not exist: accountId = ").append(acct.id).toString());
                        }
                    }
                }
            } else {
                // Upload path: only mailboxes that own rows in the updated-messages table are
                // synced, each once, with no UI status change and a delta count of 0.
                string = HnUtils.maskEmailAddress(acct.displayName);
                LogUtils.i(TAG,
                    new StringBuilder().append("performSync->").append("Upload sync request for ").append(string)
                        .append("; ").append("-mailboxsync-").toString());
                Cursor c = context.getContentResolver()
                    .query(EmailContent.Message.UPDATED_CONTENT_URI, new String[] {"mailboxKey"}, "accountKey=?",
                        new String[] {Long.toString(acct.id)}, null);

                try {
                    if (c != null) {
                        if (c.getCount() != 0) {
                            ArrayList<Long> mailboxIds = new ArrayList<Long>();

                            while (c.moveToNext()) {
                                Long mailboxId = c.getLong(0);
                                // Several changed messages can share a mailbox; contains keeps
                                // each id once, in first-seen order. For example, keys 5, 7, 5
                                // give syncs of 5 then 7.
                                if (!mailboxIds.contains(mailboxId)) {
                                    mailboxIds.add(mailboxId);
                                }
                            }

                            // Closed before the syncs start, so the cursor is not held open during
                            // the per-mailbox work.
                            c.close();
                            int size = mailboxIds.size();

                            for (int index = 0; index < size; index++) {
                                syncMailbox(context, mailboxIds.get(index), bundle, aSyncResult, false, 0, false);
                            }
                        } else {
                            LogUtils.d(TAG,
                                new StringBuilder().append("performSync->").append("-mailboxsync-; upload sync, ")
                                    .append("there is no changes, return directly.").toString());
                        }

                    } else {
                        LogUtils.d(TAG,
                            new StringBuilder().append("performSync->").append("-mailboxsync-; upload sync, ")
                                .append("there is no changes, return directly.").toString());
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }

                }
            }
        } catch (Exception e) {
            // Only a fixed message is logged and the exception is dropped; SyncResult keeps
            // whatever syncMailbox recorded.
            LogUtils.e(TAG,
                new StringBuilder().append("onPerformSync-->").append("Exceptions ").toString());
        } finally {
            if (query != null) {
                query.close();
            }

            // Runs even when a mailbox sync failed or returned early, so pending notifications are
            // posted and the Store's connections are released.
            if (acct != null) {
                notifyMessageChanged(context, acct.id);
                closeConnections(acct, context);
            }

            // Pull-to-refresh is reported only when the request flagged it and SyncResult.hasError
            // is false, so an IO or auth error counted by syncMailbox suppresses the report.
            boolean isPullToRefreshDone = bundle.getBoolean("__pullToRefreshDone__", false);
            boolean isSyncError = aSyncResult.hasError();
            LogUtils.d(TAG, new StringBuilder().append("performSync isPullToRefreshDone:")
                .append(isPullToRefreshDone).append(" isSyncError = ").append(
                isSyncError).toString());
            if (isPullToRefreshDone && !isSyncError) {
                EmailBigDataReport.reportPullToRefresh(context);
            }
        }

    }

    /**
     * Syncs or sends one mailbox by id. The checks run in order: MDM policy, mailbox row, owning
     * account, then flag bits. Each failure only logs. Past them, the try/finally makes sure the
     * mailbox row gets syncTime, plus a uiSyncStatus reset to 0 when UI updates are on, even on
     * the early returns inside the try.
     */
    private static void syncMailbox(Context aContext, long aMailboxId, Bundle aExtras, SyncResult aSyncResult,
        boolean aUserRequest, int deltaMessageCount, boolean updateUIUserRequest) {
        LogUtils.i(TAG,
            new StringBuilder().append("onPerformSync->").append("Email ,sync->").append("start mailboxId:")
                .append(aMailboxId).append(" ").append("uiRefresh:").append(aUserRequest).append(" ").append(
                "deltaMessageCount:").append(deltaMessageCount).append("; ").append(
                "isUpdateUiSyncStatus:").append(updateUIUserRequest).toString());
        TempDirectory.setTempDirectory(aContext);
        if (!MdmPolicyManager.getInstance().isPop3ImapAllowed()) {
            LogUtils.w(TAG, "sync->MDM restricts Imap or pop3 protocol!");
        } else {
            Mailbox aMailbox = Mailbox.restoreMailboxWithId(aContext, aMailboxId);
            if (aMailbox == null) {
                LogUtils.w(TAG, "sync->mailbox == null");
            } else {
                Account aAccount = Account.restoreAccountWithId(aContext, aMailbox.accountKey);
                if (aAccount == null) {
                    LogUtils.w(TAG, "sync->account == null");
                } else if ((8 & aMailbox.flags) == 0 && (16 & aMailbox.flags) == 0) {
                    LogUtils.w(TAG,
                        new StringBuilder().append("sync->").append(
                            "no FLAG_HOLDS_MAIL and FLAG_ACCEPTS_MOVED_MAIL, so won't sync.").append("mailbox name:")
                            .append(HnUtils.maskMailboxName(aMailbox.displayName, aMailbox.type))
                            .toString());
                } else {
                    ContentResolver contentResolver = aContext.getContentResolver();
                    Uri mailboxUri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, aMailboxId);
                    // Shared by the pre-sync update and the finally update, so when UI updates are
                    // on, the final write replaces the earlier uiSyncStatus with 0 and adds
                    // syncTime.
                    ContentValues cv = new ContentValues();

                    try {
                        String protocol = aAccount.getProtocol(aContext);
                        // A protocol other than IMAP or POP3 is only logged here; for mailboxes
                        // other than type 4, loadsFromServer below then returns false.
                        if (!HnUtils.isImapOrPop3(protocol)) {
                            LogUtils.w(TAG,
                                new StringBuilder().append("sync->").append("not a imap or pop3 account:protocol:")
                                    .append(protocol).toString());
                        } else {
                            // Builds the framework account from the email address and this app's
                            // account type, to read the auto-sync switch for the provider
                            // authority.
                            android.accounts.Account systemAccount = new android.accounts.Account(
                                aAccount.emailAddress, aContext.getString(R.string.account_manager_type_email));
                            // Type 4 ignores the auto-sync switch; every other type returns here
                            // when auto-sync is off, still passing through the finally block.
                            if (aMailbox.type != 4
                                && !ContentResolver.getSyncAutomatically(systemAccount, "com.android.email.provider")) {
                                LogUtils.w(TAG,
                                    new StringBuilder().append("sync->").append("imap or pop3 account:")
                                        .append(HnUtils.maskEmailAddress(aAccount.emailAddress))
                                        .append(" 's email sync is off.").toString());
                                return;
                            }
                        }

                        if (aMailbox.type != 4) {
                            // When this protocol does not load the mailbox from the server, its
                            // pending updated-message rows are deleted instead of synced, and the
                            // method returns through finally.
                            if (!loadsFromServer(aContext, aMailbox, protocol)) {
                                LogUtils.i(TAG,
                                    new StringBuilder().append("sync->")
                                        .append("Message.UPDATED_CONTENT_URI delete, mailbox.mId:")
                                        .append(aMailbox.id)
                                        .toString());
                                contentResolver.delete(EmailContent.Message.UPDATED_CONTENT_URI, "mailboxKey=?",
                                    new String[] {Long.toString(aMailbox.id)});
                                return;
                            }
                        }

                        LogUtils.i(TAG,
                            new StringBuilder().append("onPerformSync->").append("Email ,sync->").append(
                                "About to sync mailbox: ").append(
                                HnUtils.maskMailboxName(aMailbox.displayName, aMailbox.type)).append("; ").append(
                                "mailboxType:").append(aMailbox.getTypeName()).append(";").append(
                                "protocol:").append(protocol).toString());
                        int uiSyncStatus;
                        // User requests write 1 and others 4. The value is stored on the mailbox
                        // row only when updateUIUserRequest is true, but it is always folded into
                        // the status values passed to syncMailboxStatus.
                        if (aUserRequest) {
                            uiSyncStatus = 1;
                        } else {
                            uiSyncStatus = 4;
                        }

                        if (updateUIUserRequest) {
                            cv.put("uiSyncStatus", Integer.valueOf(uiSyncStatus));
                            LogUtils.d(TAG,
                                new StringBuilder().append("sync->")
                                    .append("mailbox update. mailboxUri:")
                                    .append(mailboxUri)
                                    .append("; cv.size:")
                                    .append(cv.size())
                                    .toString());
                            contentResolver.update(mailboxUri, cv, null, null);
                            LogUtils.i(TAG,
                                new StringBuilder().append("onPerformSync->").append("Email ,sync->").append(
                                    "update UI_SYNC_STATUS to loading.").append("-syncstatus-")
                                    .toString());
                        }

                        try {
                            // The legacy IMAP protocol string selects ImapService; any other
                            // protocol reaching the sync branch goes to Pop3Service.
                            String legacyImapProtocol = aContext.getString(R.string.protocol_legacy_imap);
                            LogUtils.i(TAG,
                                new StringBuilder().append("sync->").append("-mailboxsync-")
                                    .append("legacyImapProtocol: ")
                                    .append(legacyImapProtocol)
                                    .toString());
                            // outbox: send pending mail instead of syncing the mailbox
                            if (aMailbox.type == 4) {
                                long startTime;
                                LogUtils.d(TAG,
                                    new StringBuilder().append("sync->").append("-mailboxsync-")
                                        .append("->start sendMailImpl").toString());
                                startTime = System.currentTimeMillis();
                                // Sending runs on every type-4 sync, including send-only requests.
                                EmailServiceStub.sendMailImpl(aContext, aAccount.id, aExtras);
                                LogUtils.i(TAG,
                                    new StringBuilder().append("sync->").append("-mailboxsync-")
                                        .append("->end sendMailImpl; consuming:")
                                        .append(System.currentTimeMillis() - startTime).append("ms;")
                                        .toString());
                                boolean isSendOnly = aExtras.getBoolean("__send_only__");
                                // After sending, legacy IMAP accounts also process pending actions
                                // unless the request was send-only; other protocols stop after
                                // sending.
                                if (protocol.equals(legacyImapProtocol) && !isSendOnly) {
                                    startTime = System.currentTimeMillis();
                                    LogUtils.i(TAG,
                                        new StringBuilder().append("sync->").append("-mailboxsync-").append(
                                            "start processPendingActionsSynchronous.").toString());
                                    ImapService.processPendingActionsSynchronous(aContext, aAccount);
                                    LogUtils.i(TAG,
                                        new StringBuilder().append("sync->").append("-mailboxsync-").append(
                                            "end processPendingActionsSynchronous, consuming:").append(
                                            System.currentTimeMillis() - startTime).append("ms;").toString());
                                }
                            } else {
                                LogUtils.i(TAG,
                                    new StringBuilder().append("sync->").append("-mailboxsync-").append(
                                        "start syncMailboxStatus").toString());
                                // Status is reported twice around the sync: first with result code
                                // 1, then with the code the service returned. Both calls carry the
                                // same combined value built from uiSyncStatus and 0.
                                int iStatus = UIProvider.createSyncValue(uiSyncStatus, 0);
                                EmailServiceStatus.syncMailboxStatus(contentResolver, aExtras, aMailboxId, 1, 0,
                                    iStatus);
                                int aResult;
                                if (protocol.equals(legacyImapProtocol)) {
                                    LogUtils.i(TAG,
                                        new StringBuilder().append("sync->").append("-mailboxsync-")
                                            .append("->ImapService.synchronizeMailboxSynchronous start.")
                                            .toString());
                                    // IMAP receives only whether a delta was requested, while POP3
                                    // receives the count itself. For example, deltaMessageCount 25
                                    // gives true to IMAP and 25 to POP3, and 0 gives false and 0.
                                    aResult = ImapService.synchronizeMailboxSynchronous(aContext, aAccount, aMailbox,
                                        deltaMessageCount != 0, aUserRequest);
                                } else {
                                    LogUtils.i(TAG,
                                        new StringBuilder().append("sync->").append("-mailboxsync-")
                                            .append("->Pop3Service.synchronizeMailboxSynchronous start.")
                                            .toString());
                                    aResult = Pop3Service.synchronizeMailboxSynchronous(aContext, aAccount, aMailbox,
                                        deltaMessageCount);
                                }

                                EmailServiceStatus.syncMailboxStatus(contentResolver, aExtras, aMailboxId, aResult, 0,
                                    iStatus);
                                LogUtils.i(TAG,
                                    new StringBuilder().append("sync->").append("-mailboxsync-").append(
                                        "end syncMailboxStatus").toString());
                            }
                        } catch (MessagingException e) {
                            // Every branch reports result code 2 with its own second value for
                            // createSyncValue. Cause 1 uses 1 and increments numIoExceptions.
                            // Cause 5 uses 2, increments numAuthExceptions and shows the auth
                            // notification instead of posting to the exception processor. Cause 19
                            // uses 6, and anything else uses 5.
                            int cause1 = e.getExceptionType();
                            LogUtils.w(TAG,
                                new StringBuilder().append("sync->").append("-mailboxsync-").append(
                                    "->MessagingException occur: cause:").append(cause1)
                                    .append(", ")
                                    .append("mailbox.mId = ")
                                    .append(aMailbox.id)
                                    .toString());
                            int status;
                            if (cause1 == 1) {
                                status = UIProvider.createSyncValue(uiSyncStatus, 1);
                                EmailServiceStatus.syncMailboxStatus(contentResolver, aExtras, aMailboxId, 2, 0,
                                    status);
                                // performSync reads this count when deciding whether to show its
                                // connection-error toast.
                                aSyncResult.stats.numIoExceptions = aSyncResult.stats.numIoExceptions + 1L;
                                if (exceptionProcessor != null) {
                                    exceptionProcessor.postSyncException(e, aAccount.emailAddress);
                                }
                            } else if (cause1 == 5) {
                                status = UIProvider.createSyncValue(uiSyncStatus, 2);
                                EmailServiceStatus.syncMailboxStatus(contentResolver, aExtras, aMailboxId, 2, 0,
                                    status);
                                aSyncResult.stats.numAuthExceptions = aSyncResult.stats.numAuthExceptions + 1L;
                                EasUtils.showAuthNotification(aContext, aAccount.id, aAccount.emailAddress);
                            } else if (cause1 == 19) {
                                status = UIProvider.createSyncValue(uiSyncStatus, 6);
                                EmailServiceStatus.syncMailboxStatus(contentResolver, aExtras, aMailboxId, 2, 0,
                                    status);
                                if (exceptionProcessor != null) {
                                    exceptionProcessor.postSyncException(e, aAccount.emailAddress);
                                }
                            } else {
                                status = UIProvider.createSyncValue(uiSyncStatus, 5);
                                EmailServiceStatus.syncMailboxStatus(contentResolver, aExtras, aMailboxId, 2, 0,
                                    status);
                                if (exceptionProcessor != null) {
                                    exceptionProcessor.postSyncException(e, aAccount.emailAddress);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any other exception from the provider, store or services is logged
                        // without detail and leaves SyncResult unchanged.
                        LogUtils.w(TAG,
                            new StringBuilder().append("sync->").append("-mailboxsync-").append(
                                "Exception during sync ").append("Unknown exception")
                                .toString());
                    } finally {
                        if (updateUIUserRequest) {
                            cv.put("uiSyncStatus", Integer.valueOf(0));
                            LogUtils.i(TAG,
                                new StringBuilder().append("onPerformSync->").append("Email ,sync->").append(
                                    "update UI_SYNC_STATUS to ").append("SYNC_STATUS_NONE.")
                                    .append("-syncstatus-")
                                    .toString());
                        }

                        // syncTime is written on every path that reaches the outer try, including
                        // skipped mailboxes and failed syncs.
                        cv.put("syncTime", Long.valueOf(System.currentTimeMillis()));
                        LogUtils.d(TAG,
                            new StringBuilder().append("sync->").append("mailbox update. -> mailboxUri:")
                                .append(mailboxUri)
                                .append("; cv.size:")
                                .append(cv.size())
                                .toString());
                        contentResolver.update(mailboxUri, cv, null, null);
                        LogUtils.i(TAG,
                            new StringBuilder().append("onPerformSync->").append("Email ,sync->").append(
                                "end sync mailbox: ").append(
                                HnUtils.maskMailboxName(aMailbox.displayName, aMailbox.type)).append("; ").append(
                                "mailboxType:").append(aMailbox.getTypeName()).append(" ,").append(
                                "-mailboxsync-").append("update UI_SYNC_STATUS and synctime for ")
                                .append("mailbox, mailboxUri:").append(mailboxUri).toString());
                    }

                }
            }
        }
    }

    /**
     * Passes the sync-all-folders preference and whether the account is not POP3 to
     * Mailbox.getSyncMailboxTypes; the resulting types feed getMailboxIdsForSync.
     */
    private static int[] getSyncMailboxTypes(Context context, Account acct) {
        Preferences preferences = Preferences.getInstance(context);
        boolean isServiceEnabled = preferences.isSyncAllFolders();
        boolean isAccountInbox = !HnUtils.isPop3Protocol(acct.getProtocol(context));
        return Mailbox.getSyncMailboxTypes(isServiceEnabled, isAccountInbox);
    }

    /**
     * Picks the provider account for a sync. A single row is restored as is, with no protocol
     * check. With several rows, rows without a receive HostAuth are skipped and the first non-EAS
     * one wins; if none qualifies, the method returns null. The caller owns the cursor and closes
     * it.
     */
    private static Account getImapPop3Account(Context context, Cursor c) {
        if (c == null || c.getCount() == 0) {
            LogUtils.w(TAG, "getImapPop3Account->cursor is null or getCount()==0, return null.");
            return null;
        }
        Account acct = null;
        int count = c.getCount();
        if (count == 1) {
            c.moveToNext();
            acct = new Account();
            acct.restore(c);
            LogUtils.i(TAG, "getImapPop3Account->c.getcount=1;");
        } else {
            LogUtils.i(TAG, "getImapPop3Account->c.getcount=;" + c.getCount());
            while (c.moveToNext()) {
                Account db = new Account();
                db.restore(c);
                HostAuth recv = db.getHostAuthRecv(context);
                if (recv == null) {
                    continue;
                }

                if (!HnUtils.isEasProtocol(recv.protocol)) {
                    acct = db;
                    LogUtils.d(TAG, "getImapPop3Account->imap or pop3 account, break;");
                    break;
                }

            }
        }

        if (acct == null) {
            LogUtils.w(TAG, "getImapPop3Account->acct is null, return null.");
        }
        return acct;
    }

    /**
     * Maps each mailbox type to this account's mailbox id, dropping types with no mailbox (-1),
     * and returns null rather than an empty array when none match. For example, types {a, b} where
     * only b has mailbox 12 give [12]. A RuntimeException ends the loop but keeps the ids found so
     * far.
     */
    private static long[] getMailboxIdsForSync(Context context, long accountId, int[] mailboxTypes) {
        ArrayList<Long> mailboxIds = new ArrayList<Long>();
        try {
            for (int mailboxType : mailboxTypes) {
                long mailboxId = Mailbox.findMailboxOfType(context, accountId, mailboxType);
                if (mailboxId != -1) {
                    mailboxIds.add(mailboxId);
                }
            }
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "getMailboxIdsForSync->RuntimeException:", e);
        }
        int size = mailboxIds.size();
        if (size <= 0) {
            return null;
        }
        long[] ret = new long[size];
        for (int index = 0; index < size; index++) {
            ret[index] = mailboxIds.get(index).longValue();
        }
        return ret;
    }

    /**
     * Decides whether a mailbox is synced from the server. For IMAP, type 3 follows the
     * sync-drafts setting, types 4 and 8 never sync, and all others do. For POP3, only type 0
     * syncs, and any other protocol gives false. For example, a POP3 mailbox of type 3 returns
     * false, so syncMailbox deletes its pending updates and returns.
     */
    private static boolean loadsFromServer(Context context, Mailbox mailbox, String protocol) {
        String imapProtocol = context.getString(R.string.protocol_legacy_imap);
        String pop3Protocol = context.getString(R.string.protocol_pop3);
        if (imapProtocol.equals(protocol)) {
            int type = mailbox.type;
            if (type == 3) {
                return HnUtility.isSyncDraftEnabled();
            }
            if (type == 4 || type == 8) {
                return false;
            }
            return true;
        } else if (pop3Protocol.equals(protocol)) {
            return mailbox.type == 0;
        } else {
            LogUtils.w(TAG, "loadsFromServer->unknow protocol!");
            return false;
        }
    }

    /**
     * A MessagingException from Store.getInstance or closeConnections is logged here, so it does
     * not propagate out of performSync's finally block.
     */
    private static void closeConnections(Account acct, Context context) {
        try {
            Store aStore = Store.getInstance(acct, context);
            if (aStore != null) {
                aStore.closeConnections();
            }
        } catch (MessagingException e) {
            LogUtils.w(TAG, "closeConnections MessagingException:%s", e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG,
            new StringBuilder().append(LogUtils.getShortClassName(this)).append("->onBind->").append("action is ")
                .append(LogUtils.getActionFromIntent(intent)).toString());
        // Depends on onCreate having created the adapter, which the platform runs before binding.
        return this.syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, new StringBuilder().append(LogUtils.getShortClassName(this)).append("->onCreate").toString());
        // Built with the application context rather than the Service itself.
        this.syncAdapter = new PopImapSyncAdapterService$SyncAdapterImpl(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, new StringBuilder().append(LogUtils.getShortClassName(this)).append("->onDestroy").toString());
        super.onDestroy();
        // Stops the shared static exception processor together with the service.
        if (exceptionProcessor != null) {
            exceptionProcessor.exit();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(TAG,
            new StringBuilder().append(LogUtils.getShortClassName(this)).append("->onUnbind->action is ").append(
                LogUtils.getActionFromIntent(intent)).toString());
        return super.onUnbind(intent);
    }

}
