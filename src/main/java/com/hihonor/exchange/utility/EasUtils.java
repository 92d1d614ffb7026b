/*
 * Static helpers that the Exchange sync code uses to report events to the email provider, to
 * request or schedule syncs, and to run syncs for contact, calendar and other non-mail folders.
 * Most notifications put their values in a Bundle and pass it to ContentResolver.call on the
 * mailbox URI, logging and swallowing any failure. doEasSyncExceptEmail is the main sync path. It
 * checks the account and service type, may run a folder sync first, then walks the mailboxes of
 * that type, syncing each under a lock for that account and type, and wiping contact or calendar
 * folders found under trash. Shared state is a set of syncing account ids guarded by LOCK, a lock
 * map guarded by the class monitor, and a cached thread pool.
 */
package com.hihonor.exchange.utility;

import android.accounts.Account;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.ProviderUnavailableException;
import com.android.exchange.eas.EasCalendarMeetingResponse;
import com.android.exchange.eas.EasFolderSync;
import com.android.exchange.eas.EasOperation;
import com.android.exchange.eas.EasSyncBase;
import com.android.exchange.eas.EasSyncContacts;
import com.android.exchange.utility.CalendarFolderSyncHelper;
import com.hihonor.email.R;
import com.hihonor.emailcommon.RecipientAddressesTask;
import com.hihonor.emailcommon.sort.SortValuesBuildUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.QuotedTextOperations;
import com.hihonor.emailcommon.utility.SubjectFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpUriRequest;

public class EasUtils {
    /**
     * Column projection of row id and flags, exposed as a public constant.
     */
    public static final String[] ID_FLAGS_PROJECTION = new String[] {"_id", "flags"};

    /**
     * Every ContentResolver.call in this class except isChatMode and the access-token lookup
     * targets this URI, so the provider behind it must handle each method name used here.
     */
    private static final Uri MAILBOX_URI = Uri.parse("content://com.android.email.provider/mailbox");

    /**
     * Guards every read and write of syncingIds, so callers on different threads see one
     * consistent set.
     */
    private static final Object LOCK = new Object();

    /**
     * Service types that the contact and calendar sync paths accept. requestSyncIfNeededInternal,
     * addSyncAdapterServiceType and doEasSyncExceptEmail test against this set.
     */
    private static final Set<Integer> SUPPORTED_MAILBOX_TYPES = new HashSet<>(
            Arrays.asList(66, 65, 67, 70));

    /**
     * Account ids currently marked as syncing. Only addSyncingId, removeSyncingId and isSyncingId
     * touch it, and each does so while holding LOCK.
     */
    private static Set<Long> syncingIds = new HashSet<>();

    /**
     * Maps a key packed by makeLockKey to a monitor object. It is only read or written inside the
     * static synchronized getSyncLock, and entries are never removed.
     */
    private static LongSparseArray<Object> LOCK_MAP = new LongSparseArray();

    private static final String TAG = "Exchange->EasUtils";

    private static final String NETEASE_126 = "126.com";

    private static final String NETEASE_163 = "163.com";

    /**
     * Gives each pool thread a readable name with a counter that starts at 1 and grows with every
     * thread created, so logs can tell the workers apart.
     */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "THREAD_POOL_EXECUTOR_FOR_EAS #"
                    + threadNumber.getAndIncrement());
        }
    };

    /**
     * A cached pool creates threads on demand and reuses idle ones, so there is no fixed cap on
     * concurrent EAS tasks.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

    /**
     * Asks the provider to handle a failed send for the account. The exit code and delay flag
     * travel in the bundle, and exceptions are logged rather than thrown, so a send path never
     * fails because of this report.
     */
    public static void notifySendMessageFailed(Context context, long accountId, int exitStatusCode,
                                               boolean delayNotification) {
        if (context == null) {
            LogUtils.w(TAG, "notifySendMessageFailedToEmail context == null");
            return;
        }
        try {
            LogUtils.i(TAG, "notifyEmailSendMessageFailed->accountId:" + accountId + " ;exitStatusCode:" + exitStatusCode + " ;delay:" + delayNotification);
            Bundle bundle = new Bundle();
            // Marks the call as coming from the Exchange side. Every provider call here that
            // builds its own bundle sets this flag.
            bundle.putBoolean("exchange_call_provider", true);
            bundle.putLong("extra_account_id", accountId);
            bundle.putInt("extra_exitstatus_code", exitStatusCode);
            bundle.putBoolean("extra_delay_notification", delayNotification);
            context.getContentResolver().call(MAILBOX_URI, "ExchangeSentFailed", null, bundle);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "notifyEmailSendMessageFailed->IllegalArgumentException " + e.toString());
        } catch (Exception e1) {
            LogUtils.e(TAG, "notifyEmailSendMessageFailed->exception " + e1.getClass());
        }
    }

    /**
     * Same pattern as the failure report, but it carries the message subject so the provider can
     * name the sent message.
     */
    public static void notifySendMessageSucceeded(Context context, long accountId,
                                                  String messageSubject) {
        LogUtils.i(TAG, "sendSuccessBroadcastToEmail");
        if (context == null) {
            LogUtils.w(TAG, "notifySendMessageSucceedToEmail->context is null.");
            return;
        }
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("exchange_call_provider", true);
            bundle.putString("extra_massge_subject", messageSubject);
            bundle.putLong("extra_account_id", accountId);
            context.getContentResolver().call(MAILBOX_URI, "ExchangeSentSucceed", null, bundle);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "notifySendMessageSucceedToEmail->IllegalArgumentException " + e.toString());
        } catch (Exception e1) {
            LogUtils.e(TAG, "notifySendMessageSucceedToEmail->exception " + e1.getClass());
        }
    }

    /**
     * Ignores the request and only writes a fixed log line, so request details never reach the
     * log.
     */
    public static void printRequestLine(HttpUriRequest request) {
        LogUtils.i(TAG, "printRequestLine->-sendcommand-");
    }

    /**
     * Adds under LOCK. A repeated id leaves the set unchanged, so a single removeSyncingId always
     * clears the mark.
     */
    public static void addSyncingId(Long accountId) {
        synchronized (LOCK) {
            if (!syncingIds.contains(accountId)) {
                syncingIds.add(accountId);
            }
        }
    }

    public static void removeSyncingId(Long accountId) {
        synchronized (LOCK) {
            syncingIds.remove(accountId);
        }
    }

    /**
     * Public entry that forwards unchanged to the internal version.
     */
    public static void requestSyncIfNeeded(Context context, Account systemAccount, long accountId,
                                           int mailboxType, boolean requireMailboxSyncKeyIsNull) {
        requestSyncIfNeededInternal(context, systemAccount, accountId, mailboxType,
                requireMailboxSyncKeyIsNull);
    }

    /**
     * When isExchangeUpgraded is true, this method only logs and requests nothing. Otherwise it
     * builds the platform Account with the Exchange account type and asks for a sync without
     * requiring an empty sync key.
     */
    public static void syncMailbox(Context context, String emailAddress, long accountId,
                                   int mailboxType, boolean isExchangeUpgraded) {
        if (isExchangeUpgraded) {
            LogUtils.i(
                    TAG,
                    "syncMailbox->exclude contact/calendar sync." + " emailAddress:"
                            + HnUtils.maskEmailAddress(emailAddress) + " ;"
                            + "mailboxType:" + Mailbox.typeToString(mailboxType));
        } else {
            LogUtils.i(TAG,
                    "syncMailbox->request contact/calendar sync." + " emailAddress:"
                            + HnUtils.maskEmailAddress(
                            emailAddress) + " ;" + "mailboxType:"
                            + Mailbox.typeToString(mailboxType));
            Account systemAccount = new Account(emailAddress, "com.android.email.exchange");
            requestSyncIfNeeded(context, systemAccount, accountId, mailboxType, false);
        }
    }

    /**
     * Requests a forced platform sync for one mailbox type, but only when several gates pass in
     * order: the type is supported, a mailbox of that type exists, the sync key is empty when the
     * caller demands it, and auto-sync is on for the authority. The first gate that fails returns
     * silently.
     */
    private static void requestSyncIfNeededInternal(Context context, Account systemAccount,
                                                    long accountId, int mailboxType, boolean requireMailboxSyncKeyIsNull) {
        String authority = Mailbox.getAuthority(mailboxType);
        LogUtils.i(TAG,
                "requestSyncIfNeededInternal->mailboxType:" + Mailbox.typeToString(mailboxType) + "; "
                        + "%s; authority:" + authority, HnUtils.accountToString(systemAccount));
        if (!getSupportedMailboxTypes().contains(mailboxType)) {
            LogUtils.w(TAG,
                    "requestSyncIfNeededInternal->illegal mailbox type :" + mailboxType
                            + ", return directly.");
            return;
        }
        Mailbox mailbox = Mailbox.restoreMailboxOfType(context, accountId, mailboxType);
        if (mailbox == null) {
            LogUtils.w(TAG,
                    "requestSyncIfNeededInternal->mailbox is null, return directly.");
            return;
        }
        // When requireMailboxSyncKeyIsNull is set, a mailbox that already holds a sync key has
        // synced before, so no new request is made.
        if (requireMailboxSyncKeyIsNull && !TextUtils.isEmpty(mailbox.syncKey)) {
            LogUtils.i(TAG,
                    "requestSyncIfNeededInternal->mailbox mSyncKey:" + mailbox.syncKey
                            + " is not null, return directly.");
            return;
        }
        if (!ContentResolver.getSyncAutomatically(systemAccount, authority)) {
            LogUtils.w(TAG,
                    "requestSyncIfNeededInternal->sync " + Mailbox.typeToString(mailboxType)
                            + " is uncheck, return directly.");
            return;
        }
        Bundle b = new Bundle();
        // "force" and "do_not_retry" are the platform's sync extras for a manual sync that is not
        // retried on failure. The third key is read by the sync adapter to decide whether to
        // update UI sync state.
        b.putBoolean("force", true);
        b.putBoolean("do_not_retry", true);
        b.putBoolean("__isUpdateUISyncStatus__", true);
        LogUtils.i(TAG,
                "requestSyncIfNeededInternal->-mailboxsync-->requestSync->"
                        + " %s, %s, %s", HnUtils.accountToString(systemAccount), authority,
                b.toString());
        ContentResolver.requestSync(systemAccount, authority, b);
    }

    /**
     * Schedules a network-bound job that runs a ping for the account after pingTriggerDelay
     * milliseconds. The transient extras carry the platform account and account id to the job
     * service.
     */
    public static void scheduleDelayedPing(Context context, Account systemAccount,
                                           long accountId, long pingTriggerDelay) {
        if (context == null || systemAccount == null) {
            LogUtils.e(TAG, "scheduleDelayedPing->"
                    + " context or account is null");
            return;
        }
        // Job id is derived from the account id so that a new ping replaces the pending one
        int pingTime = (int) accountId + 100000;
        LogUtils.i(TAG,
                "scheduleDelayedPing %d, delay: %d", accountId, pingTriggerDelay);
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first drops any ping job still pending for this account, so only the newest
        // delay takes effect.
        js.cancel(pingTime);
        ComponentName jobService = new ComponentName(context,
                "com.hihonor.exchange.service.EasJobService");
        JobInfo.Builder builder = new JobInfo.Builder(pingTime, jobService);
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("extra_android_account", systemAccount);
        bundle.putLong("extra_account_id", accountId);
        builder.setTransientExtras(bundle);
        builder.setMinimumLatency(pingTriggerDelay);
        // The deadline lets the job run once 100000 ms have passed even if its constraints are not
        // met yet.
        builder.setOverrideDeadline(100000L);
        // 1 is JobInfo.NETWORK_TYPE_ANY, so any connected network satisfies the job.
        builder.setRequiredNetworkType(1);
        js.schedule(builder.build());
    }

    /**
     * Broadcasts that a calendar sync ended, with the caller's identity value, the account, the
     * status and the mailbox's last sync time. A null context, account or mailbox sends nothing.
     */
    public static void sendBroadcastToCalendar(Context context, Account account, Mailbox mailbox,
                                               long triggerSyncFromCalendarAppIdentity, int calendarSyncStatus) {
        if (context == null || account == null || mailbox == null) {
            LogUtils.w(TAG, "calendarinterface->sendBroadcastToCalendar->"
                    + "acct or calendarMailbox is null, return directly.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.android.exchange.action.NOTIFY_CALENDAR_SYNC_FINISH");
        intent.putExtra("__triggerSyncFromCalendarAppIdentity__",
                triggerSyncFromCalendarAppIdentity);
        intent.putExtra("account_obj", account);
        intent.putExtra("calendar_sync_status", calendarSyncStatus);
        intent.putExtra("mailbox_sync_time", mailbox.syncTime);
        LogUtils.i(TAG,
                "calendarinterface->sendBroadcastToCalendar->action:"
                        + "com.android.exchange.action.NOTIFY_CALENDAR_SYNC_FINISH"
                        + "; __triggerSyncFromCalendarAppIdentity__: "
                        + triggerSyncFromCalendarAppIdentity + "; account_obj :" + account
                        + ";calendar_sync_status:" + calendarSyncStatus
                        + ";mailbox_sync_time: " + mailbox.syncTime);
        // Only receivers that hold this permission get the broadcast.
        context.sendBroadcast(intent, "com.android.exchange.permission.NOTIFY_CALENDAR_SYNC_FINISH");
    }

    /**
     * Reports one calendar sync outcome to the provider's failure counter, including whether it
     * was an initial sync and whether it failed. Errors from the call are only logged.
     */
    private static void sendCalendarInitSyncStatus(Context context, long calendarMailboxId,
                                                   boolean isInitialSync, boolean isSyncFailed) {
        if (context == null) {
            LogUtils.w(TAG,
                    "calendarissue-sendCalendarInitSyncStatusToEmail->"
                            + "context is null, return directly.");
            return;
        }
        try {
            LogUtils.i(TAG,
                    "calendarissue-sendCalendarInitSyncStatusToEmail->"
                            + "; mailboxId:" + calendarMailboxId + "; isInit:"
                            + isInitialSync + " ;isException:" + isSyncFailed);
            Bundle bundle = new Bundle();
            bundle.putBoolean("exchange_call_provider", true);
            bundle.putLong("mailbox_id", calendarMailboxId);
            bundle.putBoolean("is_init", isInitialSync);
            bundle.putBoolean("is_exception", isSyncFailed);
            context.getContentResolver().call(MAILBOX_URI, "CalendarSyncFailedCounter", null, bundle);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG,
                    "sendCalendarInitSyncStatusToEmail->IllegalArgumentException " + e.toString());
        } catch (Exception e1) {
            LogUtils.e(TAG,
                    "calendarissue-sendCalendarInitSyncStatusToEmail-> exception "
                            + e1.getClass());
        }
    }

    /**
     * Forwards unchanged to notifySendMessageFailed.
     */
    public static void reportSendMessageFailed(Context context, long accountId, int exitStatusCode,
                                               boolean delayNotification) {
        notifySendMessageFailed(context, accountId, exitStatusCode, delayNotification);
    }

    /**
     * The account id goes as the string argument of the call, with no extras bundle.
     */
    public static void setEasRingtoneToPref(Context context, long accountId) {
        LogUtils.i(TAG, "setEasRingtoneToPref->");
        if (context == null) {
            LogUtils.w(TAG, "setEasRingtoneToPref->" + " context is null.");
            return;
        }
        try {
            LogUtils.i(TAG, "setEasRingtoneToPref->");
            context.getContentResolver().call(MAILBOX_URI, "set_eas_ringtone",
                    Long.toString(accountId), null);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG,
                    "setEasRingtoneToPref->IllegalArgumentException " + e.toString());
        } catch (Exception e1) {
            LogUtils.e(TAG, "setEasRingtoneToPref->exception " + e1.getClass());
        }
    }

    /**
     * Passes only the account id, as a string argument, to the provider, which shows the auth
     * error notification. The email parameter is not sent.
     */
    public static void showAuthNotification(Context context, long accountId, String email) {
        if (context == null) {
            LogUtils.w(TAG,
                    "showAuthNotification->context is null.");
            return;
        }
        try {
            LogUtils.d(TAG,
                    "showEasAuthErrorNotification()-->call EmailProvider"
                            + " to show notification");
            context.getContentResolver().call(MAILBOX_URI, "show_eas_auth_error_notification",
                    Long.toString(accountId), null);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG,
                    "showEasAuthErrorNotification->IllegalArgumentException " + e.toString());
        } catch (Exception e1) {
            LogUtils.e(TAG,
                    "showEasAuthErrorNotification->exception " + e1.getClass());
        }
    }

    /**
     * Syncs every mailbox of one type for the account and returns the last result. It returns -11
     * when there are no mailboxes, returns 0 when sync is off and the call is not from AIDL, stops
     * at the first error result, and returns -99 when nothing was synced.
     */
    private static int syncEasMailboxesExceptEmail(com.android.emailcommon.provider.Account emailAccount,
                                                   long accountId, int mailboxType, String authority,
                                                   boolean isFromAIDL) {
        Context context = HnUtils.getAppContext();
        // Mailboxes are read again here rather than passed in, so folders created by an earlier
        // folder sync in doEasSyncExceptEmail are included.
        Mailbox[] mailboxes = Mailbox.restoreMailboxesOfType(context, accountId, mailboxType);
        if (mailboxes == null || mailboxes.length == 0) {
            LogUtils.w(TAG,
                    "syncEasMailboxesExceptEmail->mailboxes empty, accountId:" + accountId
                            + " type:"
                            + mailboxType);
            return -11;
        }
        // The type-6 mailbox serves as trash. Its server id is the root used to find contact and
        // calendar folders that should be wiped instead of synced.
        Mailbox trashMailbox = Mailbox.restoreMailboxOfType(context, emailAccount.id, 6);
        String trashServerId = null;
        if (trashMailbox != null) {
            trashServerId = trashMailbox.serverId;
        }
        // Server ids of the trash folder and of every folder found beneath it
        ArrayList<String> calendarMailboxTypeParentIds = new ArrayList<String>();
        // With no trash mailbox this adds null, but the null check on trashServerId below then
        // sends every mailbox down the sync branch.
        calendarMailboxTypeParentIds.add(trashServerId);
        LogUtils.i(TAG, "syncEasMailboxesExceptEmail->"
                + " mailboxes length:" + mailboxes.length + " ;" + "trashServerId:"
                + trashServerId + "; " + "type:" + mailboxType);
        int result = -99;
        Account androidAccount = new Account(emailAccount.emailAddress, "com.android.email.exchange");
        // A folder counts as under trash only if its parent's server id was collected earlier in
        // this loop. Detection therefore depends on parents coming before their children in the
        // array.
        for (Mailbox mailbox : mailboxes) {
            if (mailbox == null) {
                LogUtils.w(TAG,
                        "syncEasMailboxesExceptEmail->mailbox is null, continue directly.");
            } else if ((!Mailbox.isCalendarRelatedType(mailbox.type) && !Mailbox.isContactsType(mailbox.type))
                    || null == trashServerId
                    || !calendarMailboxTypeParentIds.contains(mailbox.parentServerId)) {
                // The sync-enabled check runs inside the loop, so turning sync off part-way ends
                // the walk with 0 even if earlier mailboxes already synced.
                if (!HnUtils.isSyncEnabled(androidAccount, authority) && !isFromAIDL) {
                    LogUtils.w(TAG,
                            "syncEasMailboxesExceptEmail->sync %s isSyncEnable false, "
                                    + "return directly.", authority);
                    return 0;
                }
                // Holding the account and type lock keeps two syncs of the same kind for one
                // account from running at once. Other types and accounts proceed in parallel.
                synchronized (getSyncLock(emailAccount.id, mailboxType)) {
                    // Reloading inside the lock picks up any sync key or row change made while
                    // this thread waited, and skips mailboxes deleted in the meantime.
                    mailbox = Mailbox.restoreMailboxWithId(context, mailbox.id);
                    if (mailbox == null) {
                        LogUtils.w(TAG,
                                "syncEasMailboxesExceptEmail->mailbox is null in "
                                        + "synchronized block, continue");
                        continue;
                    }
                    result = syncOneEasMailboxExceptEmail(context, emailAccount, mailbox,
                            isFromAIDL);
                }
                if (EasOperation.isErrorResult(result)) {
                    LogUtils.w(TAG,
                            "syncEasMailboxesExceptEmail->"
                                    + " do foldersync occur fatal exception"
                                    + ", result" + result);
                    return result;
                }
            } else {
                // Recording this folder's server id lets its own subfolders, met later in the
                // loop, be treated as under trash too.
                calendarMailboxTypeParentIds.add(mailbox.serverId);
                wipeTrashContactCalendarMailbox(context, emailAccount.emailAddress, mailbox);
            }
        }
        return result;
    }

    /**
     * Runs the sync operations for one mailbox and brackets them with UI sync status updates. The
     * finally block resets the status and reports calendar results even when an operation throws.
     */
    private static int syncOneEasMailboxExceptEmail(Context context,
                                                    com.android.emailcommon.provider.Account emailAccount,
                                                    Mailbox mailbox, boolean isFromAIDL) {
        LogUtils.i(TAG,
                "syncOneEasMailboxExceptEmail->eascontact->start : " + ";" + "mailboxId:"
                        + mailbox.toString()
                        + " accountId:" + emailAccount.id);
        Mailbox.setUiSyncStatus(context, mailbox, 4, true);
        // Captured before syncing because a successful sync replaces the initial key, and the
        // report must reflect the state the sync started from.
        boolean isInitialSync = EmailContent.isInitialSyncKey(mailbox.syncKey);
        int resultEasCalendarSync = -99;
        try {
            if (mailbox.isCalendarMailbox()) {
                // For calendar mailboxes the meeting-response operation runs first. Its result is
                // kept only if EasSyncBase throws; otherwise the sync result overwrites it.
                resultEasCalendarSync = new EasCalendarMeetingResponse(context, emailAccount, mailbox)
                        .performOperation();
            }
            resultEasCalendarSync = new EasSyncBase(context, emailAccount, mailbox, isFromAIDL)
                    .performOperation();
        } finally {
            Mailbox.setUiSyncStatus(context, mailbox, 0, true);
            handleSyncStatusFailIfNeeded(context, mailbox, isInitialSync,
                    resultEasCalendarSync);
        }
        LogUtils.i(TAG,
                "syncOneEasMailboxExceptEmail->eascontact->finish," + "result:"
                        + resultEasCalendarSync + " ;type:" + mailbox.getTypeString()
                        + " accountId:" + emailAccount.id);
        return resultEasCalendarSync;
    }

    /**
     * Returns false unless the type is a calendar type and mailboxes exist. Otherwise it passes
     * the first mailbox whose display name equals the account address, ignoring case, to the
     * calendar folder helper and returns that helper's answer.
     */
    private static boolean syncCalendarFolderIfNeeded(Context context,
                                                      com.android.emailcommon.provider.Account emailAccount,
                                                      Mailbox[] mailboxes, int mailboxType) {
        if (!Mailbox.isCalendarType(mailboxType) || mailboxes == null || mailboxes.length <= 0) {
            return false;
        }
        for (Mailbox mailbox : mailboxes) {
            if (mailbox != null && emailAccount.getEmailAddress().equalsIgnoreCase(mailbox.displayName)) {
                return CalendarFolderSyncHelper.handleCalendarFolderIfNeeded(context,
                        emailAccount, mailbox);
            }
        }
        return false;
    }

    /**
     * Deletes the local data of a contact or calendar folder under trash, then sets its sync key
     * to "0". Errors are logged and swallowed, so one bad folder does not stop the mailbox loop.
     */
    private static void wipeTrashContactCalendarMailbox(Context context, String localEmailAddress,
                                                        Mailbox mailbox) {
        try {
            LogUtils.i(TAG,
                    "eascontactwipeTrashContactCalendarMailbox->"
                            + " mailbox.mId = " + mailbox.id + ", Server Id = " + mailbox.serverId
                            + ", Type = " + mailbox.type);
            // A key of "0" is what this method writes after wiping, so a folder already wiped is
            // skipped on later passes.
            if ("0".equals(mailbox.syncKey)) {
                LogUtils.d(TAG,
                        "wipeTrashContactCalendarMailbox->syncKey is 0, return directly.");
                return;
            }
            if (Mailbox.isContactsType(mailbox.type)) {
                EasSyncContacts.wipeFolderContacts(context, localEmailAddress,
                        mailbox.serverId);
            } else if (Mailbox.isCalendarType(mailbox.type)) {
                Uri uri = CalendarFolderSyncHelper.getCalendarUri(localEmailAddress);
                // Calendar rows whose _sync_id equals the folder's server id are removed from that
                // account's calendar URI.
                context.getContentResolver().delete(uri, "_sync_id=?",
                        new String[] {mailbox.serverId});
                LogUtils.authDeleteCalendarDb("wipeTrashContactCalendarMailbox");
            } else {
                // Types that are neither contacts nor calendar return before the sync key is
                // touched.
                return;
            }
            ContentValues cv = new ContentValues(1);
            cv.put("syncKey", "0");
            LogUtils.i(TAG,
                    "wipeTrashContactCalendarMailbox->mailbox update, " + "mailboxId:"
                            + mailbox.id + "; " + "cv.size:"
                            + cv.size());
            // Resetting the key means that if the folder leaves trash later, its next sync starts
            // from scratch.
            mailbox.update(context, cv);
        } catch (UnsupportedOperationException e) {
            LogUtils.e(TAG, "eascontactwipeTrashContactCalendarMailbox->"
                    + "UnsupportedOperationException->" + e.getMessage());
        } catch (Exception e1) {
            LogUtils.e(TAG,
                    "eascontactwipeTrashContactCalendarMailbox->exception "
                            + e1.getClass());
        }
    }

    /**
     * Stores the service type in the sync extras under the key the sync adapter reads. Only
     * supported types and 1, the default used when the key is read, are written; anything else is
     * logged and dropped.
     */
    public static void addSyncAdapterServiceType(Bundle extras, int serviceType) {
        if (extras == null) {
            LogUtils.w(TAG, "addSyncAdapterServiceType->extras is null.");
            return;
        }
        if (getSupportedMailboxTypes().contains(serviceType) || serviceType == 1) {
            extras.putInt("__syncAdaterServiceType__", serviceType);
        } else {
            LogUtils.w(TAG,
                    "addSyncAdapterServiceType->type:" + serviceType + " ; do nothing.");
        }
    }

    /**
     * A missing key reads as 1. The result is true for 66, 67 and any calendar-related type.
     */
    public static boolean isSpecialSyncType(Bundle sourceAdapterExtras) {
        int type =
                sourceAdapterExtras.getInt("__syncAdaterServiceType__", 1);
        return type == 66 || Mailbox.isCalendarRelatedType(type) || type == 67;
    }

    /**
     * When the message's mailbox exists, this starts the recipient-address task and fills the
     * message's sort fields. Reply and forward subject prefixes from resources are passed in so
     * they can be filtered out. A missing mailbox leaves the message untouched.
     */
    public static void buildSortValueAndLatestRecipient(Context context, Message message) {
        if (context == null) {
            LogUtils.w(TAG,
                    "buildSortValueAndLatestRecipient->"
                            + "context is null.");
            return;
        }
        Mailbox mailbox =
                Mailbox.restoreMailboxWithId(context.getApplicationContext(), message.mailboxKey);
        if (mailbox != null) {
            RecipientAddressesTask.startAddressTask(context.getApplicationContext(), message,
                    mailbox.type);
            SubjectFilter subjectFilter = new SubjectFilter(
                    context.getResources(),
                    R.string.reply_subject_label,
                    R.string.forward_subject_label);
            SortValuesBuildUtils.fillSortFields(message, mailbox.type, subjectFilter);
        }
    }

    /**
     * Mirror of showAuthNotification: sends the account id as a string to the provider's cancel
     * method.
     */
    public static void cancelAuthNotification(Context context, long accountId, String email) {
        if (context == null) {
            LogUtils.w(TAG, "cancelAuthNotification->context is null.");
            return;
        }
        try {
            LogUtils.d(TAG,
                    "cancelAuthNotification()-->call EmailProvider to cancel notification");
            context.getContentResolver().call(EasUtils.MAILBOX_URI,
                    "cancel_eas_auth_error_notification", Long.toString(accountId),
                    null);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG,
                    "cancelAuthNotification->IllegalArgumentException " + e.toString());
        } catch (Exception e1) {
            LogUtils.e(TAG, "cancelAuthNotification->exception " + e1.getClass());
        }
    }

    /**
     * Appends a clause that excludes type 8 from a mailbox delete. For example, "accountKey=5"
     * becomes "accountKey=5 AND type!=8 ".
     */
    public static String constructDeleteMailboxWhereWithoutSearch(String where) {
        where = where + " AND type!=8 ";
        LogUtils.i(TAG, "constructDeleteMailboxWhereWithoutSearch->"
                + "-foldersync-exchange initialsync: "
                + "delete all mailboxes in where:" + where);
        return where;
    }

    /**
     * Syncs one non-mail service type for an account, taken from the "__syncAdaterServiceType__"
     * extra, which defaults to 1. It returns -11 for bad input or a missing account, -6 when flag
     * 0x20 is set, 0 when sync is off or the type is unsupported, a folder sync's error result, or
     * otherwise the mailbox sync result.
     */
    public static int doEasSyncExceptEmail(Context context, long accountId, Bundle extras) {
        LogUtils.i(TAG,
                "doEasSyncExceptEmail->accountId:" + accountId + "; "
                        + "syncExtras:" + extras);
        if (context == null || extras == null) {
            LogUtils.w(TAG, "doEasSyncExceptEmail->illegal param");
            return -11;
        }
        com.android.emailcommon.provider.Account emailAccount =
                com.android.emailcommon.provider.Account.restoreAccount(context, accountId);
        if (emailAccount == null) {
            LogUtils.w(TAG,
                    "doEasSyncExceptEmail->emailAccount is null, accountId:" + accountId);
            return -11;
        }
        // The log names flag 0x20 a security hold; while it is set, nothing is synced.
        if ((emailAccount.flags & 0x20) != 0) {
            LogUtils.w(TAG,
                    "doEasSyncExceptEmail-> has FLAGS_SECURITY_HOLD, "
                            + "return directly.");
            return -6;
        }
        int serviceType =
                extras.getInt("__syncAdaterServiceType__", 1);
        Account androidAccount = new Account(emailAccount.emailAddress, "com.android.email.exchange");
        // "_isFromAIDL_" lets a caller bypass the sync-enabled check here and inside the mailbox
        // loop.
        boolean isFromAIDL = extras.getBoolean("_isFromAIDL_");
        String authority = Mailbox.getAuthority(serviceType);
        if (HnUtils.isSyncEnabled(androidAccount, authority) || isFromAIDL) {
            if (!getSupportedMailboxTypes().contains(serviceType)) {
                LogUtils.w(TAG,
                        "doEasSyncExceptEmail-> type is not contacts or calendar, return. type:"
                                + serviceType);
                return 0;
            }
            Mailbox[] mailboxes = Mailbox.restoreMailboxesOfType(context, accountId, serviceType);
            // Short-circuit order matters: the calendar folder helper runs first, and when it
            // returns true shouldForceFolderSync is not evaluated.
            if (syncCalendarFolderIfNeeded(context, emailAccount, mailboxes, serviceType)
                    || shouldForceFolderSync(mailboxes, serviceType)) {
                // A folder sync refreshes the folder list before the per-mailbox pass, which reads
                // the mailboxes again.
                int resultEasSync = new EasFolderSync(context, emailAccount).performOperation();
                LogUtils.i(TAG,
                        "doEasSyncExceptEmail-> type:" + serviceType + ", do foldersync end."
                                + " result:"
                                + resultEasSync);
                if (EasOperation.isErrorResult(resultEasSync)) {
                    LogUtils.w(TAG, "doEasSyncExceptEmail->"
                            + " type:" + serviceType + ", do foldersync fatal"
                            + ", result" + resultEasSync);
                    return resultEasSync;
                }
            }
            int resultMailboxSync = syncEasMailboxesExceptEmail(emailAccount, accountId, serviceType,
                    authority, isFromAIDL);
            LogUtils.i(TAG, "doEasSyncExceptEmail->end result:" + resultMailboxSync
                    + ";accountId:" + accountId + ";type:" + serviceType);
            return resultMailboxSync;
        } else {
            LogUtils.w(TAG, "doEasSyncExceptEmail->"
                    + "sync isSyncEnable false, won't sync, return" + authority);
            return 0;
        }
    }

    /**
     * Static synchronized, so creating a lock and storing it is atomic. Concurrent callers with
     * the same account and type always get the same monitor object.
     */
    private static synchronized Object getSyncLock(long accountId, int mailboxType) {
        long key = makeLockKey(accountId, mailboxType);
        Object lock = LOCK_MAP.get(key);
        if (lock == null) {
            lock = new Object();
            LOCK_MAP.put(key, lock);
        }
        return lock;
    }

    /**
     * Public entry that forwards unchanged to the internal version.
     */
    public static void initEmailRequestSyncIfNeeded(Context context, Account systemAccount,
                                                    long accountId) {
        initEmailRequestSyncIfNeededInternal(context, systemAccount, accountId);
    }

    /**
     * Requests an initial email sync only when the type-0 mailbox exists, has no sync key and the
     * account's inbox holds no messages. This means a fresh account gets one first sync and later
     * calls do nothing.
     */
    private static void initEmailRequestSyncIfNeededInternal(Context context,
                                                             Account systemAccount, long accountId) {
        Mailbox inbox =
                Mailbox.restoreMailboxOfType(context, accountId, 0);
        if (inbox == null) {
            LogUtils.w(TAG,
                    "initEmailRequestSyncIfNeededInternal ->-foldersync-;" + "inbox is null.");
            return;
        }
        int messageCount = Message.getInboxMessageCount(context, accountId);
        if (TextUtils.isEmpty(inbox.syncKey) && messageCount <= 0) {
            Bundle bundle = Mailbox.createSyncBundle(inbox.id);
            LogUtils.i(TAG,
                    "initEmailRequestSyncIfNeededInternal->-foldersync-"
                            + "->start requestSync->" + " %s, %s, %s. ",
                    HnUtils.accountToString(systemAccount),
                    "com.android.email.provider", bundle);
            // The ringtone preference is set through the provider before the first sync is
            // requested.
            setEasRingtoneToPref(context, accountId);
            // False here tells the sync adapter not to update UI sync state for this request.
            bundle.putBoolean("__isUpdateUISyncStatus__", false);
            ContentResolver.requestSync(systemAccount, "com.android.email.provider",
                    bundle);
        } else {
            LogUtils.i(TAG,
                    "initEmailRequestSyncIfNeededInternal->"
                            + " -foldersync-; there is a sync key :" + inbox.syncKey
                            + " or there is message in inbox, won't request sync");
        }
    }

    /**
     * Asks the email provider's "chat_mode" method. A null bundle or a missing key yields false,
     * and exceptions from the call are not caught here.
     */
    public static boolean isChatMode(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "context is null, return false");
            return false;
        }
        Uri authority = Uri.parse("content://com.android.email.provider");
        BaseBundle bundle = context.getContentResolver().call(authority, "chat_mode",
                (String) null, (Bundle) null);
        if (bundle != null) {
            return bundle.getBoolean("isChatMode", false);
        }
        return false;
    }

    /**
     * Reads under LOCK, so the answer matches the latest add or remove from any thread.
     */
    public static boolean isSyncingId(Long accountId) {
        synchronized (LOCK) {
            return syncingIds.contains(accountId);
        }
    }

    /**
     * A missing mailbox counts as an initial sync key, so callers treat it as never synced.
     */
    public static boolean isInitialSyncKeyForMailbox(Context context, long accountId,
                                                     int mailboxType) {
        Mailbox mailbox = Mailbox.restoreMailboxOfType(context, accountId, mailboxType);
        if (mailbox == null) {
            LogUtils.w(TAG, "isInitialSyncKeyForMailbox->"
                    + "mailbox is null, return true;");
            return true;
        }
        boolean isInitialSyncKey = EmailContent.isInitialSyncKey(mailbox.syncKey);
        LogUtils.i(TAG,
                "isInitialSyncKeyForMailbox->accountId:" + accountId + ";" + "type:"
                        + mailboxType + " return :" + isInitialSyncKey);
        return isInitialSyncKey;
    }

    /**
     * Lowercases with a fixed locale, then checks whether either domain constant appears anywhere
     * in the address. Empty or null input returns false.
     */
    public static boolean isNetEaseMail(String mailAddress) {
        if (!TextUtils.isEmpty(mailAddress)) {
            mailAddress = mailAddress.toLowerCase(Locale.ENGLISH);
            if (mailAddress.contains(NETEASE_163) || mailAddress.contains(NETEASE_126)) {
                LogUtils.i(TAG, "isNetEaseMail-->contains 163.com or 126.com ");
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the service type extra equals 70. A null bundle or a missing key, which reads
     * as 1, gives false.
     */
    public static boolean isNotesSyncBundle(Bundle extras) {
        if (extras == null) {
            LogUtils.w(TAG, "bundle is null.");
            return false;
        }
        int accountType = extras.getInt("__syncAdaterServiceType__",
                1);
        return accountType == 70;
    }

    /**
     * The provider is queried only when the value is 5, because the && stops first.
     */
    public static boolean isChatModeMailboxType(Context context, int accountType) {
        return accountType == 5 && isChatMode(context);
    }

    /**
     * True only for the value 3 while draft sync is enabled.
     */
    public static boolean isSpecialMailboxEnabled(int accountType) {
        return accountType == 3 && HnUtility.isSyncDraftEnabled();
    }

    /**
     * A folder sync is forced for types 66, 67 and 70, and for any type with no local mailboxes
     * yet, so missing folders can be created.
     */
    private static boolean shouldForceFolderSync(Mailbox[] mailboxes, int type) {
        boolean needRequestCalFolderSync = mailboxes == null || mailboxes.length == 0;
        return type == 66 || type == 67
                || needRequestCalFolderSync
                || type == 70;
    }

    /**
     * Sends the map of new server ids to the provider as a serializable extra. A null map sends
     * nothing and is only logged.
     */
    public static void notifyMessageChangedToEmail(Context context, long accountId,
                                                   HashMap<Long, ArrayList<String>> newEmailServerIds) {
        if (context == null) {
            LogUtils.w(TAG, "notifyMessageChangedToEmail context == null");
            return;
        }
        LogUtils.i(TAG, "notifyMessageChangedToEmail->accountId:%s", accountId);
        if (newEmailServerIds != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("extra_account_id", accountId);
            bundle.putBoolean("exchange_call_provider", true);
            bundle.putSerializable("extra_new_email_server_ids", newEmailServerIds);
            try {
                context.getContentResolver().call(MAILBOX_URI,
                        "ExchangeMessageChanged", null, bundle);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG,
                        "sendMessageChangedBroadcastToEmail->IllegalArgumentException "
                                + e.toString());
            } catch (Exception e1) {
                LogUtils.e(TAG,
                        "sendMessageChangedBroadcastToEmail->exception "
                                + e1.getClass());
            }
        } else {
            LogUtils.w(TAG, "newEmailServerIdsMap is null");
        }
    }

    /**
     * Picks one authority for the account, or "" when master sync is off or no authority has
     * auto-sync on. For accounts that EmailServiceUtils flags, only calendar is considered. Other
     * accounts are checked in a fixed order: email, contacts, calendar, tasks, notes, and the
     * first enabled one wins.
     */
    public static String getAppropriateAuthority(Account account) {
        String authority = "";
        if (!ContentResolver.getMasterSyncAutomatically()) {
            LogUtils.w(TAG, "getAppropriateAuthority->master sync is off, return authority is empty.");
            return authority;
        }
        if (EmailServiceUtils.isHonorMailbox(account.name)) {
            LogUtils.i(TAG, "getAppropriateAuthority->is HonorMailbox");
            if (ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
                LogUtils.i(TAG, "getAppropriateAuthority->return CalendarContract.AUTHORITY.");
                authority = "com.android.calendar";
            }
        } else if (ContentResolver.getSyncAutomatically(account, "com.android.email.provider")) {
            LogUtils.i(TAG, "getAppropriateAuthority->return EmailContent.AUTHORITY.");
            authority = "com.android.email.provider";
        } else if (ContentResolver.getSyncAutomatically(account, "com.android.contacts")) {
            LogUtils.i(TAG, "getAppropriateAuthority->return ContactsContract.AUTHORITY.");
            authority = "com.android.contacts";
        } else if (ContentResolver.getSyncAutomatically(account, "com.android.calendar")) {
            LogUtils.i(TAG, "getAppropriateAuthority->return CalendarContract.AUTHORITY.");
            authority = "com.android.calendar";
        } else if (ContentResolver.getSyncAutomatically(account, "com.hihonor.provider.calendar.exchange.task")) {
            LogUtils.i(TAG, "getAppropriateAuthority->return TasksContract.AUTHORITY.");
            authority = "com.hihonor.provider.calendar.exchange.task";
        } else if (ContentResolver.getSyncAutomatically(account, "com.hihonor.provider.notepad.exchange.note")) {
            LogUtils.i(TAG, "getAppropriateAuthority return NotesContract AUTHORITY");
            authority = "com.hihonor.provider.notepad.exchange.note";
        } else {
            LogUtils.i(TAG, "getAppropriateAuthority->return authority is empty..");
        }
        return authority;
    }

    /**
     * Maps an EAS operation result to the exit status code reported to the email app.
     */
    public static int mapExitStatusCode(int exitStatusCode) {
        // For example, -6 gives 4, 257 gives 218, and any unlisted value falls through to 0.
        switch (exitStatusCode) {
            case -100:
                return 1;
            case -6:
                return 4;
            case -7:
                return 5;
            case 257:
                return 218;
            case 258:
                return 219;
            case -110:
                return 999;
            default:
                break;
        }
        return 0;
    }

    /**
     * Bad arguments return "" without throwing. Otherwise it asks the email provider for a token
     * keyed by the address, and throws MessagingException when the reply is null or the token is
     * empty, so a non-empty return is a real token.
     */
    public static String getOffice365AccessToken(Context context, String emailAddress)
            throws MessagingException {
        String accessToken = "";
        if (context == null || TextUtils.isEmpty(emailAddress)) {
            LogUtils.w(TAG, "getOffice365AccessToken context or emailAddress is illegal!");
            return accessToken;
        }
        Uri uri = Uri.parse("content://com.android.email.provider");
        ContentResolver resolver = context.getContentResolver();
        Bundle extras = new Bundle(1);
        extras.putString("AccountEmailAddressProtocol", emailAddress);
        BaseBundle bundle = resolver.call(uri, "get_office_365_access_token", null, extras);
        if (bundle != null) {
            accessToken = bundle.getString("office_365_access_token", "");
        }
        if (!TextUtils.isEmpty(accessToken)) {
            return accessToken;
        } else {
            throw new MessagingException("EasUtils.getOffice365AccessToken, illegal !");
        }
    }

    /**
     * Turns a sync status code from 1 to 8 into its constant name for logging. Any other value,
     * such as 9, becomes "unknow status:9".
     */
    public static String getSyncStatusName(int syncStatus) {
        String statusName;

        switch (syncStatus) {
            case 1:
                statusName = "STATUS_EXPIRED";
                break;
            case 2:
                statusName = "STATUS_CHANGES_FOUND";
                break;
            case 3:
                statusName = "STATUS_REQUEST_INCOMPLETE";
                break;
            case 4:
                statusName = "STATUS_REQUEST_MALFORMED";
                break;
            case 5:
                statusName = "STATUS_REQUEST_HEARTBEAT_OUT_OF_BOUNDS";
                break;
            case 6:
                statusName = "STATUS_REQUEST_TOO_MANY_FOLDERS";
                break;
            case 7:
                statusName = "STATUS_FOLDER_REFRESH_NEEDED";
                break;
            case 8:
                statusName = "STATUS_SERVER_ERROR";
                break;
            default:
                statusName = "unknow status:" + syncStatus;
                break;
        }
        return statusName;
    }

    /**
     * Returns the set itself, not a copy, so a change made by a caller would affect every later
     * type check.
     */
    public static Set<Integer> getSupportedMailboxTypes() {
        return SUPPORTED_MAILBOX_TYPES;
    }

    // Account id in the upper 32 bits, mailbox type in the lower ones
    private static long makeLockKey(long accountId, int mailboxType) {
        // For example, account 3 and type 66 give 3 * 2^32 + 66 = 12884901954, so the same type on
        // different accounts never shares a key.
        return (accountId << 32) + mailboxType;
    }

    /**
     * Only calendar mailboxes are reported. Any non-zero sync result, including the -99 left when
     * no operation finished, counts as a failure.
     */
    private static void handleSyncStatusFailIfNeeded(Context context, Mailbox mailbox,
                                                     boolean isInitialSync, int syncStatus) {
        if (mailbox == null) {
            LogUtils.w(TAG, "calendarissue-handleSyncStatusFailIfNeeded->"
                    + "mailbox is null, return directly.");
            return;
        }
        if (!mailbox.isCalendarMailbox()) {
            LogUtils.i(TAG,
                    "calendarissue-handleSyncStatusFailIfNeeded->"
                            + "mailbox is not calendar, return directly.");
            return;
        }
        LogUtils.i(TAG,
                "calendarissue-handleSyncStatusFailIfNeeded->;" + "isInit:"
                        + isInitialSync + "; result:" + syncStatus);
        sendCalendarInitSyncStatus(context, mailbox.id, isInitialSync, syncStatus != 0);
    }

    /**
     * Returns true when the message body's HTML holds a quote marker. It also returns true for a
     * null context and for unexpected exceptions, but false when the provider is unavailable or
     * there is no body.
     */
    public static boolean hasDirtyFlag(Context context, long messageId) {
        if (context == null) {
            LogUtils.w(TAG, "cancelAuthNotification->context is null.");
            return true;
        }
        try {
            Body body = Body.restoreBodyWithMessageId(context, messageId);
            if (body != null && QuotedTextOperations.hasQuoteMarker(body.htmlContent)) {
                return true;
            }
        } catch (ProviderUnavailableException e) {
            LogUtils.e(TAG, "hasDirtyFlag->ProviderUnavailableException " + e.getMessage());
        } catch (Exception e) {
            LogUtils.w(TAG, "hasDirtyFlag->exception " + e.getClass());
            return true;
        }
        return false;
    }
}
