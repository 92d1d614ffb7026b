/*
 * Sync adapter that runs task sync for an exchange account through the service's email service.
 * onPerformSync checks calendar permission and service readiness, tags the extras with service
 * type 67 and resolves the provider account. For upload requests it skips the sync when no dirty
 * tasks exist. performSync then either calls deleteAccount for push-only requests or calls
 * syncMailbox and applies the result code to the SyncResult. isTasksDirty answers through a cursor
 * over dirty tasks and returns false on any Exception.
 */
package com.android.exchange.service;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.TasksContract;
import com.android.exchange.eas.EasPing;
import com.android.mail.utils.PermissionUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.EasUtils;

import java.util.Optional;

class TaskSyncAdapterService$SyncAdapterImpl extends AbstractThreadedSyncAdapter {
    final TaskSyncAdapterService service;

    TaskSyncAdapterService$SyncAdapterImpl(TaskSyncAdapterService service, Context context) {
        // The two flags ask the framework to auto-initialize and to allow parallel syncs.
        super(context, true, true);
        this.service = service;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        LogUtils.i("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync tasks starting %s, %s-spot-", HnUtils.accountToString(account), extras.toString());
        if (!PermissionUtils.hasCalendarPermissions(this.service.getApplicationContext())) {
            LogUtils.w("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync-> permissions are not granted");
            return;
        }
        // The extras are tagged before they reach syncMailbox in performSync, so the sync call
        // carries type 67.
        EasUtils.addSyncAdapterServiceType(extras, 67);
        // If the service is not ready, the sync ends here with no log and no change to syncResult.
        if (this.service.isServiceReady()) {
            com.android.emailcommon.provider.Account acct =
                    com.android.emailcommon.provider.Account.getExchangeAccount(this.service, account);
            if (acct != null) {
                // An upload request with no local task changes has nothing to send, so it ends
                // without syncing. Any other request, or an upload with dirty tasks, goes on to
                // performSync.
                if (extras.getBoolean("upload") && !isTasksDirty(account.name, "com.android.email.exchange")) {
                    return;
                }
                performSync(account, extras, syncResult, acct);
                return;
            }
            LogUtils.w("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync() - Could not find an Account, skipping tasks sync.");
        }
    }

    private void performSync(Account account, Bundle extras, SyncResult syncResult,
            com.android.emailcommon.provider.Account acct) {
        try {
            // Push-only requests do not sync mail; when the email service is bound they call
            // deleteAccount with the account id instead.
            if (Mailbox.isPushOnly(extras)) {
                LogUtils.i("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync tasks: mailbox push only");
                if (this.service.emailService != null) {
                    try {
                        this.service.emailService.deleteAccount(acct.id);
                    } catch (RemoteException e) {
                        LogUtils.e("Exchange->TaskSyncAdapterService->eastask->", e, "While trying to pushModify within onPerformSync", e);
                    }
                }
            } else {
                try {
                    LogUtils.d("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync->sync start.");
                    // Read before the sync so that the check below can compare before and after:
                    // true here and false after means this sync moved the mailbox off its initial
                    // sync key.
                    boolean isEasAccount = EasUtils.isInitialSyncKeyForMailbox(getContext(), acct.id, 67);
                    int result = this.service.emailService.syncMailbox(acct.id, extras);
                    // The shared helper maps the code onto syncResult first; the service then
                    // applies its own handling for this account.
                    AbstractSyncAdapterService.applyResultCode(result, syncResult);
                    this.service.applySyncResult(syncResult, result, acct);
                    // Asks EasPing for a further sync only when the actual interval is -2 and this
                    // sync was the mailbox's first one, judged by the flag read before
                    // syncMailbox.
                    if (acct.getActualSyncInterval(getContext(), true) == -2 && isEasAccount && !EasUtils.isInitialSyncKeyForMailbox(getContext(), acct.id, 67)) {
                        LogUtils.i("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync->auto push & init synckey, do requestsyc..acct:" + HnUtils.accountToString(account));
                        EasPing.requestSync(account);
                    }
                } catch (RemoteException e2) {
                    LogUtils.e("Exchange->TaskSyncAdapterService->eastask->", e2, "While trying to sync within onPerformSync", e2);
                }
            }
            // Runs after either branch; an exception caught below skips it and the finish log.
            HnUtils.clearStatsExceptionsInSyncResult(syncResult);
            LogUtils.i("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync tasks finished %s, %s-spot-", HnUtils.accountToString(account), extras.toString());
        } catch (BadParcelableException e3) {
            LogUtils.w("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync -> BadParcelableException: ", e3);
        } catch (Exception e4) {
            LogUtils.w("Exchange->TaskSyncAdapterService->eastask->", "onPerformSync -> Exception: ", e4);
        }
    }

    /**
     * Returns true only when the dirty-task cursor has at least one row. An absent cursor, an
     * empty cursor or any Exception gives false. The cursor is closed on each return path.
     */
    boolean isTasksDirty(String emailAddress, String type) {
        Cursor changesCursor = null;
        try {
            Optional<Cursor> dirtyTasks = TasksContract.getDirtyTasks(getContext(), emailAddress, type);
            // An empty Optional is treated as a missing cursor and reported as no changes.
            if (!dirtyTasks.isPresent()) {
                LogUtils.e("Exchange->TaskSyncAdapterService->eastask->", "Null changes cursor in TaskSyncAdapterService");
                return false;
            }
            changesCursor = dirtyTasks.get();
            if (changesCursor.moveToFirst()) {
                if (changesCursor != null) {
                    changesCursor.close();
                }
                return true;
            }
            LogUtils.d("Exchange->TaskSyncAdapterService->eastask->", "No Task changes for %s", HnUtils.maskEmailAddress(emailAddress));
            if (changesCursor != null) {
                changesCursor.close();
            }
            return false;
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            LogUtils.e("Exchange->TaskSyncAdapterService->eastask->", "isTasksDirty-> exception: %s", e.getClass().getName());
            if (changesCursor != null) {
                changesCursor.close();
            }
            return false;
        } catch (Exception e2) {
            LogUtils.e("Exchange->TaskSyncAdapterService->eastask->", "isTasksDirty-> Unknown exception: %s", e2.getClass().getName());
            if (changesCursor != null) {
                changesCursor.close();
            }
            return false;
        } catch (Throwable th) {
            if (changesCursor != null) {
                changesCursor.close();
            }
            throw th;
        }
    }
}
