/*
 * Requests initial syncs for one account on a background thread. Email goes first through its own
 * helper, then four further requests go through the generic helper, each with a numeric kind code
 * and the flag true.
 */
package com.hihonor.exchange.service;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.hihonor.exchange.utility.EasUtils;

public class InitRequestSyncTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final Account account;
    private final long accountId;

    public InitRequestSyncTask(Context context, Account account, long accountId) {
        this.context = context;
        this.account = account;
        this.accountId = accountId;
        LogUtils.i("Exchange->InitRequestSyncTask", "InitRequestSyncTask constructor->-foldersync-");
    }
    @Override
    protected Void doInBackground(Void... params) {
        LogUtils.i("Exchange->InitRequestSyncTask",
                "doInBackground->initEmailRequestSyncIfNeeded for email, accountId:" + accountId);
        // Any exception thrown by a helper ends doInBackground and skips the requests after it.
        EasUtils.initEmailRequestSyncIfNeeded(context, account, accountId);
        LogUtils.i("Exchange->InitRequestSyncTask", "doInBackground->requestSyncIfNeeded for contacts, accountId:" + accountId);
        EasUtils.requestSyncIfNeeded(context, account, accountId, 66, true);
        LogUtils.i("Exchange->InitRequestSyncTask", "doInBackground->requestSyncIfNeeded for calendar, accountId:" + accountId);
        EasUtils.requestSyncIfNeeded(context, account, accountId, 65, true);
        LogUtils.i("Exchange->InitRequestSyncTask", "doInBackground->requestSyncIfNeeded for notes, accountId:" + accountId);
        EasUtils.requestSyncIfNeeded(context, account, accountId, 70, true);
        LogUtils.i("Exchange->InitRequestSyncTask", "doInBackground->requestSyncIfNeeded for task, accountId:" + accountId);
        EasUtils.requestSyncIfNeeded(context, account, accountId, 67, true);
        // There is no result to hand back; the Void type only signals completion to onPostExecute.
        return null;
    }
}
