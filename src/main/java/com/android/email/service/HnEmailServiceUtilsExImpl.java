/*
 * Carries a tasks-provider sync key over when an account changes type. getTasksSyncKey reads the
 * key for the account name and type into the tasksSyncKey field. moveTasksData rewrites the task
 * account's type in the provider, and setTasksSyncKey writes the saved key under the new type. The
 * key lives only in this instance, so the read must come before the write on the same object; a
 * write with no saved key does nothing.
 */
package com.android.email.service;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.SyncStateContract;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.TasksContract;
import com.android.emailcommon.utility.TasksContract$SyncState;
import com.android.emailcommon.utility.TasksContract$TaskAccount;

public class HnEmailServiceUtilsExImpl extends HnEmailServiceUtilsEx {

    private static final String TAG = "HnImapServiceExImpl";

    /**
     * Shared between getTasksSyncKey and setTasksSyncKey; stays null until a successful read, and
     * each successful read replaces it, while a RemoteException leaves it as it was.
     */
    private byte[] tasksSyncKey = null;

    public void getTasksSyncKey(Context context, String accountName, String accountType) {
        ContentProviderClient tasksProviderClient = context.getContentResolver()
                .acquireContentProviderClient(TasksContract.CONTENT_URI);
        if (tasksProviderClient != null) {
            try {
                Account tasksAccount = new Account(accountName, accountType);
                tasksSyncKey = SyncStateContract.Helpers.get(
                        tasksProviderClient, TasksContract$SyncState.syncStateUri, tasksAccount);
            } catch (RemoteException e) {
                LogUtils.w(TAG, "Get task key FAILED");
            } finally {
                // Released in finally, so the client is freed both on success and on
                // RemoteException.
                tasksProviderClient.release();
            }
        }
    }

    public void moveTasksData(ContentResolver cr, String accountName, String oldType, String newType) {
        Uri uriTasks = TasksContract$TaskAccount.taskAccountUri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .build();

        ContentValues values = new ContentValues();
        values.put("type", newType);
        // Only rows whose name equals accountName and whose type equals oldType get newType; rows
        // of other accounts or types are untouched.
        String where = "name=? AND type=?";
        cr.update(uriTasks, values, where, new String[] {
                accountName,
                oldType
        });
    }

    public void setTasksSyncKey(String newAccountType, Context context, String accountName) {
        // The first parameter is used as the new account type; a null type, or a null or empty
        // saved key, skips the write entirely.
        if (newAccountType != null && tasksSyncKey != null && tasksSyncKey.length != 0) {
            ContentProviderClient tasksProviderClient = context.getContentResolver()
                    .acquireContentProviderClient(TasksContract.CONTENT_URI);
            if (tasksProviderClient != null) {
                try {
                    Account tasksAccount = new Account(accountName, newAccountType);
                    SyncStateContract.Helpers.set(
                            tasksProviderClient, 
                            TasksContract$SyncState.syncStateUri, 
                            tasksAccount, 
                            tasksSyncKey);
                    LogUtils.w(TAG, "Set tasks key...");
                } catch (RemoteException e) {
                    LogUtils.w(TAG, "Set tasks key FAILED");
                } finally {
                    tasksProviderClient.release();
                }
            }
        }
    }
}
