/*
 * Runs one Exchange sync pass for an account, driven by the flags in the request bundle.
 * performOperation loads the account and runs a folder sync. It then checks SD-card encryption and
 * the security hold, and upsyncs moves and changes unless this is an initial or send-only sync.
 * Next it reloads the account and syncs either the listed mailboxes or a queried set. Each mailbox
 * goes through syncMailbox, which filters it, hands some types off to EasUtils, sends the Outbox
 * through syncOutbox and sendMessages, and downloads other folders with EasSyncBase. this.account
 * is replaced by fresh reads along the way, and mSyncFolderFilter is set in performOperation
 * before syncMailbox reads it.
 */
package com.android.exchange.eas;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.AccountServiceProxy;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.service.PolicyServiceProxy;
import com.android.emailcommon.utility.SendMessageHelper;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.EasResponse;
import com.android.exchange.service.EasService;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SDCardEncryptionHelper;
import com.hihonor.exchange.service.InitRequestSyncTask;
import com.hihonor.exchange.utility.EasUtils;
import com.hihonor.exchange.utility.HnCustEasUtils;

import java.io.IOException;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * Performs a full EAS sync cycle.
 */
public class EasFullSyncOperation extends EasOperation {
    private static final String LOG_TAG = "EasFullSyncOperation";

    /**
     * Request bundle for this sync. It supplies the sync flags, the Outbox selection, the single
     * message id and the keys for status reports. performOperation reads it without a null check,
     * so it must be non-null there.
     */
    private final Bundle mExtras;
    /**
     * Folder type names allowed to sync, filled in by performOperation. A null value means no
     * filtering in syncMailbox, and the Outbox is never filtered.
     */
    Set<String> mSyncFolderFilter;
    /**
     * Helper used by syncMailbox to work out the protocol version and to upsync drafts before a
     * folder download.
     */
    HnEasFullSyncOperationEx mFullSyncOperationEx;
    /**
     * Optional helper for retry timers and the retransmission setting. Every use checks it for
     * null first.
     */
    HnCustEasUtils mCustEasUtils = null;
    /**
     * Decides how the Outbox selection is adjusted, whether a failed send is retried, and how
     * per-message results become the final code. Each use is null-checked, and a null value falls
     * back to plain behaviour.
     */
    private EasOutboxSyncController mEasOutboxSyncController = new EasOutboxSyncController();
    /**
     * True while scheduleOutboxRetry is resending the whole Outbox. It stops a second nested
     * resend when the resend itself fails.
     */
    private boolean mIsResendingOutbox = false;

    /**
     * Content authorities passed to EasService.getSyncFilter to build the per-account folder
     * filter.
     */
    private static String[] SYNC_AUTHORITIES = {"com.android.email.provider", "com.android.calendar",
        "com.android.contacts", "com.hihonor.provider.calendar.exchange.task",
        "com.hihonor.provider.notepad.exchange.note"};

    /**
     * Only stores the bundle and takes the helper singletons. The account row is loaded later, by
     * loadAccount at the start of performOperation.
     */
    public EasFullSyncOperation(Context context, long accountId, Bundle bundle) {
        super(context, accountId);
        mExtras = bundle;
        mCustEasUtils = HnCustEasUtils.getInstance();
        mFullSyncOperationEx = HnEasFullSyncOperationEx.getInstance();
    }

    /**
     * Cancels any retry timer kept for this mailbox. sendMessages calls it before each attempt.
     * Does nothing when the helper is missing.
     */
    private void cancelRetryTimer(Context context, long accountId, long mailboxId, Bundle bundle) {
        if (mCustEasUtils != null) {
            mCustEasUtils.cancelRetryTimer(context, accountId, mailboxId, bundle);
        }
    }

    /**
     * Returns the selection unchanged when no controller is present. Otherwise the controller may
     * rewrite the WHERE clause built from the bundle.
     */
    private String applyOutboxFilter(String selection) {
        String str = selection;
        if (mEasOutboxSyncController != null) {
            str = mEasOutboxSyncController.adjustOutboxWhere(selection);
        }
        return str;
    }

    /**
     * Runs when a send leaves messages unsent. If the controller allows a retry, the whole Outbox
     * is either resent at once or put on a timer, depending on the retransmission setting.
     * Otherwise the failure is reported. hasPartialSend is true when some messages were sent or
     * skipped but not all; for example, 1 of 3 unsent gives true and 3 of 3 unsent gives false.
     */
    private void scheduleOutboxRetry(long mailboxId, int result, boolean hasPartialSend) {
        // Converts the internal result code into the code used in failure notices and timer
        // scheduling.
        int aidlErrorCode = EasUtils.mapExitStatusCode(result);

        if (mEasOutboxSyncController != null && mEasOutboxSyncController.shouldRetrySend(result)) {
            LogUtils.i(LOG_TAG, "syncOutbox->finally retry syncOutbox");
            if (mCustEasUtils == null || !mCustEasUtils.isRetransmissionEnabled()) {
                // With retransmission off, the whole Outbox is resent at once. Because this runs
                // from the finally block of sendMessages, sendMessages is re-entered before the
                // first call returns. A resend that itself fails is reported instead of resent.
                if (mIsResendingOutbox) {
                    EasUtils.notifySendMessageFailed(this.context, this.account.id, aidlErrorCode,
                            hasPartialSend);
                    return;
                }
                // The flag is set before the nested syncOutbox and cleared in finally. A resend
                // that fails again therefore reports instead of recursing, and a later, separate
                // failure can still trigger one resend.
                mIsResendingOutbox = true;
                try {
                    // An emailId of -1 selects every matching Outbox message from the bundle
                    // filter, not only the one that failed.
                    syncOutbox(mailboxId, -1);
                } finally {
                    mIsResendingOutbox = false;
                }
            } else {
                mCustEasUtils.scheduleRetryTimer(this.context,
                        this.account.id, mailboxId, aidlErrorCode, hasPartialSend);
            }
        } else {
            EasUtils.notifySendMessageFailed(this.context, this.account.id, aidlErrorCode, hasPartialSend);
        }
    }

    /**
     * Returns true when the external card is encrypted or not mounted, and false only for a
     * mounted card without encryption. For example, mounted=true and encrypted=false gives false,
     * while mounted=false gives true whatever the encryption state.
     */
    private boolean isSdCardReady() {
        boolean isMounted = SDCardEncryptionHelper.isExternalSdCardMounted(this.context);
        boolean isEncrypted = SDCardEncryptionHelper.hasEncryptedSDCard();
        LogUtils.i(LOG_TAG, "isSDCardEncrypted->isMounted: " + isMounted + " isEncrypted: "
                + isEncrypted);
        if (isEncrypted || !isMounted) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when sync must stop for SD-card encryption. The check applies only on devices
     * that support it. The upgrade path runs first, then the policy rule.
     */
    private boolean handleSdCardEncryptionHold() {
        if (SDCardEncryptionHelper.deviceSupportsSDCardEncryption()) {
            Policy policy = this.account.getPolicy(this.context);
            boolean isMounted = SDCardEncryptionHelper.isExternalSdCardMounted(this.context);
            // processSdEncryptionOta is called only when a card is mounted, thanks to the short
            // circuit. It runs provisioning and marks the account upgraded as a side effect.
            if (isMounted && processSdEncryptionOta(policy)) {
                if (!isSdCardReady()) {
                    LogUtils.i(LOG_TAG,
                            "performOperation->OTA account hold security, accountId: "
                                    + this.account.id);
                    return true;
                }
            }

            // When the policy requires encryption, an unencrypted mounted card triggers
            // provisioning. Otherwise, once the card is ready, a stale security hold is cleared if
            // the policy is active.
            if (policy != null && policy.requireSdCardEncryption) {
                if (!isSdCardReady()) {
                    boolean sdcardEncrypEnable = false;
                    try {
                        // An IOException leaves sdcardEncrypEnable false, so the method falls
                        // through and returns false, letting sync continue.
                        sdcardEncrypEnable = new EasProvision(this).provisionPolicy();
                    } catch (IOException ioe) {
                        LogUtils.w(LOG_TAG, "performOperation->ioe: " + ioe);
                    }

                    LogUtils.i(LOG_TAG,
                            "performOperation->requireSDcardEncryption: " + sdcardEncrypEnable);
                    if (sdcardEncrypEnable) {
                        return true;
                    }
                } else {
                    if ((this.account.flags & Account.FLAGS_SECURITY_HOLD) != 0) {
                        if (PolicyServiceProxy.isActive(this.context, policy)) {
                            LogUtils.i(LOG_TAG, "isActive true ,update FLAGS_SECURITY_HOLD");
                            PolicyServiceProxy.setAccountHoldFlag(this.context, this.account, false);
                            // The in-memory copy is cleared as well, because performOperation next
                            // tests this.account.flags for FLAGS_SECURITY_HOLD. Without this line
                            // that test would still stop the sync.
                            this.account.flags &= ~Account.FLAGS_SECURITY_HOLD;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true only when the account is flagged as upgraded, its policy exists and does not
     * require SD encryption, and provisionPolicy succeeds. RemoteException and IOException are
     * logged and give false.
     */
    private boolean processSdEncryptionOta(Policy policy) {
        boolean sdcardEncrypEnable = false;
        try {
            AccountServiceProxy accountProxy = new AccountServiceProxy(this.context);
            boolean isUpgrade = accountProxy.isUpgradeAccount(this.account.id);
            LogUtils.i(LOG_TAG, "processSDEncryptOTA->isUpgrade: " + isUpgrade);
            if (isUpgrade) {
                if (policy != null && !policy.requireSdCardEncryption) {
                    sdcardEncrypEnable = new EasProvision(this).provisionPolicy();
                    new AccountServiceProxy(this.context).markUpgraded(this.account.id);
                    LogUtils.i(LOG_TAG, "performOperation->sdcardEncryptionEnable: " + sdcardEncrypEnable);
                }
            }
        } catch (RemoteException e) {
            LogUtils.w(LOG_TAG, "processSDEncryptOTA->e: " + e);
        } catch (IOException ioe) {
            LogUtils.w(LOG_TAG, "processSDEncryptOTA->ioe: " + ioe);
        }
        return sdcardEncrypEnable;
    }

    /**
     * Sends each message in the cursor in turn, counting those still unsent. Messages with
     * unloaded attachments are skipped and not counted as unsent. The finally block closes the
     * cursor, schedules a retry when anything stays unsent, and updates failure marks for the
     * mailbox. It returns RESULT_OK, except for -100 after an exception with no network and for
     * the first error code that aborts the loop.
     */
    private int sendMessages(long mailboxId, Cursor c) {
        int uploadResult = EasOutboxSync.RESULT_OK;
        int resultSend = EasOutboxSync.RESULT_OK;
        LogUtils.d(LOG_TAG, "sendMessages %d", this.account.id);
        cancelRetryTimer(this.context, this.account.id, mailboxId, mExtras);
        // A null cursor, for example after a failed query in syncOutbox, returns RESULT_OK before
        // the try block. No retry is scheduled and no failure marks are made.
        if (c == null) {
            LogUtils.w(LOG_TAG, "sendMessages->c == null");
            return uploadResult;
        }

        int allCount = 0;
        int unSendCount = 0;
        // resultSend is the code handed to the retry scheduling when the cursor is released
        try {
            allCount = c.getCount();
            LogUtils.i(LOG_TAG, "sendMessages->allCount = " + allCount);
            // unSendCount starts at the total and goes down for each sent or skipped message.
            // Whatever remains when the cursor is released decides whether a retry is scheduled.
            unSendCount = allCount;
            while (c.moveToNext()) {
                EmailContent.Message msg = new EmailContent.Message();
                msg.restore(c);
                // One-based position passed to EasOutboxSync. It counts sent or skipped messages
                // plus one; with allCount 5 and unSendCount 3 it gives 3.
                int curMsgPos = allCount - unSendCount + 1;

                // Skipped messages get status "0" and leave the unsent count, so they never cause
                // a retry on their own.
                if (Utility.hasUnloadedAttachments(this.context, msg.id)) {
                    --unSendCount;
                    SendMessageHelper.updateMessageSendStatus(this.context, msg.id, "0");
                    LogUtils.w(LOG_TAG, "hasUnloadedAttachments-->ignore this message message.mId= "
                            + msg.id);
                   continue;
                }
                // Mark the status of the message as "sending"
                SendMessageHelper.updateMessageSendStatus(this.context, msg.id, "2");

                // Send the message off
                try {
                    EasOutboxSync outboxSync = new EasOutboxSync(this.context, this.account, msg,
                            true, allCount, curMsgPos);
                    uploadResult = outboxSync.performOperation();
                    // A result of -101 from the first attempt makes one more attempt on a new
                    // EasOutboxSync, built with the boolean argument false.
                    if (uploadResult == -101) {
                        outboxSync = new EasOutboxSync(this.context, this.account, msg,
                                false, allCount, curMsgPos);
                        uploadResult = outboxSync.performOperation();
                    }

                    if (uploadResult == EasOutboxSync.RESULT_OK) {
                        EasUtils.notifySendMessageSucceeded(this.context, this.account.id, msg.serverId);
                    }
                } catch (Exception e) {
                    LogUtils.w(LOG_TAG, "sendMessages->EasOutboxSync.performOperation(), ex: ", e);
                    // With no network, resultSend becomes -110 for the retry logic in finally,
                    // while the caller receives -100. With a network, the result becomes -100 and
                    // the message continues to status marking.
                    resultSend = -100;
                    if (!Utility.isNetworkConnected(this.context)) {
                        resultSend = -110;
                        return -100;
                    }
                    uploadResult = -100;
                }

                if (uploadResult == EasOutboxSync.RESULT_OK) {
                    --unSendCount;
                } else {
                    // Status "-1" is set when no controller exists, or when retry is enabled and
                    // the result is -4. Any other failure goes through
                    // updateMessageSendFailedStatus.
                    if (mEasOutboxSyncController == null
                            || (mEasOutboxSyncController.isSendRetryEnabled() && uploadResult == -4)) {
                        SendMessageHelper.updateMessageSendStatus(this.context, msg.id, "-1");
                    } else {
                        // On a failed send, mark the message's status as failed
                        SendMessageHelper.updateMessageSendFailedStatus(this.context, msg.id);
                    }
                }

                // The controller may rewrite the per-message result and choose the code kept for
                // retry scheduling. If it says not to block, the loop moves to the next message
                // and skips the abort check below.
                if (mEasOutboxSyncController != null) {
                    LogUtils.i(LOG_TAG, "sendMessages->bengin to moveLargeFaliedMessageToDraft");
                    uploadResult = mEasOutboxSyncController.resolveSendStatus(this.context,
                            uploadResult, this.account.id, msg.id, c);
                    resultSend = mEasOutboxSyncController.pickSendResultCode(uploadResult,
                            resultSend);
                    if (mEasOutboxSyncController.shouldNotBlockOutboxSync(this.context,
                            this.account.id, unSendCount, uploadResult, resultSend)) {
                        continue;
                    }
                }

                // Stops the loop for any failure above -100 except -12. For example, -5 aborts and
                // is returned, while -100, -110 and -12 let the next message be tried.
                if (uploadResult != EasOutboxSync.RESULT_OK &&
                    uploadResult != -12 &&
                    uploadResult > -100) {
                    LogUtils.w(LOG_TAG,
                        "Aborting outbox sync for error %d", uploadResult);
                    // resultSend is set before returning so that the finally block schedules the
                    // retry with the code that stopped the loop.
                    resultSend = uploadResult;
                    return uploadResult;
                }
            }
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "sendMessages->, ex: ", e);
            resultSend = -100;
            if (!Utility.isNetworkConnected(this.context)) {
                resultSend = -110;
                return -100;
            }
        } finally {
            // The cursor is closed before scheduleOutboxRetry, which may re-enter syncOutbox and
            // open a new cursor on the same mailbox.
            c.close();
            if (unSendCount != 0) {
                scheduleOutboxRetry(mailboxId, resultSend, unSendCount != allCount);
            }
            // Runs on every path through the try block, with true when any message stayed unsent.
            SendMessageHelper.markMailboxMessagesFailed(this.context, mailboxId,
                    unSendCount != 0);
        }
        // Reached when the loop ends without an abort, or after the outer catch while a network is
        // present.
        LogUtils.i(LOG_TAG,
                "sendMessages->end, EasOutboxSync.RESULT_OK");
        return EasOutboxSync.RESULT_OK;
    }

    /**
     * Does the work of sending mail from the Outbox.
     * @param mailboxId the id of the Outbox
     * @param emailId the id of a single message to send, or -1 for all matching messages
     * @return a EasOutboxSync.RESULT_* code
     */
    private int syncOutbox(long mailboxId, long emailId) {
        String selection;
        String[] selectionArgs;
        // The single-message selection takes two arguments, mailbox id and message id. The
        // whole-Outbox selection comes from the bundle, after the controller has adjusted it, and
        // takes only the mailbox id.
        if (emailId > -1) { // if emailId is not -1, only that email is sent
            selection = SendMessageHelper.getMessageSelection();
            selectionArgs = new String[]{Long.toString(mailboxId), Long.toString(emailId)};
        } else {
            String filter = SendMessageHelper.getSelectionFromBundle(this.context, mExtras);
            selection = applyOutboxFilter(filter);
            selectionArgs = new String[] { Long.toString(mailboxId) };
        }
        // Every row the query is about to return gets status "1" before any send starts.
        SendMessageHelper.updateSendStatusBySelection(this.context,
                selection, selectionArgs, "1");
        LogUtils.i(LOG_TAG, "SyncOutbox-->select=" + selection);

        // Keep going until all messages in the Outbox are sent or something bad happens
        Cursor c = null;
        // Query exceptions are only logged, leaving c null, which sendMessages then treats as
        // nothing to send.
        try {
            c = this.context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                    EmailContent.Message.PROJECTION, selection, selectionArgs,
                    null);
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.w(LOG_TAG, "syncOutbox->", e);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "syncOutbox Unknown exception");
        }
        int uploadResult = sendMessages(mailboxId, c);
        return uploadResult;
    }

    /**
     * Acts only when the bundle's mailbox type is the Outbox. It then finds the first listed id
     * that really is an Outbox, marks its messages failed, resets its sync status to 0, and stops.
     * performOperation calls it when the move or upsync step fails.
     */
    private void updateSendFailedStatus(Bundle bundle,long [] mailboxIds,
                                        boolean isUpdateUISyncStatus) {
        if (bundle == null) {
            LogUtils.w(LOG_TAG, "updateSendFailedStatus, bundle is null!");
            return;
        }
        int mailboxType = bundle.getInt("__mailboxType__");
        if (mailboxType != Mailbox.TYPE_OUTBOX) {
            return;
        }
        if (mailboxIds != null) {
            for (long mailboxId : mailboxIds) {
                Mailbox mb = Mailbox.restoreMailbox(this.context, mailboxId);
                if (mb != null && mb.type == Mailbox.TYPE_OUTBOX) {
                    SendMessageHelper.markMailboxMessagesFailed(this.context, mailboxId);
                    Mailbox.updateSyncStatus(this.context, mb, 0, isUpdateUISyncStatus);
                    return;
                }
            }
        }
    }

    @Override
    public int performOperation() {
        // Without a loaded account nothing else can run, so -10 is returned before any bundle flag
        // is read.
        if (!loadAccount(false)) {
            LogUtils.i(LOG_TAG, "Failed to initialize %d before operation EasFullSyncOperation",
                    getAccountId());
            return -10;
        }

        // Framework account for this address. It is used for the folder filter, every sync-enabled
        // check, InitRequestSyncTask and the ping request.
        android.accounts.Account account = new android.accounts.Account(this.account.emailAddress,
                "com.android.email.exchange");
        mSyncFolderFilter =
                EasService.getSyncFilter(account, SYNC_AUTHORITIES);

        boolean isInitialSync = EmailContent.isInitialSyncKey(this.account.syncKey);

        final long[] mailboxIds = Mailbox.getMailboxIdsFromBundle(mExtras);
        int mailboxType = mExtras.getInt("__mailboxType__", -1);
        boolean isUpdateUISyncStatus = mExtras.getBoolean("__isUpdateUISyncStatus__",
                true);
        boolean isSyncWindowChanged = mExtras.getBoolean("__isSyncWindowChanged__",
                false);
        boolean isManualSync = mExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        boolean isPeriodSync = mExtras.getBoolean("__isPeriodSync__", false);
        boolean isPushOnly = Mailbox.isPushOnlyBundle(mExtras);
        boolean isAccountOnly = Mailbox.isAccountOnlyBundle(mExtras);
        boolean isGalSync = mExtras.containsKey("callback_method");
        // A full sync means the bundle names no mailbox ids, no mailbox type, and neither
        // push-only nor account-only. For example, a bundle holding only the manual flag counts as
        // a full sync.
        boolean isFullSync = !isPushOnly && !isAccountOnly && mailboxIds == null && mailboxType == -1;
        String syncKey = this.account.syncKey;
        // This literal sync key value on the account also forces the folder-sync branch.
        boolean syncCalendarSubFolders =
                syncKey != null && syncKey.equals("syncCalendarSubFolders");
        boolean isFolderSync = isFullSync || isInitialSync || isAccountOnly || syncCalendarSubFolders;

        boolean isFromAidl = mExtras.getBoolean("_isFromAIDL_");
        boolean isSendOnly = mExtras.getBoolean("__send_only__");

        LogUtils.i(LOG_TAG, "performOperation->-mailboxsync-; isInitialSync:" + isInitialSync
                + ";pushOnly:" + isPushOnly + ";accountOnly:" + isAccountOnly
                + ";isFullSync:" + isFullSync + ";isFolderSync:" + isFolderSync
                + " ;isPeriodSync:" + isPeriodSync + " ;isUpdateUiSyncStatus:" + isUpdateUISyncStatus
                + " ;isSyncWindlowChanged:" + isSyncWindowChanged + " ;isSendOnly:" + isSendOnly
                + " ; this.account:" + this.account);

        EasFolderSync folderSync = new EasFolderSync(this.context, this.account);

        // Both branches run a folder sync, and any fatal result ends the operation. The first
        // branch reloads the account afterwards so later steps use the stored row, returns -11 if
        // the row is gone, and starts InitRequestSyncTask on the shared executor. The else branch
        // covers a sync-window change or a sync that is not a folder sync, and marks the folder
        // sync as initial.
        if (isFolderSync && !isSyncWindowChanged) {
            int folderSyncResult = folderSync.performOperation();
            if (isErrorResult(folderSyncResult)) {
                LogUtils.i(LOG_TAG, "Fatal result %d on folderSync", folderSyncResult);
                return folderSyncResult;
            }
            LogUtils.i(LOG_TAG, "performOperation->isFolderSync:true,restoreAccountWithId, accountId:" + this.account.id);
            this.account = Account.restoreAccount(this.context, this.account.id);
            if (null == this.account) {
                LogUtils.w(LOG_TAG, "account is null. ");
                return -11;
            }

            new InitRequestSyncTask(this.context, account, this.account.id).executeOnExecutor(EasUtils.EXECUTOR);
        } else {
            folderSync.setIsInitialSync(true);
            int folderSyncResult = folderSync.performOperation();
            if (isErrorResult(folderSyncResult)) {
                LogUtils.w(LOG_TAG, "Fatal result %d on folderSync", folderSyncResult);
                return folderSyncResult;
            }
        }

        /**
         * handle sdcard encrypt, if fail will return true.
         */
        if (handleSdCardEncryptionHold()) {
            LogUtils.w(LOG_TAG,
                    "performOperation->account hold sdcard encrypt security, accountId:" + this.account.id);
            return -100;
        }

        // This check comes after handleSdCardEncryptionHold, which may have just cleared the hold
        // flag on this.account. An account that is still held stops here with -100.
        if ((this.account.flags & Account.FLAGS_SECURITY_HOLD) != 0) {
            LogUtils.w(LOG_TAG, "performOperation->account hold security, accountId:" + this.account.id);
            return -100;
        }

        // if it's not during initial sync and no send only,
        // we should check whether the account has enable to sync email.
        if (!isInitialSync && !isSendOnly) {
            // When mail sync is disabled and the request did not come from AIDL, each listed
            // mailbox's sync status is reset to 0. The operation then returns done without moving,
            // upsyncing or downloading.
            if (!HnUtils.isSyncEnabled(account, "com.android.email.provider") && !isFromAidl) {
                LogUtils.w(LOG_TAG,
                        "performOperation->email isSyncEnable false, won't upsync, return directly.");

                if (mailboxIds != null) {
                    for (long mailboxId : mailboxIds) {
                        Mailbox mailbox = Mailbox.restoreMailbox(this.context, mailboxId);
                        Mailbox.updateSyncStatus(this.context, mailbox, 0, isUpdateUISyncStatus);
                    }
                }
                return EasSyncBase.RESULT_DONE;
            }

            LogUtils.i(LOG_TAG,
                    "performOperation->upsyncMovedMessages->-emailupsync-->start");
            // Moves run before the general upsync. If either step fails, any Outbox named in the
            // request has its messages marked failed.
            int moveSyncResult = new EasMoveItems(this.context, this.account).moveItems();
            LogUtils.i(LOG_TAG,
                "performOperation->upsyncMovedMessages->-emailupsync- ->end");
            if (isErrorResult(moveSyncResult)) {
                LogUtils.i(LOG_TAG, "Fatal result %d on MoveItems", moveSyncResult);
                updateSendFailedStatus(mExtras, mailboxIds, isUpdateUISyncStatus);
                return moveSyncResult;
            }

            LogUtils.i(LOG_TAG, "performOperation->-emailupsync-; upsync start.");
            long startTime = System.currentTimeMillis();
            int upsyncResult = new EasSync(this.context, this.account).performUpsync();
            LogUtils.i(LOG_TAG,
                    "performOperation->-emailupsync-; upsync end. consuming:" + (System.currentTimeMillis()
                            - startTime) + "ms;");

            if (isErrorResult(upsyncResult)) {
                LogUtils.i(LOG_TAG, "Fatal result %d on upsync", upsyncResult);
                updateSendFailedStatus(mExtras, mailboxIds, isUpdateUISyncStatus);
                return upsyncResult;
            }
        }

        // The account is reloaded after the upsync step, whether that step ran or was skipped for
        // an initial or send-only sync. Later mailbox syncs therefore see current sync keys and
        // flags.
        this.account = Account.restoreAccount(this.context, this.account.id);
        if (this.account == null) {
            LogUtils.w(LOG_TAG,
                    "account is null after upsync.");
            return -11;
        }
        // For an initial sync whose actual interval is -2, which the log calls autopush, a ping
        // sync is requested.
        if (isInitialSync && (this.account.getActualSyncInterval(this.context, true) == -2)) {
            LogUtils.i(LOG_TAG, "initial sync and sync interval is autopush, do requestsyc."
                    + "..this.account:" + this.account);
            EasPing.requestPingSync(account);
        }

        // For explicitly listed mailboxes, the sync-enabled check is repeated before each one, so
        // disabling mail sync mid-loop stops it. The manual flag is passed on, requestSyncIfNeeded
        // is false, and the first fatal result is returned.
        if (mailboxIds != null) {
            for (long mailboxId : mailboxIds) {
                if (!HnUtils.isSyncEnabled(account, "com.android.email.provider") && !isFromAidl) {
                    LogUtils.w(LOG_TAG,
                            "performOperation->email isSyncEnable false, won't sync, return directly.");
                    return EasSyncBase.RESULT_DONE;
                }

                LogUtils.i(LOG_TAG, "performOperation->syncMailbox->-emailupsync-->start");
                int downloadResult = syncMailbox(mailboxId, isGalSync, isManualSync, false,
                        isUpdateUISyncStatus, isFromAidl);
                LogUtils.i(LOG_TAG, "performOperation->syncMailbox->-emailupsync-->end");
                if (isErrorResult(downloadResult)) {
                    LogUtils.i(LOG_TAG, "Fatal result %d on syncMailbox", downloadResult);
                    return downloadResult;
                }
            }
        } else if (!isAccountOnly && !isPushOnly) {
            // We have multiple mailboxes to sync.
            LogUtils.i(LOG_TAG, "performOperation->We have to sync multiple folders");
            // With no ids, either every full-sync mailbox or every mailbox of the requested type
            // is queried. Each one is synced with manual false and requestSyncIfNeeded true.
            // Column 0 holds the mailbox id. Account-only and push-only requests download nothing
            // here.
            ContentResolver resolver = this.context.getContentResolver();
            long accountId = this.account.id;
            Cursor c = isFullSync ?
                Mailbox.queryFullSyncMailboxes(resolver, accountId) :
                Mailbox.queryMailboxesByType(resolver, accountId, mailboxType);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        if (!HnUtils.isSyncEnabled(account, "com.android.email.provider") && !isFromAidl) {
                            LogUtils.w(LOG_TAG,
                                    "performOperation->email isSyncEnable false, won't sync, return directly.");
                            return EasSyncBase.RESULT_DONE;
                        }
                        int downloadResult = syncMailbox(c.getLong(0),
                                isGalSync, false, true, isUpdateUISyncStatus, isFromAidl);
                        if (isErrorResult(downloadResult)) {
                            LogUtils.i(LOG_TAG, "Fatal result %d on syncMailbox",
                                    downloadResult);
                            return downloadResult;
                        }
                    }
                } finally {
                    // Closing in finally also covers the early returns for disabled sync and fatal
                    // results inside the loop.
                    c.close();
                }
            }
        }
        LogUtils.i(LOG_TAG, "performOperation->end, RESULT_SUCCESS");
        return EasSyncBase.RESULT_DONE;
    }

    // Sync a specific mailbox, given its id.
    private int syncMailbox(long mailboxId, boolean isGalSync, boolean isManualSync,
            boolean requestSyncIfNeeded, boolean isUpdateUISyncStatus, boolean isFromAidl) {
        // Returns -11 when the mailbox row is missing or belongs to another account, before any
        // status is changed.
        Mailbox mailbox = Mailbox.restoreMailbox(this.context, mailboxId);
        int result = EasSyncBase.RESULT_DONE;
        if (mailbox == null) {
            LogUtils.e(LOG_TAG, "Could not load folder %d", mailboxId);
            return -11;
        }
        if (mailbox.accountKey != this.account.id) {
            LogUtils.e(LOG_TAG, "Mailbox does not match account: mailbox %s, %s",
                    this.account.toString(), mExtras);
            return -11;
        }

        // Mailbox types whose names are not in the account filter are skipped as done. The Outbox
        // always passes so queued mail is still sent.
        if (mailbox.type != Mailbox.TYPE_OUTBOX && mSyncFolderFilter != null &&
                 !mSyncFolderFilter.contains(Mailbox.getMailboxTypeName(mailbox.type))) {
            LogUtils.i(LOG_TAG, "syncMailbox-> return EasSyncBase.RESULT_DONE");
            return EasSyncBase.RESULT_DONE;
        }

        // Worked out before the skip checks below. It is used only for the draft upsync further
        // down.
        String protocolVersion = mFullSyncOperationEx.updateProtocolVersion(this.context, this,
            this.account.protocolVersion);

        if (mailbox.type == Mailbox.TYPE_DRAFTS && !HnUtility.isSyncDraftEnabled()) {
            LogUtils.i(LOG_TAG, "Skipping sync of DRAFTS folder");
            return EasSyncBase.RESULT_DONE;
        }
        // Supported and hidden types are not downloaded here. EasUtils.syncMailbox gets the
        // request, with requestSyncIfNeeded passed through, and done is returned at once.
        if (EasUtils.getSupportedMailboxTypes().contains(mailbox.type) ||
                Mailbox.isHiddenType(mailbox.type)) {
            LogUtils.i(LOG_TAG, "syncMailbox-> mailbox.mType:" + mailbox.type + " requestSyncIfNeeded start.");
            EasUtils.syncMailbox(this.context, this.account.emailAddress, this.account.id, mailbox.type,
                    requestSyncIfNeeded);
            return EasSyncBase.RESULT_DONE;
        }

        /**
        * A mailbox without a sync key (or with "0") has not been synced yet,
        * so we force UI to show sync status.
        **/
        if (TextUtils.isEmpty(mailbox.syncKey) || mailbox.syncKey.equals("0")) {
            LogUtils.i(LOG_TAG, "syncMailbox->mailbox.mSyncKey is null or 0, always show UI sync. account:"
                    + this.account.id);
            isUpdateUISyncStatus =  true;
        }

        // The Outbox proceeds even when not syncable. The status is set to 1 for a manual sync and
        // 4 otherwise. The finally block resets it to 0 on every path, including the Outbox return
        // and any exception.
        if (mailbox.type == Mailbox.TYPE_OUTBOX || mailbox.isSyncable()) {
            Mailbox.updateSyncStatus(this.context, mailbox, isManualSync ? 1 : 4, isUpdateUISyncStatus);
            try {
                if (mailbox.type == Mailbox.TYPE_OUTBOX) {
                    // -1 means no single message was requested, so syncOutbox sends every matching
                    // Outbox message.
                    long messageId = mExtras.getLong("__messageId__", -1);
                    return syncOutbox(mailbox.id, messageId);
                }

                if (isGalSync) {
                    EmailServiceStatus.setStatus(this.context.getContentResolver(),
                            mExtras, mailbox.id, EmailServiceStatus.IN_PROGRESS, 0, 0);
                }
                // Drafts are upsynced before the folder download so the download works against the
                // server state that includes them.
                mFullSyncOperationEx.upSyncDraft(this.context, this.account, mailbox, protocolVersion);
                EasSyncBase inboxSyncService =
                            new EasSyncBase(this.context, this.account, mailbox, isFromAidl);
                LogUtils.i(LOG_TAG, "IEmailService.syncMailbox account %d", this.account.id);
                result = inboxSyncService.performOperation();
            } finally {
                // For a GAL request, the final status is SUCCESS with mapErrorCode(result). result
                // stays RESULT_DONE on the Outbox path and when the download throws.
                Mailbox.updateSyncStatus(this.context, mailbox, 0,
                        isUpdateUISyncStatus);
                // Make sure the service status is set back to stopped
                if (isGalSync) {
                    EmailServiceStatus.setStatus(this.context.getContentResolver(),
                            mExtras, mailbox.id, EmailServiceStatus.SUCCESS, 0,
                            mapErrorCode(result));
                }
            }
        } else {
            // Folders that are neither the Outbox nor syncable return RESULT_DONE unchanged.
            LogUtils.d(LOG_TAG, "Skipping sync of non syncable folder");
        }

        LogUtils.i(LOG_TAG, "syncMailbox->end, result:" + result);
        return result;
    }

    /**
     * performOperation here never calls the request hooks, because it runs other operations
     * instead. Each hook only logs an error and returns null or 0.
     */
    @Override
    protected String getCommand() {
        LogUtils.e(LOG_TAG, "unexpected call to EasFullSyncOperation.getCommand");
        return null;
    }

    @Override
    protected int parseResponse(EasResponse response) {
        LogUtils.e(LOG_TAG, "unexpected call to EasFullSyncOperation.handleResponse");
        return 0;
    }

    @Override
    protected HttpEntity buildRequestEntity() {
        LogUtils.e(LOG_TAG, "unexpected call to EasFullSyncOperation.getRequestEntity");
        return null;
    }


}
