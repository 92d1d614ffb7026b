package com.android.exchange.service;

import android.accounts.Account;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.LongSparseArray;

import com.android.baseutils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Coordinates pings and syncs for each account under one lock. Each account has an
 * AccountSyncState, and the service stays bound while at least one state exists.
 */
public class PingSyncSynchronizer {
    private static final String TAG = "PingSyncSynchronizer->PSS->";

    /**
     * Guards accountStates and every AccountSyncState. Their Conditions are created from this
     * lock, so a blocked sync releases it while it waits.
     */
    private final ReentrantLock lock;
    private final Service service;

    /**
     * Connection used to keep the service bound.
     */
    private ServiceConnection serviceConnection;

    private final LongSparseArray<AccountSyncState> accountStates;
    /**
     * Stops a second bind, and stops an unbind when nothing is bound.
     */
    private volatile boolean bound;

    public PingSyncSynchronizer(Service service) {
        // The callbacks only log. The binding exists only to keep the service alive.
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                LogUtils.i(TAG, "server connected ");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.i(TAG, "server disconnected ");
            }
        };
        this.lock = new ReentrantLock();
        this.accountStates = new LongSparseArray<>();
        this.service = service;
    }

    /**
     * Signalled when a ping ends because of success, push failure, or an alternate sync
     * request pre-empting the ping.
     *
     * @param accountId The id of the account associated with this event
     * @param account The account associated with this event
     * @param exitStatus The exit status of the ping
     */
    public void pingEnd(long accountId, Account account, int exitStatus) {
        this.lock.lock();
        try {
            LogUtils.d(TAG, "PSS pingEnd for account %d", accountId);

            // A pingEnd for an unknown account is ignored and never creates a state.
            AccountSyncState accountState = this.getAccountState(accountId, false);
            if (accountState == null) {
                LogUtils.w(TAG, "PSS pingEnd for account %d but no state found",
                        accountId);
                return;
            }
            boolean readyToStop =
                    accountState.onPingEnd(accountId, account, exitStatus, this.getContext());
            // A state is dropped only when it reports that push is off and no sync is pending.
            if (readyToStop) {
                this.removeAccountState(accountId);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Signalled when a Sync ends.
     *
     * @param lastSyncHadError if the last sync had an error (used for ping retries)
     * @param accountId The id of the account to be used for sync
     */
    public void syncEnd(boolean lastSyncHadError, long accountId) {
        this.lock.lock();
        try {
            LogUtils.d(TAG, "PSS syncEnd for account %d", accountId);

            AccountSyncState accountState = this.getAccountState(accountId, false);
            if (accountState == null) {
                LogUtils.w(TAG, "PSS syncEnd for account %d but no state found",
                        accountId);
                return;
            }
            boolean readyToStop =
                    accountState.syncEnd(lastSyncHadError, accountId, this);
            if (readyToStop) {
                this.removeAccountState(accountId);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Signalled when a sync starts. This holds up any ping activity.
     *
     * @param accountId The id of the account to be used for sync
     */
    public void syncStart(long accountId) {
        this.lock.lock();
        try {
            LogUtils.d(TAG, "PSS syncStart for account %d", accountId);
            // This call may block inside syncStart until a ping or an earlier sync ends. The await
            // releases the lock, so pingEnd and syncEnd can still run.
            this.getAccountState(accountId, true).syncStart();
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Signalled when the given account is marked for push.
     */
    public void pushModify(com.android.emailcommon.provider.Account easAccount) {
        this.lock.lock();
        try {
            long accountId = easAccount.getId();
            LogUtils.d(TAG, "PSS pushModify for account %d", accountId);
            // This creates the state if needed; the first state created binds the service.
            this.getAccountState(accountId, true).pushModify(easAccount, this);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Signalled when the account given by the accountId is no longer able to push (for instance
     * if its settings weren't complete).
     *
     * @param accountId the account for which pushes should be stopped
     */
    public void pushStop(long accountId) {
        this.lock.lock();
        try {
            LogUtils.d(TAG, "PSS pushStop for account %d", accountId);
            AccountSyncState accountState = this.getAccountState(accountId, false);
            // The state is kept, so the account still holds the binding until a ping or sync end
            // removes it.
            if (accountState != null) {
                accountState.stopPing();
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Stop all ping tasks in our accounts.
     */
    public void stopAllPings() {
        this.lock.lock();
        try {
            int count = this.accountStates.size();
            // States are kept; only their ping tasks are stopped.
            for (int i = 0; i < count; ++i) {
                AccountSyncState accountState = this.accountStates.valueAt(i);
                accountState.stopPing();
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Unbinds the service if no account state remains.
     */
    public void stopIfIdle() {
        this.lock.lock();
        try {
            LogUtils.d(TAG, "PSS stopIfIdle");
            // With no states left, the binding is released. stopSelf is only called if
            // unbindService decides so.
            if (this.accountStates.size() == 0) {
                LogUtils.i(TAG, "PSS has no active accounts; stopping service.");
                this.unbindService();
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Binds the service if any account state exists.
     */
    public void start() {
        // This runs without the lock. It binds only if states exist and no binding is held.
        this.bindEasService();
    }

    /**
     * Get the context
     */
    public Context getContext() {
        return this.service;
    }

    /**
     * Return the AccountSyncState for a particular account if it exists.
     *
     * @param accountId The id of the account
     * @param createNew Whether to create the state if it doesn't exist
     * @return the account state, or null if no account-specific information exists
     */
    private AccountSyncState getAccountState(long accountId, boolean createNew) {
        AccountSyncState accountState = this.accountStates.get(accountId);
        if ((null == accountState) && createNew) {
            LogUtils.d(TAG, "PSS adding account state for %d", accountId);
            accountState = new AccountSyncState(this.lock);
            this.accountStates.put(accountId, accountState);
            // A size of 1 means this is the first account, so the service is bound now.
            if (this.accountStates.size() == 1) {
                this.bindEasService();
            }
        }
        return accountState;
    }

    private void removeAccountState(long accountId) {
        LogUtils.d(TAG, "PSS removing account state for %d", accountId);
        this.accountStates.delete(accountId);

        // If we've removed the last account, stop ourselves so we don't hang around uselessly
        if (this.accountStates.size() == 0) {
            LogUtils.i(TAG, "PSS removed last account; stopping service.");
            // stopSelf comes before the unbind. unbindService may call stopSelf again when
            // shouldStopEasService allows it.
            this.service.stopSelf();
            this.unbindService();
        }
    }

    private void unbindService() {
        if (!bound) {
            LogUtils.w(TAG, "service is not bind");
            return;
        }
        LogUtils.i(TAG, "unbind service");
        // The flag is cleared before unbinding, so even if unbinding throws, a later bind can
        // still go ahead.
        bound = false;
        Context application = service.getApplication();
        try {
            application.unbindService(serviceConnection);
            if (HnUtils.isNoEasAccountExist(application.getApplicationContext())) {
                LogUtils.i(TAG, "stop EasService");
                service.stopSelf();
            }
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "service is not bind this connection");
        }
    }

    private void bindEasService() {
        LogUtils.i(TAG, "start Service");
        // With no account states there is nothing to keep alive, so no binding is made.
        if (accountStates.size() <= 0) {
            LogUtils.w(TAG, "bindEasService (no account) return");
            return;
        }
        if (bound) {
            LogUtils.w(TAG, "service is bind");
            return;
        }
        Context application = service.getApplication();
        // The intent targets this same service class. With BIND_AUTO_CREATE, the service stays
        // alive until it is unbound.
        Intent intent = new Intent(application, service.getClass());
        application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }
}
