/*
 * Tracks, per account, whether push is on, the running ping task and how many syncs have started
 * but not ended, so that a sync and the ping never run together. PingSyncSynchronizer creates one
 * instance per account with its shared lock and calls each method while holding that lock. The
 * condition lets a starting sync wait and lets a finishing ping or sync wake one waiter. The
 * boolean results of onPingEnd and syncEnd tell the caller when the state can be dropped.
 */
package com.android.exchange.service;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.exchange.utility.EasUtils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class AccountSyncState
{
    private static final String TAG = "PingSyncSynchronizer->PSS->";

    /**
     * Built on the caller's lock, so await and signal need that lock held; await releases it while
     * a sync waits.
     */
    private Condition condition;
    /**
     * Null when no ping is known to be running; stop() leaves it set and only onPingEnd clears it,
     * so syncStart keeps waiting until the ping has really ended.
     */
    private PingTask pingTask = null;
    private boolean pushEnabled = false;
    /**
     * Syncs started and not yet ended, including ones still blocked in syncStart.
     */
    private int syncCount = 0;

    public AccountSyncState(Lock lock) {
        this.condition = lock.newCondition();
    }

    /**
     * Returns true only when no sync is pending and push was found disabled, telling the caller to
     * remove this state.
     */
    final boolean onPingEnd(long accountId, Account account,
            final int exitStatus, Context context) {
        this.pingTask = null;
        if (this.syncCount > 0) {
            LogUtils.i(TAG, "pingEnd->Signalling a pending sync to proceed.");
            // A sync is pending; let it go and don't restart the ping
            this.condition.signal();
            return false;
        } else {
            LogUtils.i(TAG, "pingEnd-> before update:mPushEnabled:"
                    + this.pushEnabled);
            // Re-read from settings, since push may have been switched off while the ping ran.
            this.pushEnabled = EasService.isPushEnabled(context,
                    accountId);
            LogUtils.i(TAG, "pingEnd-> after update:mPushEnabled:"
                    + this.pushEnabled);
            if (this.pushEnabled) {
                // Schedule a delayed ping unless the exit status rules it out
                if ((exitStatus != -7)
                        && (exitStatus != -201)
                        && ((exitStatus != -4)
                        || HnUtils.isNetworkInfoAccessible(context))) {
                    // The delay is 5000 ms, or 60000 ms for exit status -15. Statuses -7 and -201,
                    // or -4 without accessible network info, schedule nothing but still keep the
                    // state.
                    long time = 5000L;
                    if (exitStatus == -15) {
                        time = 60000L;
                    }
                    EasUtils.scheduleDelayedPing(context, account, accountId, time);
                }
                return false;
            }
            // Push is off, so the account state can be removed
            return true;
        }
    }
    /**
     * Starts or restarts the ping only when no sync is counted; otherwise the last syncEnd starts
     * it if push is still enabled.
     */
    public void pushModify(com.android.emailcommon.provider.Account easAccount,
            PingSyncSynchronizer pingSyncSynchronizer) {
        Account account;
        this.pushEnabled = true;
        account = new Account(easAccount.emailAddress, "com.android.email.exchange");

        // Start up a new ping task if not syncing
        if (this.syncCount == 0) {
            if (this.pingTask == null) {
                LogUtils.i(TAG, "pushModify->mPingTask == null, new PingTask"
                        + " and start it.");
                this.pingTask = new PingTask(
                        pingSyncSynchronizer.getContext(),
                        easAccount,
                        account,
                        pingSyncSynchronizer);
                this.pingTask.start();
            } else {
                LogUtils.i(TAG, "pushModify->mPingTask != null, restart it.");
                this.pingTask.restart();
            }
        }

        // Create a periodic sync for the account
        String authority =
                EmailServiceUtils.isCalendarAccount(easAccount.emailAddress)
                ? "com.android.calendar" : "com.android.email.provider";
        // do not update Email UI due to pushModify
        Bundle args = new Bundle(2);
        args.putBoolean("__isUpdateUISyncStatus__", false);
        args.putBoolean("__isPeriodSync__", true);
        LogUtils.d(
                TAG,
                "pushModify->addPeriodicSync->requestSync->, %s, %s, %s. KICK_SYNC_INTERVAL_SECONDS:1680",
                HnUtils.accountToString(account), authority, args);
        // The interval is in seconds, so 1680 s is 28 minutes. Repeating the call with the same
        // account, authority and extras updates the existing periodic sync rather than adding
        // another.
        ContentResolver.addPeriodicSync(account, authority,
                args,
                1680L);
    }
    /**
     * The state is kept here; only onPingEnd or syncEnd can lead to its removal.
     */
    public void stopPing() {
        this.pushEnabled = false;
        if (this.pingTask != null) {
            this.pingTask.stop();
        }
    }

    /**
     * Implementation of {@link PingSyncSynchronizer#syncEnd(boolean, long)}.
     *
     * @param lastSyncHadError if the last sync had an error (used for ping retries)
     * @param accountId        The id of the account to be used for sync
     * @return Whether to remove us from the outer In progress List
     */
    public boolean syncEnd(boolean lastSyncHadError, long accountId,
            PingSyncSynchronizer pingSyncSynchronizer) {
        this.syncCount--;
        LogUtils.i(TAG, "syncEnd mSyncCount = " + this.syncCount);
        // Example: with two syncs started, the first syncEnd drops the count to 1 and wakes the
        // waiting sync instead of restarting the ping.
        if (this.syncCount > 0) {
            LogUtils.i(
                    TAG,
                    "Signalling a pending sync to proceed. mCondition: %s",
                    this.condition);
            // A sync is pending; let it go and don't restart the ping
            this.condition.signal();
            return false;
        }
        Account account = null;

        com.android.emailcommon.provider.Account inner = null;
        try {
            inner = com.android.emailcommon.provider.Account.restoreAccountWithId(
                    pingSyncSynchronizer.getContext(),
                    accountId);
        } catch (Exception e) {
            LogUtils.w(TAG, "syncEnd-> restoreAccountWithId, ex", e);
        }
        LogUtils.i(TAG, "syncEnd-> before update:mPushEnabled:" + this.pushEnabled
                + "; account:" + inner);

        // If the account can't be loaded, the state is kept and no ping is started.
        if (inner == null) {
            LogUtils.w(TAG, "syncEnd->account is null, return directly.");
            return false;
        } else {
            this.pushEnabled = EasService.isPushEnabled(pingSyncSynchronizer.getContext(),
                    inner.id);
            LogUtils.i(TAG, "syncEnd-> after update:mPushEnabled:"
                    + this.pushEnabled);

            // If we're supposed to push, restart the ping
            if (this.pushEnabled) {

                // If the last sync had an error, wait for a minute
                if (lastSyncHadError) {
                    LogUtils.d(
                            TAG,
                            "syncEnd->mPushEnabled==true,lastSyncHadError==true, schedule delayed ping.");
                    // After a failed sync the ping is scheduled one minute out instead of starting
                    // now.
                    account = new Account(inner.emailAddress,
                            "com.android.email.exchange");
                    EasUtils.scheduleDelayedPing(
                            pingSyncSynchronizer.getContext(), account,
                            accountId, 60000L);
                    return false;
                }

                // Otherwise restart a ping task immediately
                LogUtils.d(
                        TAG,
                        "syncEnd->mPushEnabled==true,lastSyncHadError==false, start ping immediately.");
                account = new Account(inner.emailAddress,
                        "com.android.email.exchange");
                // A new task is built from the freshly loaded account, replacing any earlier
                // reference.
                this.pingTask = new PingTask(
                        pingSyncSynchronizer.getContext(), inner, account,
                        pingSyncSynchronizer);
                this.pingTask.start();
                return false;
            } else {
                // We're out of the Push business for now
                return true;
            }
        }
    }

    /**
     * Implementation of {@link PingSyncSynchronizer#syncStart(long)}.
     */
    public void syncStart() {
        // Counted before waiting, so a concurrent sync sees a count above 1, and onPingEnd sees a
        // pending sync and signals instead of rescheduling.
        this.syncCount++;
        LogUtils.i(TAG, "syncStart mSyncCount = " + this.syncCount);
        // Stop the ping for the moment
        if (this.pingTask != null) {
            LogUtils.d(TAG, "Sync is pre-empting a ping");
            this.pingTask.stop();
        }
        // A first sync with no ping has count 1 and proceeds at once. A second sync arriving
        // meanwhile has count 2 and blocks until the first syncEnd signals.
        if ((this.pingTask != null) || (this.syncCount > 1)) {
            long start = System.currentTimeMillis();
            try {
                LogUtils
                        .i(TAG,
                                "Sync needs to wait: Ping: %s, Pending tasks: %d, mCondition: %s",
                                ((this.pingTask != null) ? "yes" :
                                        "no"), this.syncCount, this.condition);
                this.condition.await();
                LogUtils
                        .i(TAG,
                                "Sync resume: Ping: %s, Pending tasks: %d, waited time: %d, mCondition: %s",
                                ((this.pingTask == null) ? "no" : "yes"),
                                this.syncCount,
                                (System.currentTimeMillis() - start),
                                this.condition);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the sync proceeds without having been
                // signalled.
                LogUtils.e(TAG,
                        "syncStart->InterruptedException, waited time: %d, mCondition: %s",
                        (System.currentTimeMillis() - start), this.condition);
            }
        }
    }
}
