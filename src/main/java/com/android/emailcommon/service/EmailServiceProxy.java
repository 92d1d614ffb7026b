/*
 * Implements IEmailService on the client side. Most methods wrap their arguments in a named task
 * class or a lambda whose run calls the matching method on the remote interface in service, then
 * pass it to the inherited executeTask. bindService fills service from a binder, and tasks
 * dereference it, so binding has to happen first. Value-returning methods call waitForResult and
 * read the one shared result field the task wrote, turning null into a fixed fallback; for Bundles
 * they set a class loader before use. Void methods return right after scheduling, except
 * clearCache. Many methods first call HnUtils.checkAidlPermissionForMethod.
 */
package com.android.emailcommon.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Policy;
import com.hihonor.emailcommon.eas.ParcelableGalData;
import com.hihonor.emailcommon.utility.HnUtils;

public class EmailServiceProxy extends ServiceProxy implements IEmailService {
    private final boolean fromIntent;
    /**
     * Remote interface set by bindService. Every task reaches it through its proxy field and calls
     * it directly, so it has to be set before any task runs.
     */
    IEmailService service;
    /**
     * Written by the EmailServiceProxy task classes; a value-returning method reads it
     * only after waitForResult.
     */
    Object result;

    /**
     * Uses the caller's Intent as given, and points the temp directory at the context before any
     * call.
     */
    public EmailServiceProxy(Context context, Intent intent) {
        super(context, intent);
        TempDirectory.setTempDirectory(context);
        fromIntent = true;
    }

    /**
     * Builds an explicit Intent for the given service class; otherwise the same as the Intent
     * constructor.
     */
    public EmailServiceProxy(Context context, Class<?> cls) {
        super(context, new Intent(context, cls));
        TempDirectory.setTempDirectory(context);
        fromIntent = false;
    }

    /**
     * Waits for the count and maps both null and any negative value to 35. A result of -2 returns
     * 35, and a result of 7 returns 7.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int countMessages(long accountId, String recipient) {
        executeTask(new EmailServiceProxy$CountMessagesTask(this, accountId, recipient), "resolveCertificateForReceipient");
        waitForResult();
        Object obj = this.result;
        return (obj == null || ((Integer) obj).intValue() < 0) ? 35 : ((Integer) this.result).intValue();
    }

    /**
     * Schedules the delete and returns at once, with no permission check. A remote failure does
     * not reach this method's caller.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void deleteAccount(long accountId) {
        executeTask(new EmailServiceProxy$DeleteAccountTask(this, accountId), "pushModify");
    }

    /**
     * Passes the callback, account id, attachment id and force flag unchanged into the task, which
     * is the only place they are used.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void startSync(IEmailServiceCallback callback, long accountId, long attachmentId, boolean force) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy->loadAttachment()");
        // Does not wait; a failed remote call reaches the caller only through the callback, as
        // EmailServiceProxy$StartSyncTask shows.
        executeTask(new EmailServiceProxy$StartSyncTask(this, callback, accountId, attachmentId, force), "loadAttachment");
    }

    /**
     * Never returns null, so callers can read validate_result_code directly.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public Bundle validate(HostAuth hostAuth) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy.validate()");
        executeTask(new EmailServiceProxy$ValidateTask(this, hostAuth), "validate");
        waitForResult();
        Object obj = this.result;
        // With no result at all, this returns code 104. A RemoteException inside the task yields
        // code 0 instead (see EmailServiceProxy$ValidateTask).
        if (obj == null) {
            LogUtils.w("EmailServiceProxy", "validate->mReturn is null, return CHECK_TIMEOUT");
            Bundle bundle = new Bundle();
            bundle.putInt("validate_result_code", 104);
            return bundle;
        }
        Bundle bundle2 = (Bundle) obj;
        // Bundle contents unparcel on first access, so the loader must be set before the getInt
        // below, which is the first read.
        bundle2.setClassLoader(Policy.class.getClassLoader());
        LogUtils.v("EmailServiceProxy", "validate returns " + bundle2.getInt("validate_result_code"));
        return bundle2;
    }

    /**
     * Schedules the stop after the permission check and returns without waiting.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void stopSync(long accountId) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->loadMore");
        executeTask(new EmailServiceProxy$StopSyncTask(this, accountId), "startSync");
    }

    /**
     * Three gates run before anything is scheduled: low storage, an explicit not-syncable flag for
     * the com.android.email.provider authority, and automatic sync being off for a mailbox type
     * other than 4. Each gate only logs and returns.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void updateAccount(long accountId, Account account, Bundle bundle) {
        if (HnUtils.isStorageLow()) {
            LogUtils.w("EmailServiceProxy", "startSyncFromAIDL->Storage is Low and return");
            return;
        }
        // getIsSyncable gives 0 for not syncable, a positive value for syncable and a negative one
        // for unknown, so only an explicit 0 stops here.
        if (ContentResolver.getIsSyncable(account, "com.android.email.provider") == 0) {
            LogUtils.w("EmailServiceProxy", "startSyncFromAIDL->not syncable. " + accountId);
            return;
        }
        // A bundle without __mailboxType__ reads as -1, so it is scheduled only when automatic
        // sync is on.
        int mailboxType = bundle.getInt("__mailboxType__", -1);
        // Mailbox type 4 is synced even when automatic sync is off
        if (ContentResolver.getSyncAutomatically(account, "com.android.email.provider") || mailboxType == 4) {
            HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy->startSyncfromAIDL");
            LogUtils.i("EmailServiceProxy", "startSyncFromAIDL->setTask");
            // An IllegalArgumentException raised while scheduling is logged and swallowed, so the
            // caller sees a normal return.
            try {
                executeTask(new EmailServiceProxy$UpdateAccountTask(this, accountId, account, bundle), "startSyncfromAIDL");
            } catch (IllegalArgumentException e) {
                LogUtils.w("EmailServiceProxy", "IllegalArgumentException->startSyncFromAIDL error!");
            }
        } else {
            LogUtils.w("EmailServiceProxy", "startSyncFromAIDL->Only outbox is not controlled by the email sync switch. " + accountId);
        }
    }

    /**
     * After waiting, returns 0 when result is null and otherwise the remote int unboxed.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int searchMessages(long accountId, SearchParams searchParams, long mailboxId) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->searchMessagesEx");
        executeTask(new EmailServiceProxy$SearchMessagesTask(this, accountId, searchParams, mailboxId), "searchMessagesEx");
        waitForResult();
        if (this.result == null) {
            return 0;
        }
        return ((Integer)this.result);
    }

    /**
     * After waiting, a null result becomes 0 and anything else is cast to Integer.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int setOofSettings(long accountId, ExchangeContent$OofSettings oofSettings) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->exSetOOF");
        executeTask(new EmailServiceProxy$SetOofSettingsTask(this, accountId, oofSettings), "exSetOOF");
        waitForResult();
        Object obj = this.result;
        return obj != null ? ((Integer)obj).intValue() : 0;
    }

    /**
     * Deprecated, but it still schedules the task after the permission check and returns without
     * waiting.
     */
    @Override // com.android.emailcommon.service.IEmailService
    @Deprecated
    public void setSyncWindow(long accountId, boolean enable, int window) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->startSync");
        executeTask(new EmailServiceProxy$SetSyncWindowTask(this, accountId, enable, window), "startSync");
    }

    /**
     * Schedules the frequency change after the permission check; nothing is returned or awaited.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void setSyncFrequency(long accountId, int frequency) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "sendMeetingResponse()");
        executeTask(new EmailServiceProxy$SetSyncFrequencyTask(this, accountId, frequency), "sendMeetingResponse");
    }

    /**
     * The only void method here that calls waitForResult, even though its task stores nothing in
     * result.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void clearCache(String protocol) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->serviceUpdated");
        executeTask(new EmailServiceProxy$ClearCacheTask(this, protocol), "settingsUpdate");
        waitForResult();
    }

    /**
     * Uses -10000 as the fallback for a null result, where the other int methods use 0 or 35.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int createFolder(long accountId, long parentId, String name, String type) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->createFolder");
        executeTask(new EmailServiceProxy$CreateFolderTask(this, accountId, parentId, name, type), "createFolder");
        waitForResult();
        if (this.result == null) {
            return -10000;
        }
        return ((Integer)this.result);
    }

    /**
     * No permission check here, unlike searchMessages. A null result becomes 0.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int findMessages(long accountId, SearchParams searchParams, long mailboxId) {
        executeTask(new EmailServiceProxy$FindMessagesTask(this, accountId, searchParams, mailboxId), "searchMessages");
        waitForResult();
        if (this.result == null) {
            return 0;
        }
        return ((Integer)this.result);
    }

    /**
     * Returns null, not the binder behind service.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public IBinder asBinder() {
        return null;
    }

    /**
     * Schedules without a permission check and without waiting.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void cancelSync(long accountId) {
        executeTask(new EmailServiceProxy$CancelSyncTask(this, accountId), "updateFolderList");
    }

    /**
     * After waiting, returns 0 when result is null.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int getVersion() {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->getApiLevel");
        executeTask(new EmailServiceProxy$GetVersionTask(this), "getApiLevel");
        waitForResult();
        if (this.result == null) {
            return 0;
        }
        return ((Integer)this.result);
    }

    /**
     * Waits for the boxed int; a null result becomes 0.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int updateMailbox(long accountId, long mailboxId, Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->searchMessagesExWithBundle");
        executeTask(new EmailServiceProxy$UpdateMailboxTask(this, accountId, mailboxId, bundle), "searchMessagesExWithBundle");
        waitForResult();
        if (this.result == null) {
            return 0;
        }
        return ((Integer)this.result);
    }

    /**
     * Schedules the task after the permission check and returns at once.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void loadMore(long accountId) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->hostChanged");
        executeTask(new EmailServiceProxy$LoadMoreTask(this, accountId), "hostChanged");
    }

    /**
     * Same result handling as validate: null becomes a new Bundle with code 104, and a reply gets
     * the Policy class loader before its code is read, so the return is never null.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public Bundle validateConfig(Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy.  getUserInformationBundle()");
        executeTask(new EmailServiceProxy$ValidateConfigTask(this, bundle), "getUserInformationBundle");
        waitForResult();
        Object obj = this.result;
        if (obj == null) {
            LogUtils.w("EmailServiceProxy", "getUserInformationBundle->mReturn is null, return CHECK_TIMEOUT");
            Bundle bundle2 = new Bundle();
            bundle2.putInt("validate_result_code", 104);
            return bundle2;
        }
        Bundle bundle3 = (Bundle) obj;
        bundle3.setClassLoader(Policy.class.getClassLoader());
        LogUtils.v("EmailServiceProxy", "getUserInformationBundle returns " + bundle3.getInt("validate_result_code"));
        return bundle3;
    }

    /**
     * Three outcomes after waiting: null when result is null, an empty Bundle when result is some
     * other type, and otherwise the reply with the ParcelableGalData class loader set.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public Bundle getAttachment(long accountId, String name, int type) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy->searchGal");
        executeTask(new EmailServiceProxy$GetAttachmentTask(this, accountId, name, type), "searchGal");
        waitForResult();
        Object obj = this.result;
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof Bundle)) {
            return new Bundle();
        }
        Bundle bundle = (Bundle) obj;
        // Set before anything reads from the Bundle, because its contents unparcel on first
        // access.
        bundle.setClassLoader(ParcelableGalData.class.getClassLoader());
        LogUtils.v("EmailServiceProxy", "searchGal returns ");
        return bundle;
    }

    /**
     * Schedules the load and returns at once; completion is not reported here.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void loadAttachment2(long attachmentId) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->stopSync");
        executeTask(new EmailServiceProxy$LoadAttachmentTask(this, attachmentId), "stopSync");
    }

    /**
     * No permission check. Returns null on a null result; otherwise it returns the reply with the
     * HostAuth class loader set and logs its autodiscover_error_code.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public Bundle autoDiscover(String emailAddress, String userName, String password) {
        executeTask(new EmailServiceProxy$AutoDiscoverTask(this, emailAddress, userName, password), "autoDiscover");
        waitForResult();
        Object obj = this.result;
        if (obj == null) {
            return null;
        }
        Bundle bundle = (Bundle) obj;
        // Set before the getInt below, the first read that unparcels the Bundle.
        bundle.setClassLoader(HostAuth.class.getClassLoader());
        LogUtils.v("EmailServiceProxy", "autoDiscover returns " + bundle.getInt("autodiscover_error_code"));
        return bundle;
    }

    /**
     * Schedules the rename after the permission check; nothing is returned or awaited.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void updateMailboxName(long mailboxId, int type, String name) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "sendUserEditedMeetingResponse()");
        executeTask(new EmailServiceProxy$UpdateMailboxNameTask(this, mailboxId, type, name), "sendUserEditedMeetingResponse");
    }

    /**
     * Never returns null: a null result becomes a Bundle with code 104, and a RemoteException in
     * the task already yields code 0.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public Bundle setGlobalConfig(Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy.validateExWithBundle()");
        executeTask(new EmailServiceProxy$SetGlobalConfigTask(this, bundle), "validateExWithBundle");
        waitForResult();
        Object obj = this.result;
        if (obj == null) {
            LogUtils.w("EmailServiceProxy", "validateExWithBundle->mReturn is null, return CHECK_TIMEOUT");
            Bundle bundle2 = new Bundle();
            bundle2.putInt("validate_result_code", 104);
            return bundle2;
        }
        Bundle bundle3 = (Bundle) obj;
        bundle3.setClassLoader(Policy.class.getClassLoader());
        LogUtils.v("EmailServiceProxy", "validateExWithBundle returns " + bundle3.getInt("validate_result_code"));
        return bundle3;
    }

    /**
     * Returns null when result is null. Otherwise it returns the Bundle with the OofSettings class
     * loader set, and reads no value from it here.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public Bundle getMailboxes(long accountId, int type) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->exGetOOF");
        executeTask(new EmailServiceProxy$GetMailboxesTask(this, accountId, type), "exGetOOF");
        waitForResult();
        Object obj = this.result;
        if (obj == null) {
            return null;
        }
        Bundle bundle = (Bundle) obj;
        bundle.setClassLoader(ExchangeContent$OofSettings.class.getClassLoader());
        return bundle;
    }

    /**
     * asInterface gives the local object when the binder lives in this process and a generated
     * proxy otherwise. Each task calls through the result.
     */
    @Override // com.android.emailcommon.service.ServiceProxy
    public void bindService(IBinder binder) {
        this.service = IEmailService$Stub.asInterface(binder);
    }

    /**
     * No permission check. After waiting, a null result becomes 35; otherwise the remote int is
     * returned.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int syncMailbox(long mailboxId, Bundle bundle) {
        executeTask(new EmailServiceProxy$SyncMailboxTask(this, mailboxId, bundle), "sync");
        waitForResult();
        return this.result == null ? 35 : ((Integer)this.result);
    }

    /**
     * Schedules the deletion after the permission check and returns at once.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void deleteMailbox(long mailboxId) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy->sendMail");
        executeTask(new EmailServiceProxy$DeleteMailboxTask(this, mailboxId), "sendMail");
    }

    /**
     * Schedules the removal with no permission check and no wait.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void removeAccountByName(String name) {
        executeTask(new EmailServiceProxy$RemoveAccountByNameTask(this, name), "deleteAccountPIMData");
    }

    /**
     * After waiting, a null result becomes 0.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int updateFolderList(long accountId, Bundle bundle) {
        HnUtils.checkAidlPermissionForMethod(this.context.getPackageManager(), "EmailServiceProxy-->exSetOOFExWithBundle");
        executeTask(new EmailServiceProxy$UpdateFolderListTask(this, accountId, bundle), "exSetOOFExWithBundle");
        waitForResult();
        Object obj = this.result;
        return obj != null ? ((Integer)obj).intValue() : 0;
    }

    /**
     * Uses a lambda in place of a named task class, and the lambda assigns result itself. A null
     * result reads as false.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public boolean hasPendingSync(long accountId, String uid) {
        // The lambda captures accountId and uid directly, where a named task would hold them in
        // fields.
        executeTask(() -> this.result = this.service.hasPendingSync(accountId, uid), "hasPendingSync");
        waitForResult();
        return this.result != null && (Boolean) this.result;
    }

    /**
     * Lambda task; after waiting, a null result becomes 0 and anything else is unboxed from
     * Integer.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public int createAccount(com.android.emailcommon.provider.Account account) {
        executeTask(() -> this.result = this.service.createAccount(account), "createAccount");
        waitForResult();
        return this.result != null ? (Integer) this.result : 0;
    }

    /**
     * Lambda task with no result; returns without waiting.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public void sendMail(long accountId) {
        executeTask(() -> this.service.sendMail(accountId), "sendMail");
    }

    /**
     * Lambda task; returns false when result is null and otherwise the remote boolean.
     */
    @Override // com.android.emailcommon.service.IEmailService
    public boolean hasAttachment(long messageId, String uid, String name) {
        executeTask(() -> this.result = this.service.hasAttachment(messageId, uid, name), "hasAttachment");
        waitForResult();
        return this.result != null && (Boolean) this.result;
    }

    /**
     * Unlike the other methods, it schedules no task. It picks the cancel mechanism from the
     * protocol name compared ignoring case, so "IMAP" and "imap" both take the first branch. Any
     * other value, including null, is only logged.
     */
    public void cancelLoadAttachment(long attachmentId, String protocol) {
        if ("imap".equalsIgnoreCase(protocol)) {
            HnUtils.cancelImapAttachmentDownloading(attachmentId);
        } else if ("eas".equalsIgnoreCase(protocol)) {
            HnUtils.sendCancelDownloadAttachmentBroadcast(attachmentId, this.context);
        } else {
            LogUtils.w("EmailServiceProxy", "cancelLoadAttachment-> not supported for:" + protocol);
        }
    }

}
