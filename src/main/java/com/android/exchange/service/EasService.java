/*
 * Serves the app's IEmailService calls for Exchange accounts. Each binder method restores the
 * account, message or attachment it needs from the provider, then runs one EasOperation
 * synchronously on the calling thread and returns or reports its result. Several methods serve
 * calls other than their names, as their Javadoc states. PingSyncSynchronizer ties push to syncs:
 * syncMailbox wraps every sync in syncStart and syncEnd, account and settings changes call
 * pushModify, and stop or cancel call pushStop. The synchronizer is created in onCreate, started
 * on each bind and stopped in onDestroy, and onStartCommand runs an outbox retry on its own
 * thread.
 */
package com.android.exchange.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService$Stub;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;
import com.android.exchange.eas.EasCalendarMeetingResponse;
import com.android.exchange.eas.EasFullSyncOperation;
import com.android.exchange.eas.EasGetOutOfOfficeSettings;
import com.android.exchange.eas.EasGetUserInformation;
import com.android.exchange.eas.EasLoadAttachment;
import com.android.exchange.eas.EasOperation;
import com.android.exchange.eas.EasResolveRecipients;
import com.android.exchange.eas.EasSetOutOfOfficeSettings;
import com.android.emailcommon.utility.NotesContract;
import com.android.emailcommon.utility.Utility;
import com.android.emailcommon.utility.TasksContract$TaskAccount;
import com.android.emailcommon.utility.TasksContract$TaskFolders;
import com.android.emailcommon.utility.TasksContract$Tasks;
import com.hihonor.email.provider.TaskAndNoteSyncHelper;
import com.hihonor.exchange.adapter.Search;
import com.hihonor.exchange.utility.EasUtils;
import com.hihonor.emailcommon.utility.FetchMessageUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.FetchMessageUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The Exchange service: runs the EAS operations for the app (through IEmailService) and keeps
 * the push (Ping) of each account in step with its syncs.
 */
public class EasService extends Service {
    private static final String TAG = "EasService";
    private static final String ACCOUNT_TYPE = "com.android.email.exchange";

    /**
     * Set in onCreate, which the platform runs before onStartCommand or onBind, so the binder and
     * the outbox retry always find it.
     */
    private PingSyncSynchronizer synchronizer;

    /** Whether the account is set to push and its mail sync is on. */
    public static boolean isPushEnabled(Context context, long accountId) {
        final Account account = Account.restoreAccount(context, accountId);
        // A missing account is not push-enabled. Only an actual interval of exactly -2 passes, and
        // mail auto-sync must then also be on for the system account with the same address and
        // ACCOUNT_TYPE.
        if (account == null || account.getActualSyncInterval(context, true) != -2) {
            return false;
        }
        return ContentResolver.getSyncAutomatically(
                new android.accounts.Account(account.emailAddress, ACCOUNT_TYPE), EmailContent.AUTHORITY);
    }

    /** The mailbox type names whose authority has sync turned on for the account. */
    public static Set<String> getSyncFilter(android.accounts.Account account, String[] authorities) {
        // Authorities with auto-sync off add nothing, as does any unrecognised authority; the set
        // drops duplicate names.
        final Set<String> filter = new HashSet<>();
        for (String authority : authorities) {
            if (!ContentResolver.getSyncAutomatically(account, authority)) {
                continue;
            }
            if (EmailContent.AUTHORITY.equals(authority)) {
                // The mail authority adds the name of every type from TYPE_INBOX through
                // TYPE_SEARCH, inclusive.
                for (int type = Mailbox.TYPE_INBOX; type <= Mailbox.TYPE_SEARCH; type++) {
                    filter.add(Mailbox.getMailboxTypeName(type));
                }
            } else if ("com.android.calendar".equals(authority)) {
                filter.add(Mailbox.getMailboxTypeName(Mailbox.TYPE_CALENDAR));
            } else if ("com.android.contacts".equals(authority)) {
                filter.add(Mailbox.getMailboxTypeName(Mailbox.TYPE_CONTACTS));
            } else if (authority.endsWith(".task")) {
                filter.add(Mailbox.getMailboxTypeName(Mailbox.TYPE_TASKS));
            } else if (authority.endsWith(".note")) {
                filter.add(Mailbox.getMailboxTypeName(Mailbox.TYPE_NOTES));
            }
        }
        return filter;
    }

    private final IEmailService$Stub binder = new IEmailService$Stub() {
        @Override
        public int syncMailbox(long accountId, Bundle extras) {
            synchronizer.syncStart(accountId);
            // This is the value syncEnd receives if the operation throws, so an exception still
            // closes the sync with a failure code.
            int result = EasOperation.RESULT_OTHER_FAILURE;
            try {
                // The notes, tasks, calendar and contacts adapters name their type; mail runs the
                // full sync.
                if (extras != null && (EasUtils.isSpecialSyncType(extras)
                        || extras.getInt("__syncAdaterServiceType__", 1) == Mailbox.TYPE_NOTES)) {
                    result = EasUtils.doEasSyncExceptEmail(EasService.this, accountId, extras);
                    return result;
                }
                // Null extras become an empty bundle for the full sync.
                result = new EasFullSyncOperation(EasService.this, accountId,
                        extras == null ? new Bundle() : extras).performOperation();
                return result;
            } finally {
                // Runs on every return and on exceptions, so each syncStart is matched by exactly
                // one syncEnd.
                synchronizer.syncEnd(EasOperation.isErrorResult(result), accountId);
            }
        }

        /** For Exchange this (re)starts the account's push. */
        @Override
        public void deleteAccount(long accountId) {
            // An unknown account id does nothing.
            final Account account = Account.restoreAccount(EasService.this, accountId);
            if (account != null) {
                synchronizer.pushModify(account);
            }
        }

        @Override
        public void stopSync(long accountId) {
            synchronizer.pushStop(accountId);
        }

        @Override
        public void cancelSync(long accountId) {
            // Cancelling is the same as stopping: both only stop the account's push.
            synchronizer.pushStop(accountId);
        }

        @Override
        public Bundle validate(HostAuth hostAuth) {
            final EasGetUserInformation op = new EasGetUserInformation(EasService.this, hostAuth);
            // the check of a saved account's settings sends the policy key that the account's syncs send
            op.getAccount().securitySyncKey = Utility.getFirstRowValue(EasService.this, Account.CONTENT_URI,
                    new String[] {"securitySyncKey"}, "hostAuthKeyRecv=?", new String[] {Long.toString(hostAuth.id)}, null, 0);
            op.performOperation();
            // The validation bundle is returned even when the operation failed. User information,
            // when present, is merged in and overwrites keys of the same name.
            final Bundle bundle = op.getValidateResult();
            if (op.getUserInfo() != null) {
                bundle.putAll(op.getUserInfo());
            }
            return bundle;
        }

        @Override
        public void startSync(IEmailServiceCallback cb, long accountId, long attachmentId,
                boolean cancel) throws RemoteException {
            // A cancel only cancels the download; no callback is made.
            if (cancel) {
                EasLoadAttachment.cancelDownload(attachmentId);
                return;
            }
            loadAttachment(cb, accountId, attachmentId);
        }

        @Override
        public void loadAttachment2(long attachmentId) throws RemoteException {
            // An attachment missing from the provider is ignored. Otherwise the download runs
            // without a callback, so only the network broadcast can report a failure.
            final EmailContent.Attachment att =
                    EmailContent.Attachment.restoreAttachmentWithId(EasService.this, attachmentId);
            if (att != null) {
                loadAttachment(null, att.accountKey, attachmentId);
            }
        }

        private void loadAttachment(IEmailServiceCallback cb, long accountId, long attachmentId)
                throws RemoteException {
            final Account account = Account.restoreAccount(EasService.this, accountId);
            // An unknown account returns without any callback.
            if (account == null) {
                return;
            }
            final EmailContent.Attachment att =
                    EmailContent.Attachment.restoreAttachmentWithId(EasService.this, attachmentId);
            // -1 is reported as the message id when the attachment row is gone.
            final long messageId = att == null ? -1 : att.messageKey;
            final int result = new EasLoadAttachment(EasService.this, account, attachmentId,
                    progress -> {
                        if (cb != null) {
                            try {
                                cb.loadAttachmentStatus(messageId, attachmentId, 1, progress);
                            } catch (RemoteException e) {
                                LogUtils.w(TAG, "progress callback failed");
                            }
                        }
                    }).performOperation();
            if (cb != null) {
                // The final status is 0 on RESULT_OK and 32 otherwise, always with progress 100. A
                // RemoteException here reaches the caller.
                cb.loadAttachmentStatus(messageId, attachmentId, result == EasOperation.RESULT_OK
                        ? 0 : 32, 100);
            }
            // a download that failed without the network is told, as EmailServiceStub.loadAttachment tells it
            if (result != EasOperation.RESULT_OK && !HnUtils.isNetworkInfoAccessible(EasService.this)) {
                HnUtils.sendAttachmentLoadFailedBroadcast(EasService.this, 1);
            }
        }

        @Override
        public int searchMessages(long accountId, SearchParams params, long destMailboxId) {
            return Search.searchMessagesOnServer(EasService.this, accountId, params, destMailboxId);
        }

        @Override
        public int findMessages(long accountId, SearchParams params, long destMailboxId) {
            // Takes the same path as searchMessages.
            return searchMessages(accountId, params, destMailboxId);
        }

        @Override
        public int setOofSettings(long accountId, ExchangeContent$OofSettings settings) {
            final Account account = Account.restoreAccount(EasService.this, accountId);
            if (account == null) {
                // An unknown account gives RESULT_AUTHENTICATOR_ERROR without contacting the
                // server.
                return EasOperation.RESULT_AUTHENTICATOR_ERROR;
            }
            return new EasSetOutOfOfficeSettings(EasService.this, account, settings).performOperation();
        }

        /** The service's API level (getApiLevel), the one the app's own service reports. */
        @Override
        public int getVersion() {
            return 103;
        }

        @Override
        public void updateAccount(long accountId, android.accounts.Account systemAccount, Bundle extras) {
            // Hands the system account and extras to the framework's requestSync for the mail
            // authority; accountId is not read.
            ContentResolver.requestSync(systemAccount, EmailContent.AUTHORITY, extras);
        }

        @Override
        public void sendMail(long accountId) {
            final long outboxId = Mailbox.findMailboxOfType(EasService.this, accountId, Mailbox.TYPE_OUTBOX);
            // -1 means the account has no Outbox, and nothing is sent. Otherwise the send goes
            // through syncMailbox, so it is bracketed by syncStart and syncEnd like any sync.
            if (outboxId != -1) {
                final Bundle extras = Mailbox.createSyncBundle(outboxId);
                syncMailbox(accountId, extras);
            }
        }

        /** resolveCertificateForReceipient: the recipient's certificate from the server. */
        @Override
        public int countMessages(long accountId, String recipient) {
            final Account account = Account.restoreAccount(EasService.this, accountId);
            if (account == null) {
                // An unknown account gives RESULT_AUTHENTICATOR_ERROR without a server request.
                return EasOperation.RESULT_AUTHENTICATOR_ERROR;
            }
            return new EasResolveRecipients(EasService.this, account, recipient).performOperation();
        }

        /** sendMeetingResponse: the answer to the meeting request message. */
        @Override
        public void setSyncFrequency(long messageId, int response) {
            sendMeetingResponse(messageId, response, null);
        }

        /** sendUserEditedMeetingResponse: the answer, with the text the user wrote. */
        @Override
        public void updateMailboxName(long messageId, int response, String text) {
            sendMeetingResponse(messageId, response, text);
        }

        private void sendMeetingResponse(long messageId, int response, String text) {
            final EmailContent.Message message =
                    EmailContent.Message.restoreMessageWithId(EasService.this, messageId);
            // A missing message or account sends nothing, and the caller gets no result either
            // way.
            final Account account = message == null ? null
                    : Account.restoreAccount(EasService.this, message.accountKey);
            if (account != null) {
                new EasCalendarMeetingResponse(EasService.this, account, message, response, text)
                        .performOperation();
            }
        }

        /** exGetOOF: the out-of-office settings ("oof_status", "oof_data"). */
        @Override
        public Bundle getMailboxes(long accountId, int bodyType) {
            final Account account = Account.restoreAccount(EasService.this, accountId);
            if (account == null) {
                // Returns null for an unknown account. Otherwise the settings bundle is returned
                // whatever the operation's result.
                return null;
            }
            final EasGetOutOfOfficeSettings op =
                    new EasGetOutOfOfficeSettings(EasService.this, account, bodyType);
            op.performOperation();
            return op.getOofSettings();
        }

        /** exSetOOFExWithBundle: sets the out-of-office settings given as a bundle. */
        @Override
        public int updateFolderList(long accountId, Bundle bundle) {
            // Converts the bundle and takes the setOofSettings path, including its result for an
            // unknown account.
            return setOofSettings(accountId, ExchangeContent$OofSettings.fromBundle(bundle));
        }

        /** settingsUpdate: the push of each Exchange account follows its changed settings. */
        @Override
        public void clearCache(String protocol) {
            // The protocol argument is not read. Every account row is checked, and only accounts
            // whose protocol is "eas" are restored and have their push updated.
            try (android.database.Cursor c = getContentResolver().query(Account.CONTENT_URI,
                    new String[] {"_id"}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    if ("eas".equals(Account.getAccountProtocol(EasService.this, c.getLong(0)))) {
                        final Account account = Account.restoreAccount(EasService.this, c.getLong(0));
                        if (account != null) {
                            synchronizer.pushModify(account);
                        }
                    }
                }
            }
        }

        /** sendMail: sends what waits in the account's Outbox. */
        @Override
        public void deleteMailbox(long accountId) {
            sendMail(accountId);
        }

        /** deleteAccountPIMData: the account's notes and tasks leave their apps' providers. */
        @Override
        public void removeAccountByName(String accountName) {
            for (android.net.Uri uri : new android.net.Uri[] {NotesContract.Notes.CONTENT_URI,
                    NotesContract.NotesFolders.CONTENT_URI, NotesContract.NotesAccount.CONTENT_URI,
                    TasksContract$Tasks.tasksUri, TasksContract$TaskFolders.taskFoldersUri,
                    TasksContract$TaskAccount.taskAccountUri}) {
                // Each of the six notes and tasks URIs gets the account's folder removal for
                // ACCOUNT_TYPE.
                TaskAndNoteSyncHelper.deleteAccountFolder(EasService.this, accountName, ACCOUNT_TYPE, uri);
            }
        }

        // The calls below belong to other account types; Exchange has nothing to do for them.

        @Override
        public boolean hasPendingSync(long acctId, String uidString) {
            return false;
        }

        @Override
        public void setSyncWindow(long accountId, boolean sync, int days) {
        }

        @Override
        public int createAccount(Account account) {
            return 0;
        }

        @Override
        public int createFolder(long accountId, long parentMailboxId, String mailboxName,
                String mailboxType) {
            return 0;
        }

        @Override
        public int updateMailbox(long accountId, long mailboxId, Bundle dataBundle) {
            return 0;
        }

        /**
         * loadMore: the whole message from the server (ItemOperations fetch); the message view that
         * asked for it learns of a failure (an answer that it is complete already is none).
         */
        @Override
        public void loadMore(long messageId) {
            // The message leaves the pending list whatever the result. Any result other than
            // RESULT_OK and 259 notifies the view of the failure.
            int result = FetchMessageUtil.fetchMessage(EasService.this, messageId);
            FetchMessageUtils.removePendingMessage(messageId);
            if (result != EasOperation.RESULT_OK && result != 259) {
                FetchMessageUtils.notifyFetchFailed(EasService.this, messageId, result);
            }
        }

        @Override
        public Bundle validateConfig(Bundle config) {
            return null;
        }

        @Override
        public Bundle getAttachment(long attachmentId, String destFileName, int flags) {
            return null;
        }

        @Override
        public boolean hasAttachment(long messageId, String uid, String name) {
            return false;
        }

        @Override
        public Bundle autoDiscover(String userName, String password, String domain) {
            return null;
        }

        @Override
        public Bundle setGlobalConfig(Bundle config) {
            return null;
        }


    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before any binder call or outbox retry uses it.
        synchronizer = new PingSyncSynchronizer(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent with outbox_sync set acts. A sticky restart delivers a null intent, which
        // does nothing.
        if (intent != null && intent.getBooleanExtra("outbox_sync", false)) {
            // A missing account id reads as -1.
            final long accountId = intent.getLongExtra("account_id", -1);
            // Runs on its own thread because sendMail performs the network sync synchronously.
            new Thread(() -> binder.sendMail(accountId), "EasOutboxRetry").start();
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind calls start again before returning the binder.
        synchronizer.start();
        return binder;
    }

    @Override
    public void onDestroy() {
        // Pings are stopped before the service is torn down.
        synchronizer.stopAllPings();
        super.onDestroy();
    }
}
