package com.android.exchange.service;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.exchange.eas.EasOperation;
import com.android.exchange.eas.EasPing;

/**
 * Runs the Ping requests of one account on its own thread until stopped or an error occurs, then
 * reports the end to the synchronizer.
 */
public class PingTask implements Runnable {
    private static final String TAG = "PingTask";

    private final Context context;
    private final Account account;
    private final android.accounts.Account androidAccount;
    private final PingSyncSynchronizer synchronizer;
    private volatile EasPing ping;
    private volatile boolean stopped;

    public PingTask(Context context, Account account, android.accounts.Account androidAccount,
            PingSyncSynchronizer synchronizer) {
        this.context = context;
        this.account = account;
        this.androidAccount = androidAccount;
        this.synchronizer = synchronizer;
    }

    public void start() {
        new Thread(this, "PingTask-" + account.id).start();
    }

    @Override
    public void run() {
        int result = EasOperation.RESULT_OK;
        while (!stopped) {
            ping = new EasPing(context, account, androidAccount);
            // A stop that came before this ping was set aborted the one before it.
            if (stopped) {
                result = EasOperation.RESULT_ABORT;
                break;
            }
            result = ping.performOperation();
            if (result == EasOperation.RESULT_RESTART) {
                continue;
            }
            // Only "expired" and "changes" mean the server is watching; any other status (bad
            // request, folder sync needed, server error) or an error ends the push.
            if (result != EasPing.PING_EXPIRED && result != EasPing.PING_CHANGES) {
                break;
            }
        }
        LogUtils.i(TAG, "ping of account %d ended with %d", account.id, result);
        synchronizer.pingEnd(account.id, androidAccount, result);
    }

    /** Breaks the running Ping so that the next one starts with the current folders. */
    public void restart() {
        final EasPing current = ping;
        if (current != null) {
            current.restart();
        }
    }

    public void stop() {
        stopped = true;
        final EasPing current = ping;
        if (current != null) {
            current.abort();
        }
    }
}
