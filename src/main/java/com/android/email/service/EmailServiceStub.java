/*
 * Serves an email service's binder calls and sends mail for accounts reached through Store and
 * Sender. sendMailImpl takes a per-account lock, walks a cursor of pending messages, updates each
 * one's send status and notification, and leaves the latest error in lastMessagingException for
 * the notification helpers. Attachment loading in startSync and cancelling through
 * cancelLoadAttachmentS meet in two static collections guarded by lock: the loader registers its
 * folder and checks for a cancel before and after fetching, while a cancel records the id and
 * closes any registered folder. loadMore fetches a message body, cancelSync reconciles local
 * mailboxes with the server's folders, and most other binder methods only run the permission check
 * and return a fixed value.
 */
package com.android.email.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.core.app.NotificationCompat;

import com.android.baseutils.LogUtils;
import com.android.email.NotificationController;
import com.android.email.mail.Sender;
import com.android.email.mail.Store;
import com.android.email.mail.store.ImapFolder;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.Pop3Store;
import com.android.email.mail.store.imap.ImapConstants;
import com.android.email.provider.AccountReconciler;
import com.android.email.provider.EmailProvider;
import com.android.email.provider.Utilities;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService$Stub;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.SendMessageHelper;
import com.android.emailcommon.utility.SmartCareReportHelper;
import com.android.emailcommon.utility.Utility;
import com.android.mail.utils.NotificationUtils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.utils.DemoUtil;
import com.hihonor.email.utils.NotificatonHandler;
import com.hihonor.emailcommon.RecipientAddressesTask;
import com.hihonor.emailcommon.calendar.CalendarCardUtils;
import com.hihonor.emailcommon.monitor.MonitorReporter;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.sort.SortValuesBuildUtils;
import com.hihonor.emailcommon.utility.FetchMessageUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.MessageSendingListenerBridge;
import com.hihonor.emailcommon.utility.SubjectFilter;
import com.hihonor.mail.utils.CommonHelper;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import com.android.email.mail.transport.IOUtils;

// Stubs for Service binder implementations
public abstract class EmailServiceStub
    extends IEmailService$Stub {

    /**
     * Used for the content resolver, provider calls and permission checks in the instance methods;
     * setContext must run before any binder call, since every one of them dereferences it.
     */
    protected Context context;

    /**
     * The most recent send error, shared by every account and every call; the notification helpers
     * read it to build failure messages, and it is only ever overwritten, so a notification can
     * carry an error from an earlier run.
     */
    private static MessagingException lastMessagingException;
    /**
     * Created lazily by the first notification call from whichever context it is given, then
     * reused; volatile so other threads see the assignment.
     */
    private static volatile NotificationManager notificationManager;

    /**
     * Guards both cancelledAttachmentIds and attachmentFolders; the loader and the cancel thread
     * touch them only while holding it.
     */
    static final Object lock = new Object();
    /**
     * Ids of attachments whose download was cancelled; the loader removes an id once it has acted
     * on it, and again in its finally block.
     */
    static HashSet<Long> cancelledAttachmentIds = new HashSet<>();
    /**
     * Maps an attachment id to the folder currently fetching it, so a cancel can close that folder
     * while the fetch is running.
     */
    static HashMap<Long, Folder> attachmentFolders = new HashMap<>();

    /**
     * Column order matters: cancelSync reads index 0 as the mailbox id, 1 as the server id and 2
     * as the type.
     */
    private static final String[] folderProjection = {"_id", "serverId", "type"};

    /**
     * One monitor object per account, keyed by toAccountLockKey; entries are created on demand and
     * never removed.
     */
    private static LongSparseArray<Object> lockObjects = new LongSparseArray<>();

    /**
     * May be null when no customization object is created; every use below checks for null first.
     */
    private static HnCustEmailServiceStub custStub =
            (HnCustEmailServiceStub) HnCustUtils.createObj(HnCustEmailServiceStub.class);

    /**
     * Reads the set under lock because the cancel thread writes it from another thread; the answer
     * can change right after it returns.
     */
    public static boolean isAttachmentCanceled(long attachmentId) {
        boolean contains;
        synchronized (lock) {
            contains = cancelledAttachmentIds.contains(attachmentId);
        }
        return contains;
    }

    /**
     * Returns false for types 0, 3, 4, 5, 6 and 8 through 11 and true for any other value, so for
     * example a type 1, 2, 7 or 12 mailbox missing on the server is deleted by cancelSync while
     * the listed types are kept.
     */
    private boolean isDeletableMailboxType(int type) {
        if (type != 0 && type != 3 && type != 4 && type != 5 && type != 6) {
            switch (type) {
                case 8:
                case 9:
                case 10:
                case 11:
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * Picks the messages to send from the given mailbox and marks them with send status "1" before
     * querying them, with the same selection and arguments for both steps. A non-negative
     * "__messageId__" in the bundle chooses only that message; otherwise the selection comes from
     * getSendSelection. The cursor's columns are _id then subject, which the send loop reads by
     * index 0 and 1.
     */
    private static Cursor queryPendingMessages(Context context, Bundle bundle, long outboxId) {
        Cursor cursor;
        long messageId = bundle.getLong("__messageId__", -1);
        if (messageId > -1) {
            String messageSelection = SendMessageHelper.getMessageSelection();
            // Two bind values in this order, the mailbox id and then the message id, for the
            // placeholders of getMessageSelection.
            String[] selectionArgs = {Long.toString(outboxId), Long.toString(messageId)};
            SendMessageHelper.updateSendStatusBySelection(
                    context, messageSelection, selectionArgs, "1");
            cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI,
                    new String[]{"_id", "subject"},
                    messageSelection, selectionArgs, null);
        } else {
            String selection = getSendSelection(context, bundle);
            // A single bind value, so the selection from getSendSelection must contain exactly one
            // placeholder.
            String[] outboxArgs = {Long.toString(outboxId)};
            SendMessageHelper.updateSendStatusBySelection(
                    context, selection, outboxArgs, "1");
            // Sorting by syncServerId cast to an integer gives numeric order, e.g. "9" before
            // "10", where a text sort would put "10" first.
            cursor = context.getContentResolver().query(
                    EmailContent.Message.CONTENT_URI,
                    new String[]{"_id", "subject"},
                    selection, outboxArgs, "cast(syncServerId as INTEGER) ASC");
        }
        return cursor;
    }

    /**
     * Retries only when the error text names SocketTimeoutException or the customization allows a
     * retry for it; a null message never retries. Returns true on the first successful attempt;
     * after all attempts fail it may move the message to drafts and set error 219 for the
     * notifications, then returns false.
     */
    private static boolean retryFailedMessage(Context context, String exceptionMessage, Sender sender, long messageId, MessageSendingListenerBridge bridge, Account account) {
        int retryAllowed;
        LogUtils.i("EmailServiceStub", "resendFailedMessage messageId: " + messageId + " exception: " + exceptionMessage);
        HnCustEmailServiceStub hnCustEmailServiceStub = custStub;
        if (hnCustEmailServiceStub != null && hnCustEmailServiceStub.custRetry(exceptionMessage)) {
            retryAllowed = 1;
        } else {
            retryAllowed = 0;
        }
        if (exceptionMessage != null && (exceptionMessage.contains(SocketTimeoutException.class.getName()) || retryAllowed != 0)) {
            // attempt runs from 1 to 3, so at most three more sends follow the one that already
            // failed.
            for (int attempt = 1; attempt <= 3; attempt++) {
                try {
                    sender.sendMessage(messageId, bridge);
                    return true;
                } catch (MessagingException e) {
                    MonitorReporter.reportMessagingError(907009013, "sendMailImpl failed", e, account.emailAddress);
                    LogUtils.e("EmailServiceStub", "sendMailImpl->reSendMessage->retry failed count " + attempt);
                }
            }
            // Reached only when every attempt failed; the message goes to drafts and
            // lastMessagingException is replaced so the failure notification uses code 219.
            if (custStub != null && custStub.isEnableSendRetryFail()) {
                custStub.requireMoveMessageToDraft(context, account.id, messageId);
                lastMessagingException = new MessagingException(219);
            }
        }
        return false;
    }

    /**
     * Serializes sending per account: two calls for the same account run one after the other,
     * while different accounts hold different monitors and can send at the same time.
     */
    public static void sendMailImpl(Context context, long accountId, Bundle bundle) {
        Object accountLock = getAccountLock(accountId);
        LogUtils.i("EmailServiceStub", "sendMailImpl->lockObject =" + accountLock);
        synchronized (accountLock) {
            LogUtils.i("EmailServiceStub", "sendMailImpl->lock->start");
            sendMailImplLocked(context, accountId, bundle);
            LogUtils.i("EmailServiceStub", "sendMailImpl->lock->end");
        }
    }

    /**
     * Sends the pending messages of the account's type 4 mailbox one by one. Each message's send
     * status goes from "1" (set by the query) to "2" while sending, then to "-1" on failure or to
     * "0" when it waits for attachments; sent ones go through onMessageSent. allCount is the
     * number queried and remainCount falls by one for each sent or deferred message; these two
     * choose the final notification. Every exit after the cursor opens closes it, closes the
     * sender if one was created and calls markMailboxMessagesFailed with whether messages remain.
     */
    private static void sendMailImplLocked(Context context, long accountId, Bundle bundle) {
        Account restoreAccount = Account.restoreAccount(context, accountId);
        if (restoreAccount == null) {
            LogUtils.w("EmailServiceStub", "sendMailImpl-> account is null, return directly.");
            return;
        }
        // Tags this thread's socket traffic with the account's attachment traffic flags.
        TrafficStats.setThreadStatsTag(TrafficFlags.getAttachmentTrafficFlags(context, restoreAccount));
        NotificationController instance = NotificationController.getInstance(context);
        long mailboxIdByType = Mailbox.getMailboxIdByType(context, restoreAccount.id, 4);
        // No type 4 mailbox means nothing to send, so the method returns before anything is
        // marked.
        if (mailboxIdByType == -1) {
            return;
        }
        HnCustEmailServiceStub hnCustEmailServiceStub = custStub;
        // With draft moves restricted, any scheduled retry for this mailbox is cancelled first; a
        // new one is scheduled after the loop.
        if (hnCustEmailServiceStub != null && hnCustEmailServiceStub.isDraftMoveRestricted()) {
            custStub.cancelRetryTimer(context, accountId, mailboxIdByType, bundle);
        }
        Cursor queryPendingMessages = queryPendingMessages(context, bundle, mailboxIdByType);
        // With no cursor returned, the messages keep the status "1" that queryPendingMessages
        // already wrote.
        if (queryPendingMessages == null) {
            return;
        }
        Sender sender = null;
        ContentValues contentValues = null;
        boolean needRetry = false;
        int allCount = 0;
        int remainCount = 0;
        try {
            try {
                // With nothing selected, markMailboxMessagesFailed still runs with false, the same
                // call the other exits make with remainCount != 0.
                if (queryPendingMessages.getCount() <= 0) {
                    queryPendingMessages.close();
                    SendMessageHelper.markMailboxMessagesFailed(context, mailboxIdByType, false);
                    return;
                }
                allCount = queryPendingMessages.getCount();
                remainCount = allCount;
                sender = Sender.getSender(context, restoreAccount);
                // contentValues is created only when the store reports a ready connection;
                // otherwise it stays null and onMessageSent deletes each sent message instead of
                // updating it. If there is no type 5 mailbox, contentValues is empty but not null,
                // so sent messages are kept and updated with flags and sort values only.
                if (Store.getStore(restoreAccount, context).isConnectionReady()) {
                    EmailContent mailboxByType = Mailbox.getMailboxByType(context, accountId, 5);
                    contentValues = new ContentValues();
                    if (mailboxByType != null) {
                        contentValues.put("mailboxKey", Long.valueOf(mailboxByType.id));
                        contentValues.put("syncData", "3");
                    }
                }
                while (queryPendingMessages.moveToNext()) {
                    if (contentValues != null) {
                        // onMessageSent put "flags" for the previous message; removing it keeps
                        // that value out of this message's update, while mailboxKey and syncData
                        // stay for every message.
                        contentValues.remove("flags");
                    }
                    long messageId = queryPendingMessages.getLong(0);
                    String subject = queryPendingMessages.getString(1);
                    // Messages with attachments not yet downloaded are reset to status "0" and
                    // left in place; they are subtracted from remainCount just like a sent
                    // message. An attachment whose load failed is asked for again; loaded, it sends the Outbox.
                    if (Utility.hasUnloadedAttachments(context, messageId)) {
                        SendMessageHelper.updateMessageSendStatus(context, messageId, "0");
                        for (EmailContent.Attachment att : EmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId)) {
                            if (att.state == com.android.mail.providers.Attachment.STATE_FAILED) {
                                ContentValues downloading = new ContentValues(1);
                                downloading.put("state", com.android.mail.providers.Attachment.STATE_DOWNLOADING);
                                context.getContentResolver().update(EmailProvider.uiUri("uiattachment", att.id), downloading, null, null);
                            }
                        }
                        LogUtils.d("EmailServiceStub",
                                "sendMailImpl->Can't send #" + messageId + "; unloaded attachments");
                        remainCount--;
                    } else {
                        // Status "2" for the message being sent; any failure below overwrites it
                        // with "-1".
                        SendMessageHelper.updateMessageSendStatus(context, messageId, "2");
                        NotificationCompat.Builder createSendingNotification =
                                createSendingNotification(context, restoreAccount.id, messageId);
                        // The position passed is (allCount - remainCount) + 1: with 3 messages the
                        // first is 1 of 3, and after one is sent remainCount is 2 so the next is 2
                        // of 3; a message left by continue does not change remainCount, so the
                        // next one shows the same position.
                        MessageSendingListenerBridge messageSendingListenerBridge =
                                new MessageSendingListenerBridge(context,
                                        messageId, accountId,
                                        createSendingNotification,
                                        restoreAccount.getAccountName(),
                                        allCount, (allCount - remainCount) + 1,
                                        false,
                                        R.string.sending_message, R.string.cancel,
                                        CommonHelper.isDeviceUsingRtlLanguage(context));
                        try {
                            messageSendingListenerBridge.setProgress(1);
                            sender.sendMessage(messageId, messageSendingListenerBridge);
                            SmartCareReportHelper.recordEmailEnd(
                                    (byte) 2, (byte) 1, (byte) 0);
                        } catch (MessagingException e) {
                            // Every failure first marks the message "-1"; the branches below
                            // decide whether the whole run stops or the loop goes on to the next
                            // message.
                            SendMessageHelper.updateMessageSendStatus(context, messageId, "-1");
                            LogUtils.w("EmailServiceStub", "sendMailImpl->Exception ex: ", e);
                            MonitorReporter.reportMessagingError(
                                    907009013, "sendMailImpl failed",
                                    e, restoreAccount.emailAddress);
                            // A user cancel stops the whole run: the cancel mark is cleared, the
                            // cursor and sender are closed, and the remaining messages are not
                            // attempted.
                            if (IOUtils.isCanceling(messageId)) {
                                LogUtils.e("EmailServiceStub", "sendMailImpl->IOException user cancel message :" + messageId);
                                IOUtils.removeCancelingMsg(messageId);
                                SmartCareReportHelper.recordEmailEnd((byte) 2, (byte) 0, (byte) 66);
                                queryPendingMessages.close();
                                if (sender != null) {
                                    try {
                                        sender.close();
                                    } catch (MessagingException closeException) {
                                        LogUtils.w("EmailServiceStub", "sendMailImpl->close sender exception:", closeException);
                                    }
                                }
                                SendMessageHelper.markMailboxMessagesFailed(context, mailboxIdByType, remainCount != 0);
                                return;
                            }
                            // Kept for the final notifications; the too-large, retry and
                            // no-network branches may replace it with their own code.
                            lastMessagingException = e;
                            // For error 105 the log reports the message as missing; its
                            // notification is cancelled and the loop goes on without changing
                            // remainCount.
                            if (e.getErrorCode() == 105) {
                                LogUtils.w("EmailServiceStub", "sendMailImpl-->the message which id is " + messageId + " does not exist!");
                                cancelNotification(context, (int) (accountId + 1000));
                                continue;
                            }
                            HnCustEmailServiceStub hnCustEmailServiceStub2 = custStub;
                            // When the customization enables it, a message rejected as too large
                            // is moved to drafts, error 218 is recorded for the notifications, and
                            // the loop goes on.
                            if (hnCustEmailServiceStub2 != null && hnCustEmailServiceStub2.isEnableSendTooLarge() && custStub.isMailTooLargeFail(e)) {
                                custStub.requireMoveMessageToDraft(context, restoreAccount.id, messageId);
                                lastMessagingException = new MessagingException(218);
                                LogUtils.d("EmailServiceStub", "sendMailImpl->mail size is too large,move to draft!");
                                SmartCareReportHelper.recordEmailEnd((byte) 2, (byte) 0, (byte) 67);
                                continue;
                            } else if (e instanceof AuthenticationFailedException) {
                                LogUtils.w("EmailServiceStub", "sendMailImpl->AuthenticationFailedException ex: ", e);
                                LogUtils.d("EmailServiceStub", "sendMailImpl->showLoginFailedNotification, account.mId = " + restoreAccount.id);
                                SmartCareReportHelper.recordEmailEnd((byte) 2, (byte) 0, (byte) 68);
                                cancelNotification(context, (int) (accountId + 1000));
                                HnUtils.incrementCount(restoreAccount.id, "AuthFailedExWhenSendMessage");
                                if (HnUtils.isCountExceeded(restoreAccount.id, "AuthFailedExWhenSendMessage")) {
                                    instance.showLoginFailedNotification(restoreAccount.id);
                                    HnUtils.removeCount(restoreAccount.id, "AuthFailedExWhenSendMessage");
                                }
                                queryPendingMessages.close();
                                if (sender != null) {
                                    try {
                                        sender.close();
                                    } catch (MessagingException closeException) {
                                        LogUtils.w("EmailServiceStub", "sendMailImpl->close sender exception:", closeException);
                                    }
                                }
                                SendMessageHelper.markMailboxMessagesFailed(context, mailboxIdByType, remainCount != 0);
                                return;
                            } else if (HnUtils.isNetworkInfoAccessible(context)) {
                                String exceptionMessage = e.getMessage();
                                if (custStub != null) {
                                    custStub.handleServerError(context, messageId, exceptionMessage);
                                    needRetry |= custStub.needRetry();
                                }
                                // With draft moves restricted the message is neither retried nor
                                // marked as failed here; it keeps status "-1".
                                if (custStub != null && custStub.isDraftMoveRestricted()) {
                                    continue;
                                }
                                // A successful retry falls through to the sent handling below, as
                                // if the first attempt had worked.
                                if (!retryFailedMessage(context, exceptionMessage, sender, messageId, messageSendingListenerBridge, restoreAccount)) {
                                    SendMessageHelper.updateMessageSendFailedStatus(context, messageId);
                                    SmartCareReportHelper.recordEmailEnd((byte) 2, (byte) 0, (byte) 70);
                                    continue;
                                }
                            } else {
                                // Without network the run stops: the error becomes 999, the result
                                // notification uses the counts so far, this message is marked as
                                // failed, and later messages are not attempted.
                                LogUtils.w("EmailServiceStub", "sendMailImpl->Network is bad!");
                                lastMessagingException = new MessagingException(999);
                                SmartCareReportHelper.recordEmailEnd((byte) 2, (byte) 0, (byte) 69);
                                notifySendResult(context, restoreAccount, allCount, remainCount);
                                SendMessageHelper.updateMessageSendFailedStatus(context, messageId);
                                queryPendingMessages.close();
                                if (sender != null) {
                                    try {
                                        sender.close();
                                    } catch (MessagingException closeException) {
                                        LogUtils.w("EmailServiceStub", "sendMailImpl->close sender exception:", closeException);
                                    }
                                }
                                SendMessageHelper.markMailboxMessagesFailed(context, mailboxIdByType, remainCount != 0);
                                return;
                            }
                        }
                        // Reached only after a successful send or retry; remainCount falls so the
                        // final notification and the report count this message as sent.
                        onMessageSent(context, accountId, messageId, contentValues);
                        remainCount--;
                        LogUtils.i("EmailServiceStub",
                                "sendMailImpl->cancel send message notification accountId:"
                                        + accountId + " messageId:" + messageId);
                        messageSendingListenerBridge.setProgress(100);
                        // The success notification uses the same id, accountId + 1000, as the
                        // sending notification, so it replaces it.
                        showSuccessNotification(context, restoreAccount.id, messageId, subject);
                    }
                }
                // The authentication branch returns early, so reaching this point means no
                // authentication failure ended the run.
                instance.cancelLoginFailedNotification(restoreAccount.id);
                // remainCount 0 means every message was sent or deferred; a partial result posts
                // handler message 999 after 2 seconds, and when nothing was counted the failure
                // notification is shown at once with lastMessagingException.
                if (remainCount == 0) {
                    LogUtils.i("EmailServiceStub", "sendMailImpl->send Pending Messages Completed");
                } else if (allCount != remainCount) {
                    LogUtils.i("EmailServiceStub", "sendMailImpl->send Pending Messages not Completed , allCount != remainCount");
                    NotificatonHandler notificatonHandler = new NotificatonHandler(context, restoreAccount.id, lastMessagingException, null);
                    notificatonHandler.sendEmptyMessageDelayed(999, 2000L);
                } else if (allCount == remainCount) {
                    LogUtils.i("EmailServiceStub", "sendMailImpl->send Pending Messages not Completed , allCount == remainCount");
                    NotificationUtils.notifyFailed(context, restoreAccount.id, lastMessagingException);
                }
                HnCustEmailServiceStub hnCustEmailServiceStub3 = custStub;
                if (hnCustEmailServiceStub3 != null) {
                    // Scheduled on every normal finish with the remaining count and whether any
                    // server error asked for a retry.
                    hnCustEmailServiceStub3.scheduleRetryTimer(context, restoreAccount.id, mailboxIdByType, remainCount, needRetry);
                }
                String emailDomain = HnUtils.getEmailDomain(restoreAccount.getAccountName());
                HostAuth hostAuthRecv = restoreAccount.hostAuthRecv;
                // allCount - remainCount includes messages deferred for attachments, since those
                // decrement remainCount too: 5 queried, 3 sent, 1 deferred and 1 failed reports 4.
                EmailBigDataReport.reportSendSuccess(context, emailDomain, hostAuthRecv == null ? "unknown" : hostAuthRecv.address, allCount - remainCount);
            } catch (MessagingException e) {
                // Errors from calls such as getSender, getStore or isConnectionReady land here;
                // only an authentication failure gets a notification, and the cleanup after the
                // try still runs.
                if (e instanceof AuthenticationFailedException) {
                    instance.showLoginFailedNotification(restoreAccount.id);
                }
            }
        } catch (Throwable th) {
            queryPendingMessages.close();
            if (sender != null) {
                try {
                    sender.close();
                } catch (MessagingException closeException) {
                    LogUtils.w("EmailServiceStub", "sendMailImpl->close sender exception:", closeException);
                }
            }
            SendMessageHelper.markMailboxMessagesFailed(context, mailboxIdByType, remainCount != 0);
            throw th;
        }
        queryPendingMessages.close();
        if (sender != null) {
            try {
                sender.close();
            } catch (MessagingException closeException) {
                LogUtils.w("EmailServiceStub", "sendMailImpl->close sender exception:", closeException);
            }
        }
        SendMessageHelper.markMailboxMessagesFailed(context, mailboxIdByType, remainCount != 0);
    }

    /**
     * Cancels the notification with id accountId + 999, shows a new one with id accountId + 1000
     * and returns the builder so the progress bridge can update it; account 7 cancels 1006 and
     * shows 1007.
     */
    private static NotificationCompat.Builder createSendingNotification(Context context, long accountId, long messageId) {
        LogUtils.i("EmailServiceStub", "sendMessageSendingNotification accountId " + accountId + " messageId " + messageId);
        NotificationCompat.Builder builder = NotificationUtils.createSendingNotification(context, accountId, messageId, false);
        cancelSendingNotification(context, accountId);
        showNotification(context, builder.build(), (int) (accountId + 1000));
        return builder;
    }

    /**
     * The "headsup" extra is set to 0 on every notification shown through this method.
     */
    private static void showNotification(Context context, Notification notification, int id) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
        notification.extras.putInt("headsup", 0);
        notificationManager.notify(id, notification);
    }

    /**
     * The cancel runs on a new thread, so the caller does not wait for lock or for the folder to
     * close.
     */
    public static void cancelLoadAttachmentS(long attachmentId) {
        new EmailServiceStub$CancelLoadAttachmentThread(attachmentId).start();
    }

    /**
     * Uses id accountId + 999, one below the id used by the sending, success and failure paths.
     */
    private static void cancelSendingNotification(Context context, long accountId) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
        notificationManager.cancel((int) (accountId + 999));
    }

    private static void cancelNotification(Context context, int id) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
        notificationManager.cancel(id);
    }

    /**
     * Builds the notification through createFailedNotification with a null error and the message
     * subject, shows it under accountId + 1000, resets the failed-report state and posts handler
     * message 1000 after 2 seconds. A null context or a null notification skips all of this.
     */
    private static void showSuccessNotification(
            Context context, long accountId, long messageId, String subject) {
        if (context == null) {
            LogUtils.w("EmailServiceStub", "createSuccedNotification, context is null.");
            return;
        }
        Notification notification = NotificationUtils.createFailedNotification(accountId, null, subject, context);
        if (notification != null) {
            showNotification(context, notification, (int) (accountId + 1000));
            NotificationUtils.resetSentFailedReports(context, accountId);
            // showNotification has just set notificationManager if it was null, so the handler
            // gets a non-null manager.
            new NotificatonHandler(context, accountId, lastMessagingException, notificationManager).sendEmptyMessageDelayed(1000, 2000L);
        }
    }

    /**
     * Asks the provider to create any missing system mailboxes and returns the id of the type 0
     * mailbox only when that call created it; an existing one, a null result, or arrays whose
     * length differs from Mailbox.systemMailboxTypes all give -1.
     */
    private long getOrCreateInboxId(long accountId) {
        long inboxId = -1;
        Uri parse = Uri.parse("content://com.android.email.provider");
        Bundle bundle = new Bundle();
        bundle.putLong("account_id", accountId);
        Bundle call = context.getContentResolver()
                .call(parse, "createSystemMailboxIfNeeded", (String) null, bundle);
        if (call == null) {
            LogUtils.w("EmailServiceStub", "createSystemMailboxIfNeeded->rtnBundle is null, return directly.");
            return -1;
        }
        long[] longArray = call.getLongArray("mailbox_id_array");
        boolean[] booleanArray = call.getBooleanArray("mailbox_is_new_create_array");
        if (longArray == null || booleanArray == null) {
            LogUtils.w("EmailServiceStub", "createSystemMailboxIfNeeded->systemMailboxIds or idsNewCreate is null or illegal, return directly.");
            return -1;
        } else if (longArray.length != Mailbox.systemMailboxTypes.length || booleanArray.length != Mailbox.systemMailboxTypes.length) {
            LogUtils.w("EmailServiceStub", "createSystemMailboxIfNeeded->systemMailboxIds or idsNewCreate is null or illegal, return directly.");
            return -1;
        } else {
            int id = 0;
            while (true) {
                int[] types = Mailbox.systemMailboxTypes;
                if (id >= types.length) {
                    return inboxId;
                }
                // The arrays run parallel to Mailbox.systemMailboxTypes: index i holds the id and
                // the created flag for type systemMailboxTypes[i]; if type 0 appears more than
                // once, the last newly created one wins.
                if (types[id] == 0 && booleanArray[id]) {
                    inboxId = longArray[id];
                    LogUtils.d("EmailServiceStub", "createSystemMailboxIfNeeded->inboxId:" + inboxId);
                }
                id++;
            }
        }
    }

    /**
     * A partial result posts handler message 999 after 2 seconds; when nothing was sent, a
     * network-error message is used if no error was recorded, and the failure notification is
     * shown.
     */
    private static void notifySendResult(Context context, Account account, int allCount, int remainCount) {
        if (allCount != remainCount) {
            new NotificatonHandler(context, account.id, lastMessagingException, null).sendEmptyMessageDelayed(999, 2000L);
        } else if (allCount == remainCount) {
            if (lastMessagingException == null) {
                lastMessagingException = new MessagingException(context.getResources().getString(R.string.status_network_error));
            }
            NotificationUtils.notifyFailed(context, account.id, lastMessagingException);
        }
    }

    /**
     * static synchronized already holds the class monitor, so the inner block re-enters the same
     * lock; lookup and insert happen together, so two callers for one account always get the same
     * object.
     */
    private static synchronized Object getAccountLock(long accountId) {
        Object result;
        synchronized (EmailServiceStub.class) {
            long key = toAccountLockKey(accountId);
            Object lockObject = lockObjects.get(key);
            if (lockObject == null) {
                lockObject = new Object();
                lockObjects.put(key, lockObject);
            }
            result = lockObject;
        }
        return result;
    }

    /**
     * When draft moves are restricted, the customization rewrites the selection taken from the
     * bundle before it is used.
     */
    private static String getSendSelection(Context context, Bundle bundle) {
        String selectionFromBundle = SendMessageHelper.getSelectionFromBundle(context, bundle);
        HnCustEmailServiceStub hnCustEmailServiceStub = custStub;
        if (hnCustEmailServiceStub == null || !hnCustEmailServiceStub.isDraftMoveRestricted()) {
            return selectionFromBundle;
        }
        return custStub.removeFailedMessagesFromSelection(selectionFromBundle);
    }

    /**
     * Shifts the id into the high 32 bits, e.g. account 5 gives 5 << 32 = 21474836480.
     */
    private static long toAccountLockKey(long accountId) {
        return accountId << 32;
    }

    /**
     * Handles one sent message: cached attachment files are deleted and the recipient address task
     * starts with the sent-mailbox type. With contentValues the message row is updated, moved when
     * mailboxKey is present; with null contentValues the message and its attachment files are
     * deleted.
     */
    private static void onMessageSent(Context context, long accountId, long messageId, ContentValues contentValues) {
        LogUtils.i("EmailServiceStub", "message %d is sent successfully", Long.valueOf(messageId));
        Uri withAppendedId = ContentUris.withAppendedId(EmailContent.Message.CONTENT_ID_URI_BASE, messageId);
        AttachmentUtilities.deleteAllCachedAttachmentFiles(context, accountId, messageId);
        RecipientAddressesTask.startAddressTask(context, EmailContent.Message.restoreMessageWithId(context, messageId),
                Mailbox.TYPE_SENT);
        ContentResolver contentResolver = context.getContentResolver();
        if (contentValues != null) {
            EmailContent.Message restoreMessageWithId = EmailContent.Message.restoreMessageWithId(context, messageId);
            if (restoreMessageWithId != null) {
                // With flag bit 1 (value 2) set, the attachment files are deleted as well and
                // their status is reset.
                if ((restoreMessageWithId.flags & 2) != 0) {
                    AttachmentUtilities.deleteAllAttachmentFiles(context, accountId, messageId);
                    AttachmentUtilities.resetAttachmentStatusAfterDelete(context, accountId, messageId);
                }
                // & binds tighter than |, so bits 0, 1, 20 and 21 are cleared and bit 29 is set:
                // flags 0x3 becomes 0x20000000, and 0x100004 becomes 0x20000004.
                contentValues.put("flags", Integer.valueOf(restoreMessageWithId.flags & ~0x300003 | 0x20000000));
                // Sort values are filled for mailbox type 5, with the reply and forward subject
                // labels passed to the filter.
                SortValuesBuildUtils.fillContentValues(restoreMessageWithId, 5, contentValues, new SubjectFilter(context.getResources(), R.string.reply_subject_label, R.string.forward_subject_label));
                contentResolver.update(withAppendedId, contentValues, null, null);
                return;
            }
            LogUtils.w("EmailServiceStub", "sendMailImpl-->The message with id %d is sent, but has been deleted ", Long.valueOf(messageId));
            return;
        }
        // Both the message row and its CONTENT_ID_URI_BASE row are deleted.
        LogUtils.d("EmailServiceStub", "sendMailImpl->message delete, messageId: %d", Long.valueOf(messageId));
        AttachmentUtilities.deleteAllAttachmentFiles(context, accountId, messageId);
        contentResolver.delete(ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId), null, null);
        contentResolver.delete(withAppendedId, null, null);
    }

    /**
     * Only the permission check runs; always returns 0.
     */
    @Override
    public int countMessages(long accountId, String recipient) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->resolveCertificateForReceipient");
        return 0;
    }

    /**
     * Only checks permission and logs; no account is deleted here.
     */
    @Override
    public void deleteAccount(long accountId) {
        HnUtils.checkAidlPermissionForMethod(
                context.getPackageManager(), "EmailServiceStub-->pushModify");
        LogUtils.d("EmailServiceStub", "pushModify invalid for account type for %d", Long.valueOf(accountId));
    }

    /**
     * Loads one attachment and reports each stage through callback.loadAttachmentStatus: 17 or 16
     * when the attachment or message is missing, 0 when it is already cached with state 3, when no
     * mailbox is found or when done, 1 while loading, 256 when cancelled and 32 on a fetch error.
     * The finally block always removes the id from both shared collections and, once a folder was
     * obtained, closes it and restores the IMAP folder settings.
     */
    @Override
    public void startSync(IEmailServiceCallback callback, long accountId, long attachmentId, boolean shouldCancel) throws RemoteException {
        HnUtils.checkAidlPermissionForMethod(
                context.getPackageManager(), "EmailServiceStub-->loadAttachment");
        Folder folder = null;
        try {
            LogUtils.d("EmailServiceStub", "loadAttachment->EmailServiceStub start load attachment->-spot-");
            EmailContent.Attachment restoreAttachmentWithId = EmailContent.Attachment.restoreAttachmentWithId(context, attachmentId);
            if (restoreAttachmentWithId == null) {
                callback.loadAttachmentStatus(0, attachmentId, 17, 0);
                LogUtils.d("EmailServiceStub", "loadAttachment-> attachment is not exist");
                return;
            }
            long messageId = restoreAttachmentWithId.messageKey;
            EmailContent.Message restoreMessageWithId = EmailContent.Message.restoreMessageWithId(context, messageId);
            if (restoreMessageWithId == null) {
                callback.loadAttachmentStatus(messageId, attachmentId, 16, 0);
                LogUtils.d("EmailServiceStub", "loadAttachment-> message is not exist");
                return;
            }
            // A cached file with state 3 is reported at once and nothing is fetched.
            if (restoreAttachmentWithId.isCached(context) && restoreAttachmentWithId.state == 3) {
                callback.loadAttachmentStatus(messageId, attachmentId, 0, 0);
                return;
            }
            callback.loadAttachmentStatus(messageId, attachmentId, 1, 0);
            Account account = Account.restoreAccount(context, restoreAttachmentWithId.accountKey);
            Mailbox mailbox = Mailbox.restoreMailbox(context, restoreMessageWithId.mailboxKey);
            if (mailbox == null) {
                LogUtils.w("EmailServiceStub", "loadAttachment-> mailbox == null");
                callback.loadAttachmentStatus(messageId, attachmentId, 0, 0);
                return;
            }
            // For a message in a type 4 mailbox, or type 3 with draft sync on, the attachment is
            // fetched through the source message named by the body's sourceMessageKey: its mailbox
            // and server id replace the message's own. -1 from getLongValue means no source, and
            // the message's own mailbox is kept.
            if (mailbox.type == 4 || (HnUtility.isSyncDraftEnabled() && mailbox.type == 3)) {
                long longValue = Utility.getLongValue(
                        context, EmailContent.Body.CONTENT_URI, new String[]{
                                "sourceMessageKey"}, "messageKey=?", new String[]{
                                Long.toString(messageId)}, null, 0, -1L);
                if (longValue != -1) {
                    EmailContent.Message sourceMessage = EmailContent.Message.restoreMessageWithId(context, longValue);
                    if (sourceMessage != null) {
                        mailbox = Mailbox.restoreMailbox(context, sourceMessage.mailboxKey);
                        restoreMessageWithId.serverId = sourceMessage.serverId;
                        if (sourceMessage.accountKey != restoreMessageWithId.accountKey) {
                            LogUtils.d("EmailServiceStub", "loadAttachment->mailbox.mType is TYPE_OUTBOX:messageId=" + messageId + ", attachmentId=" + attachmentId + ", attachmentId=" + attachmentId + ", message.mAccountKey=" + restoreMessageWithId.accountKey + ", sourceMsg&attachment.mAccountKey=" + restoreAttachmentWithId.accountKey);
                        }
                    }
                }
            } else if (mailbox.type == 8 && restoreMessageWithId.parentMessageKey != 0) {
                // For a type 8 mailbox with a non-zero parentMessageKey, that key is used as the
                // id of the mailbox to restore.
                mailbox = Mailbox.restoreMailbox(context, restoreMessageWithId.parentMessageKey);
            }
            if (account == null || mailbox == null) {
                callback.loadAttachmentStatus(messageId, attachmentId, 0, 0);
                LogUtils.w("EmailServiceStub", "loadAttachment-> account or mailbox is null");
                return;
            }
            TrafficStats.setThreadStatsTag(TrafficFlags.getSyncTrafficFlags(context, account));
            folder = Store.getStore(account, context).getFolder(mailbox.serverId);
            EmailServiceStub$MessageRetrievalListenerBridge bridge = new EmailServiceStub$MessageRetrievalListenerBridge(this, messageId, attachmentId, callback);
            // IMAP folders get setSkipSync(false), the attachment id and the progress bridge; the
            // finally block sets them back to skip sync and id -1.
            if (folder instanceof ImapFolder) {
                ImapFolder imapFolder = (ImapFolder) folder;
                imapFolder.setSkipSync(false);
                imapFolder.setAttachmentId(attachmentId);
                imapFolder.setRetrievalListener(bridge);
            }
            // The folder is registered before the cancel check, in one locked block: a cancel that
            // ran earlier left the id in the set and is caught here, and a cancel that runs later
            // finds the folder and closes it; if the fetch then throws, the catch below sees the
            // id and reports 256 instead of an error.
            synchronized (lock) {
                attachmentFolders.put(attachmentId, folder);
                if (cancelledAttachmentIds.contains(attachmentId)) {
                    callback.loadAttachmentStatus(0, attachmentId, 256, 0);
                    cancelledAttachmentIds.remove(attachmentId);
                    LogUtils.d("EmailServiceStub", "loadAttachment -> this att should not be downloaded for user have canceled it!");
                    return;
                }
            }
            callback.loadAttachmentStatus(0, attachmentId, 1, 0);
            // A POP3 account's sync and the message view's fetch use the same folder and connection: one at a time.
            synchronized (folder) {
                folder.open(Folder.OpenMode.READ_WRITE);
                callback.loadAttachmentStatus(0, attachmentId, 1, 5);
                Message storeMessage = folder.createMessage(restoreMessageWithId.serverId);
                MimeBodyPart mimeBodyPart = new MimeBodyPart();
                mimeBodyPart.setSize((int) restoreAttachmentWithId.size);
                mimeBodyPart.setHeader("X-Android-Attachment-StoreData", restoreAttachmentWithId.storeData);
                // Formatted with Locale.ROOT and %n, the platform line separator, which puts the
                // name parameter on its own folded line: type image/png and file a.png give
                // image/png; then a line break and  name="a.png".
                mimeBodyPart.setHeader("Content-Type", String.format(Locale.ROOT, "%s;%n name=\"%s\"", restoreAttachmentWithId.mimeType, restoreAttachmentWithId.fileName));
                // The part is decoded by the encoding it was synced with; 7bit, 8bit, binary or none leaves it as sent.
                mimeBodyPart.setHeader("Content-Transfer-Encoding", restoreAttachmentWithId.encoding);
                // The message gets a multipart/mixed body holding only this part, and the fetch
                // profile names that part, so the fetch can put the downloaded data into it; the
                // part's body is checked right after the fetch.
                MimeMultipart mimeMultipart = new MimeMultipart();
                mimeMultipart.setSubType("mixed");
                mimeMultipart.addBodyPart(mimeBodyPart);
                if (storeMessage != null) {
                    storeMessage.setHeader("Content-Type", "multipart/mixed");
                    storeMessage.setBody(mimeMultipart);
                }
                FetchProfile fetchProfile = new FetchProfile();
                fetchProfile.add(mimeBodyPart);
                folder.fetch(new Message[]{storeMessage}, fetchProfile, bridge);
                // A fetch that leaves the part without a body is treated as a failure and goes to
                // the MessagingException handler, which reports 32 unless the download was
                // cancelled.
                if (mimeBodyPart.getBody() == null) {
                    throw new MessagingException("Attachment not loaded.");
                }
                // Checked again after the network work, so a download cancelled during the fetch
                // is never saved.
                synchronized (lock) {
                    if (cancelledAttachmentIds.contains(attachmentId)) {
                        callback.loadAttachmentStatus(0, attachmentId, 256, 0);
                        cancelledAttachmentIds.remove(attachmentId);
                        LogUtils.d("EmailServiceStub", "loadAttachment -> after fetch,this attachment should not be downloaded for user have canceled it!");
                        return;
                    }
                }
                AttachmentUtilities.saveAttachmentFile(context, mimeBodyPart.getBody().getInputStream(), restoreAttachmentWithId);
                // A POP3 part comes with its whole message (Pop3Folder.fetch), which is kept too: the rest of it is here.
                if (folder instanceof Pop3Store.Pop3Folder) {
                    Utilities.applyLoadedMessage(context, storeMessage, account, mailbox, 1);
                }
                // Calendar handling and the final report come only after the file is saved; unlike
                // the progress reports, the final report carries messageId.
                CalendarCardUtils.handleAttachment(context, restoreAttachmentWithId);
                callback.loadAttachmentStatus(messageId, attachmentId, 0, 0);
            }
        } catch (MessagingException e) {
            // A cancel that made the fetch fail lands here too; it is reported as 256 and not as
            // an error.
            synchronized (lock) {
                if (cancelledAttachmentIds.contains(attachmentId)) {
                    callback.loadAttachmentStatus(0, attachmentId, 256, 0);
                    cancelledAttachmentIds.remove(attachmentId);
                    LogUtils.d("EmailServiceStub", "user cancel downloading this attachment ");
                    return;
                }
            }
            LogUtils.d("EmailServiceStub", e, "Error loading attachment");
            // On a real error the attachment row's uiState becomes 1, the caller gets 32, and with
            // no network a load-failed broadcast is sent.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("uiState", 1);
            Uri attachmentUri = ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, attachmentId);
            LogUtils.d("EmailServiceStub", "loadAttachment->attachment update ,attachmentId:" + attachmentId + "; cv.size:" + contentValues.size());
            context.getContentResolver().update(attachmentUri, contentValues, null, null);
            callback.loadAttachmentStatus(0, attachmentId, 32, 0);
            if (!HnUtils.isNetworkInfoAccessible(context)) {
                HnUtils.sendAttachmentLoadFailedBroadcast(context, 1);
            }
        } catch (Exception e2) {
            // Other exceptions, including a RemoteException from a callback call inside the try,
            // are only logged and no final status is sent.
            LogUtils.e("EmailServiceStub", "loadAttachment-> Error loading attachment", e2);
        } finally {
            // Runs on every exit, including the early returns above; removing the id clears any
            // cancel mark this load left behind.
            if (folder != null) {
                folder.close(false);
                if (folder instanceof ImapFolder) {
                    ImapFolder imapFolder = (ImapFolder) folder;
                    imapFolder.setSkipSync(true);
                    imapFolder.setAttachmentId(-1);
                }
            }
            synchronized (lock) {
                attachmentFolders.remove(attachmentId);
                cancelledAttachmentIds.remove(attachmentId);
            }
        }
    }

    /**
     * Only the permission check runs; always returns null.
     */
    @Override
    public Bundle validate(HostAuth hostAuth) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->validate");
        return null;
    }

    /**
     * Fetches the full body of a message not yet marked loaded (flagLoaded != 1) and stores it
     * through applyLoadedMessage; a loaded or missing message does nothing. The finally block
     * removes the id from the pending fetches on every path, including the early return.
     */
    @Override
    public void loadMore(long messageId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->loadMore");
        try {
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, messageId);
            if (message == null) {
                LogUtils.d("EmailServiceStub", "loadMore->message is null");
                return;
            }
            if (message.flagLoaded != 1) {
                Account account = Account.restoreAccount(context, message.accountKey);
                Mailbox mailbox = Mailbox.restoreMailbox(context, message.mailboxKey);
                if (account != null && mailbox != null) {
                    TrafficStats.setThreadStatsTag(TrafficFlags.getPrecacheTrafficFlags(context, account));
                    // The message's own folderServerId wins when it is set; otherwise the
                    // mailbox's server id is used.
                    String serverId = TextUtils.isEmpty(message.folderServerId) ? mailbox.serverId : message.folderServerId;
                    Store store = Store.getStore(account, context);
                    Folder folder = store.getFolder(serverId);
                    // A POP3 account's sync uses the same folder and connection: one at a time.
                    synchronized (folder) {
                        try {
                            folder.open(Folder.OpenMode.READ_WRITE);
                            Message remoteMessage = folder.getMessage(message.serverId);
                            if (remoteMessage == null) {
                                LogUtils.d("EmailServiceStub", "loadMore->remoteMessage is null");
                            } else {
                                FetchProfile fetchProfile = new FetchProfile();
                                fetchProfile.add(FetchProfile.Item.BODY);
                                folder.fetch(new Message[]{remoteMessage}, fetchProfile, null);
                                Utilities.applyLoadedMessage(context, remoteMessage, account, mailbox, 1);
                            }
                        } finally {
                            // The folder is closed on success and on failure, before the lock on
                            // it is released.
                            folder.close(false);
                        }
                    }
                }
            }
        } catch (MessagingException e) {
            LogUtils.v("EmailServiceStub", "", e);
            // The message view learns of the failure; the message can be fetched again either way.
            FetchMessageUtils.notifyFetchFailed(context, messageId, e.getExceptionType());
        } catch (RuntimeException e) {
            // Runtime failures are reported with the unspecified exception type.
            LogUtils.d("EmailServiceStub", "RTE During loadMore");
            FetchMessageUtils.notifyFetchFailed(context, messageId, MessagingException.UNSPECIFIED_EXCEPTION);
        } finally {
            FetchMessageUtils.removePendingMessage(messageId);
        }

    }

    public void loadMoreUnused(long accountId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->hostChanged");
    }

    /**
     * An empty hook that cancelSync calls with an IMAP store's state; subclasses may override it.
     */
    public void onImapStoreState(Account account, boolean state) {
    }

    /**
     * Only the permission check runs; nothing is cancelled here.
     */
    public void cancelLoadAttachment(long attachmentId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->cancelLoadAttachment");
    }

    /**
     * Only the permission check runs; always returns null.
     */
    @Override
    public Bundle validateConfig(Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->  getUserInformationBundle");
        return null;
    }


    /**
     * Runs a sync synchronously on the calling thread for the given system account, unless it is
     * null or a preset account; the SyncResult is discarded afterwards.
     */
    @Override
    public void updateAccount(long accountId, android.accounts.Account account, Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->startSyncFromAIDL");
        LogUtils.i("EmailServiceStub", "OPSM-->startSyncfromAIDL->start->accountid->" + accountId);
        if (account != null) {
            if (DemoUtil.isPresetAccount(context, account.name)) {
                LogUtils.i("EmailServiceStub", "startSyncFromAIDL->this is preset account, do not sync");
            } else {
                SyncResult syncResult = new SyncResult();
                PopImapSyncAdapterService.performSync(context, account, bundle, syncResult);
                LogUtils.i("EmailServiceStub", "OPSM-->EmailServiceStub->startSyncfromAIDL->finish->accountid->" + accountId);
            }
        }
    }

    /**
     * Only the permission check runs; always returns a new empty Bundle.
     */
    @Override
    public Bundle getAttachment(long messageId, String flag, int attachNum) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->searchGal");
        return new Bundle();
    }

    /**
     * Only the permission check runs.
     */
    @Override
    public void loadAttachment2(long attachmentId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->stopSync");
    }

    /**
     * Only the permission check runs; always returns null.
     */
    @Override
    public Bundle autoDiscover(String email, String password, String host) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->hostChanged");
        return null;
    }

    /**
     * Only the permission check runs; always returns null.
     */
    @Override
    public Bundle setGlobalConfig(Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->validateExWithBundle");
        return null;
    }

    /**
     * Only the permission check runs; always returns null.
     */
    @Override
    public Bundle getMailboxes(long accountId, int trigger) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->exGetOOF");
        return null;
    }

    /**
     * Only checks permission and logs a warning; nothing is sent.
     */
    @Override
    public void deleteMailbox(long mailboxId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->sendMail");
        LogUtils.w("EmailServiceStub", "unexpected call to EmailServiceStub.sendMail");
    }

    /**
     * Only the permission check runs; always returns 0.
     */
    @Override
    public int findMessages(long accountId, SearchParams searchParams, long destMailboxId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->searchMessages");
        return 0;
    }

    /**
     * Only the permission check runs; always returns false.
     */
    @Override
    public boolean hasAttachment(long accountId, String oldName, String newName) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->renameFolder");
        return false;
    }

    /**
     * Only the permission check runs; always returns 0.
     */
    @Override
    public int syncMailbox(long mailboxId, Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->sync");
        return 0;
    }

    /**
     * Only the permission check runs; always returns 258.
     */
    @Override
    public int setOofSettings(long accountId, ExchangeContent$OofSettings settings) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->exSetOOF");
        return 258;
    }

    /**
     * Asks the sync framework to sync one mailbox under the email provider authority, for a system
     * account built from the email address and the service's account type. A user request adds
     * force, do_not_retry and the user-request flag; "__isUpdateUISyncStatus__" is always false. A
     * missing mailbox or account returns without a request.
     */
    @Override
    @Deprecated
    public void setSyncWindow(long mailboxId, boolean userRequest, int flags) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->startSync");
        Mailbox mailbox = Mailbox.restoreMailbox(context, mailboxId);
        if (mailbox == null) {
            return;
        }
        Account account = Account.restoreAccount(context, mailbox.accountKey);
        if (account == null) {
            return;
        }
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfoForAccount(context, account.id);
        android.accounts.Account androidAccount = new android.accounts.Account(account.emailAddress, info.accountType);
        Bundle bundle = Mailbox.createSyncBundle(mailboxId);
        if (userRequest) {
            bundle.putBoolean("force", true);
            bundle.putBoolean("do_not_retry", true);
            bundle.putBoolean("__isUserRequest__", true);
        }
        bundle.putBoolean("__isUpdateUISyncStatus__", false);
        ContentResolver.requestSync(androidAccount, "com.android.email.provider", bundle);
        LogUtils.i("EmailServiceStub", "startSync->requestSync-> EmailServiceStub startSync %s, %s, %s",
                account.toString(), "com.android.email.provider", bundle.toString());
    }

    /**
     * Only the permission check runs.
     */
    @Override
    public void setSyncFrequency(long messageId, int response) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->sendMeetingResponse");
    }


    /**
     * Only the permission check runs.
     */
    @Override
    public void updateMailboxName(long messageId, int response, String text) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->sendUserEditedMeetingResponse");
    }

    /**
     * Account reconciliation runs before the caches are cleared.
     */
    @Override
    public void removeAccountByName(String accountName) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->deleteAccountPIMData");
        AccountReconciler.reconcileAccounts(context);
        Utility.clearCaches();
    }

    /**
     * Only the permission check runs; always returns -10008.
     */
    @Override
    public int createFolder(long accountId, long parentMailboxId, String displayName, String serverId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->createFolder");
        return -10008;
    }

    /**
     * Only the permission check runs; always returns false.
     */
    @Override
    public boolean hasPendingSync(long accountId, String name) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->deleteFolder");
        return false;
    }

    /**
     * Reconciles the account's local mailboxes with the server's folder list: server folders
     * ending in the junk suffix are deleted on the server and left out of the set, and local
     * mailboxes whose server id is not in the set are deleted with their attachment files when
     * isDeletableMailboxType allows. A newly created inbox gets a user-requested sync in the
     * finally block, even if the folder listing failed.
     */
    @Override
    public void cancelSync(long accountId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->updateFolderList");
        long currentTimeMillis = System.currentTimeMillis();
        LogUtils.d("EmailServiceStub", "updateFolderList->accountId: " + accountId + ", start:" + currentTimeMillis);
        Account restoreAccount = Account.restoreAccount(context, accountId);
        if (restoreAccount == null) {
            LogUtils.w("EmailServiceStub", "updateFolderList-> account is null, return directly.");
            return;
        }
        TrafficStats.setThreadStatsTag(TrafficFlags.getPrecacheTrafficFlags(context, restoreAccount));
        Cursor cursor = null;
        long inboxId = -1;
        try {
            // Runs first so the system mailboxes exist before the comparison; the result stays -1
            // unless the type 0 mailbox was just created.
            inboxId = getOrCreateInboxId(accountId);
            Store store = Store.getStore(restoreAccount, context);
            Folder[] folders = store.getFolders();
            HashSet<String> hashSet = new HashSet<>();
            for (Folder folder : folders) {
                String serverId = folder.getServerId();
                // A folder deleted here is not added to the set, so its local mailbox, if any, may
                // be deleted below.
                if (serverId.endsWith(ImapConstants.JUNK_FOLDER_SUFFIX)) {
                    boolean delete = folder.delete(false);
                    LogUtils.w("EmailServiceStub", "updateFolderList->Delete system junk files :" + delete);
                } else {
                    hashSet.add(folder.getServerId());
                }
            }
            cursor = context.getContentResolver().query(Mailbox.CONTENT_URI, folderProjection, "accountKey=?", new String[]{String.valueOf(restoreAccount.id)}, null);
            while (cursor.moveToNext()) {
                String mailboxServerId = cursor.getString(1);
                // Only mailboxes missing from the server list are considered; types rejected by
                // isDeletableMailboxType are kept.
                if (!hashSet.contains(mailboxServerId)) {
                    int type = cursor.getInt(2);
                    long mailboxId = cursor.getLong(0);
                    if (isDeletableMailboxType(type)) {
                        AttachmentUtilities.deleteAllMailboxAttachmentFiles(context, accountId, mailboxId);
                        Uri withAppendedId = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId);
                        LogUtils.d("EmailServiceStub", "updateFolderList->mailbox delete, mailbox.mId:" + mailboxId);
                        context.getContentResolver().delete(withAppendedId, null, null);
                    }
                }
            }
            // onImapStoreState is called only for IMAP stores.
            if (store instanceof ImapStore) {
                onImapStoreState(restoreAccount, ((ImapStore) store).getStoreState());
            }
        } catch (MessagingException e) {
            LogUtils.d("EmailServiceStub", e, "Error in updateFolderList");
        } catch (Exception e2) {
            LogUtils.d("EmailServiceStub", e2, "Exception in updateFolderList");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs even after an error, so a just-created inbox is still synced.
            if (inboxId != -1) {
                LogUtils.d("EmailServiceStub", "updateFolderList->startSync");
                setSyncWindow(inboxId, true, 0);
            }
            LogUtils.d("EmailServiceStub", "updateFolderList->start:" + currentTimeMillis + "; end consuming:" + (System.currentTimeMillis() - currentTimeMillis));
        }
    }

    /**
     * Only the permission check runs; always returns 0.
     */
    @Override
    public int updateMailbox(long mailboxId, long timeStamp, Bundle callback) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->searchMessagesExWithBundle");
        return 0;
    }

    /**
     * Only the permission check runs; always returns 103.
     */
    @Override
    public int getVersion() {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->getApiLevel");
        return 103;
    }

    /**
     * Only the permission check runs; always returns 258.
     */
    @Override
    public int updateFolderList(long accountId, Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->exSetOOFExWithBundle");
        return 258;
    }

    /**
     * Only the permission check runs; always returns 0.
     */
    @Override
    public int searchMessages(long accountId, SearchParams searchParams, long destMailboxId) {
        HnUtils.checkAidlPermissionForMethod(context.getPackageManager(), "EmailServiceStub-->searchMessagesEx");
        return 0;
    }

}
