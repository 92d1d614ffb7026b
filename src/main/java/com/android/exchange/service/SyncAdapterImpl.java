/*
 * Runs notes syncs for an Exchange account when the sync framework calls onPerformSync. It tags
 * the extras with type 70, returns early unless waitForService succeeds, loads the provider
 * account and skips upload-only requests with no dirty notes. It then either makes the push-only
 * call or syncs the mailbox through the remote email service and maps the result into the
 * SyncResult. Failures are logged and never rethrown, so the framework sees a normal return.
 */
package com.android.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.utility.NotesContract;
import com.android.exchange.eas.EasPing;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.EasUtils;

import java.util.Optional;

/**
 * Class for performing sync operations in Exchange service.
 */
class SyncAdapterImpl extends AbstractThreadedSyncAdapter {
    private static final String TAG = "Exchange->NoteSyncAdapterService->easnotes->";

    final NoteSyncAdapterService service;

    SyncAdapterImpl(NoteSyncAdapterService service, Context context) {
        // Auto-initialize and parallel syncs are both enabled, so different accounts may sync at
        // the same time on separate threads.
        super(context, true, true);
        this.service = service;
    }

    /**
     * Whether the account has pending note changes.
     *
     * @param account the given account.
     * @return true if there are note changes; otherwise false.
     */
    private boolean hasDirtyNotes(Account account) {
        Optional<Cursor> changesCursor;
        // test for any dirty notes
        Cursor cursor = null;
        try {
            changesCursor = NotesContract.getDirtyNotesCursor(getContext(), account.name,
                    "com.android.email.exchange");
            if (!changesCursor.isPresent()) {
                LogUtils.e(TAG, "Null changes cursor in NotesSyncAdapterService");
                return false;
            }
            cursor = changesCursor.get();
            // Any row counts as a change, and an empty cursor means there is nothing to upload.
            if (!cursor.moveToFirst()) {
                LogUtils.d(TAG, "No notes changes for %s",
                        HnUtils.maskEmailAddress(account.name));
                return false;
            }
            return true;
        }catch (IllegalArgumentException
                | SQLiteException | SecurityException exception) {
            // Every failure is treated as no changes, so an upload-only request is then skipped;
            // the finally block still closes the cursor.
            LogUtils.e(TAG, "hasDirtyNotes-> exception: %s",
                    exception.getClass().getName());
            return false;
        } catch (Exception exception) {
            LogUtils.e(TAG, "hasDirtyNotes-> Unknown exception: %s",
                exception.getClass().getName());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Perform a sync with notes provider.
     *
     * @param account The account to be synced.
     * @param extras Extra data (eg. sync reason, direction).
     * @param results The syncResults to be updated by the sync operation.
     * @param easAccount The provider account matching the given account.
     */
    private void performSync(Account account, Bundle extras,
            SyncResult results, com.android.emailcommon.provider.Account easAccount) {
        try {
            IEmailService emailService = service.easService;
            // For push-only extras no mailbox sync runs. The remote service is only called with
            // deleteAccount, and a null service skips even that.
            if (Mailbox.isPushOnlyExtras(extras)) {
                LogUtils.i(TAG, "onPerformSync notes mailbox push only");
                if (emailService != null) {
                    try {
                        emailService.deleteAccount(easAccount.id);
                    } catch (RemoteException e) {
                        LogUtils.e(TAG, "While trying to pushModify within onPerformSync "
                                + "catch RemoteException.");
                    }
                }
            } else {
                try {
                    LogUtils.i(TAG, "onPerformSync sync start.");
                    // Captured before syncing so the check below can tell whether this sync moved
                    // the type-70 mailbox off its initial sync key.
                    boolean needsInitBefore =
                            EasUtils.isInitialSyncKeyForMailbox(getContext(), easAccount.id, 70);
                    final int result = service.easService
                            .syncMailbox(easAccount.id, extras);
                    // The raw result code is folded into the SyncResult first, and the service
                    // then reacts to both.
                    AbstractSyncAdapterService.updateSyncResult(result, results);
                    service.handleSyncResult(results, result, easAccount);

                    // A push account whose sync key was just initialized requests another sync
                    if (easAccount.getSyncInterval(getContext(), true) == -2
                            && needsInitBefore
                            && !EasUtils.isInitialSyncKeyForMailbox(getContext(), easAccount.id, 70)) {
                        // Example: an account with sync interval -2 whose key was initial before
                        // the sync and not after it gets an immediate follow-up sync request.
                        LogUtils.i(TAG, "onPerformSync auto push and init synckey, do requestsyc acct: %s"
                                + HnUtils.accountToString(account));
                        EasPing.requestSync(account);
                    }
                } catch (RemoteException e) {
                    LogUtils.e(TAG, "While trying to sync within onPerformSync "
                            + "catch RemoteException.");
                }
            }
            //update last sync result
            HnUtils.clearStatsExceptionsInSyncResult(results);

            LogUtils.i(TAG, "onPerformSync notes finished %s-spot-",
                    HnUtils.accountToString(account));
        } catch (BadParcelableException e) {
            // Exceptions end the sync silently, leaving the results as already updated.
            LogUtils.w(TAG, "onPerformSync -> BadParcelableException: ", e);
        } catch (Exception e) {
            LogUtils.w(TAG, "onPerformSync -> Exception: ", e);
        }
    }

    @Override
    public void onPerformSync(Account account, Bundle extras,
            String authority, ContentProviderClient provider, SyncResult results) {
        LogUtils.i(TAG, "onPerformSync notes starting %s-spot-",
                HnUtils.accountToString(account));
        // Done first, so the extras passed on to syncMailbox already carry type 70.
        EasUtils.addSyncAdapterServiceType(extras, 70);
        // If waitForService reports failure, the sync returns with the results untouched.
        if (!service.waitForService()) {
            return;
        }
        com.android.emailcommon.provider.Account easAccount =
                com.android.emailcommon.provider.Account.restoreAccountFromAndroidAccount(service, account);
        // An Android account without a matching provider account is skipped.
        if (easAccount == null) {
            LogUtils.w(TAG, "onPerformSync could not find an Account, skipping notes sync.");
            return;
        }
        // Upload-only requests stop here when no note is dirty; other requests, or null extras,
        // always go on to performSync.
        if (extras != null && extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD)
                && !hasDirtyNotes(account)) {
            return;
        }
        performSync(account, extras, results, easAccount);
    }
}
