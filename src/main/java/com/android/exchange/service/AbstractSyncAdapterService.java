/*
 * Binds EasService when created and answers binds with the subclass's sync adapter binder. The
 * ServiceConnection stores the service in both emailService and easService and counts down a
 * latch. isServiceConnected and waitForService block on that latch for up to SERVICE_WAIT_SECONDS
 * until the binding arrives. updateSyncResult maps EasOperation result codes into SyncResult
 * counters. handleSyncResult and applySyncResult only log through reportSyncStatus, which may also
 * post the login notification.
 */
package com.android.exchange.service;

import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncResult;
import android.os.IBinder;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailService$Stub;
import com.android.exchange.eas.EasOperation;
import com.hihonor.exchange.utility.EasUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the Exchange sync adapter services: keeps a binding to {@link EasService}, through
 * which the adapters run their syncs, and turns operation results into SyncResult counts.
 */
public abstract class AbstractSyncAdapterService extends Service {
    private static final String TAG = "AbstractSyncAdapterService";
    private static final long SERVICE_WAIT_SECONDS = 10;

    /** The Exchange service, once bound. */
    protected volatile IEmailService emailService;
    /** The same service, under the name some adapters use. */
    protected volatile IEmailService easService;
    /**
     * Counted down once per connection. On disconnect it is replaced by a new, unreleased latch,
     * so later waiters block again until the service returns.
     */
    private volatile CountDownLatch connected = new CountDownLatch(1);

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            emailService = IEmailService$Stub.asInterface(binder);
            easService = emailService;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            emailService = null;
            easService = null;
            connected = new CountDownLatch(1);
        }
    };

    protected abstract AbstractThreadedSyncAdapter getSyncAdapter();

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, EasService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException. That is
            // only logged, so destruction continues.
            unbindService(connection);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "service was not bound");
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }

    public boolean isServiceConnected() {
        // Returns at once when bound; otherwise it waits on the latch.
        return emailService != null || waitForService();
    }

    public boolean isServiceReady() {
        return isServiceConnected();
    }

    /** Waits a while for the binding to the Exchange service; returns whether it is there. */
    public boolean waitForService() {
        try {
            // The timeout flag returned by await is ignored and the answer comes from
            // emailService, so a timeout and a disconnect both give false. An interrupt restores
            // the thread's flag and still returns the current state.
            connected.await(SERVICE_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return emailService != null;
    }

    public void handleSyncResult(SyncResult syncResult, int result, Account account) {
        reportSyncStatus(this, syncResult, result, account);
    }

    public void applySyncResult(SyncResult syncResult, int result, Account account) {
        reportSyncStatus(this, syncResult, result, account);
    }

    /** Counts an operation result in the SyncResult the framework uses for back-off. */
    public static void updateSyncResult(int result, SyncResult syncResult) {
        // Each code increments at most one counter. Authentication, certificate and provisioning
        // failures count as auth exceptions, and data, network, redirect and server failures count
        // as I/O exceptions.
        switch (result) {
            case EasOperation.RESULT_AUTHENTICATION_ERROR:
            case EasOperation.RESULT_CLIENT_CERTIFICATE_REQUIRED:
            case EasOperation.RESULT_PROVISIONING_ERROR:
                syncResult.stats.numAuthExceptions++;
                break;
            case EasOperation.RESULT_HARD_DATA_FAILURE:
            case EasOperation.RESULT_NETWORKING_ERROR:
            case EasOperation.RESULT_TOO_MANY_REDIRECTS:
            case EasOperation.RESULT_SERVER_RESPONSE_ERROR:
                syncResult.stats.numIoExceptions++;
                break;
            default:
                // Other error results set databaseError, except abort and restart. Those two leave
                // the SyncResult untouched, as does any result that isErrorResult does not count
                // as an error.
                if (EasOperation.isErrorResult(result) && result != EasOperation.RESULT_ABORT
                        && result != EasOperation.RESULT_RESTART) {
                    syncResult.databaseError = true;
                }
        }
    }

    public static void applyResultCode(int result, SyncResult syncResult) {
        updateSyncResult(result, syncResult);
    }

    public static void reportSyncStatus(Context context, SyncResult syncResult, int result,
            Account account) {
        // Every result is logged. Only RESULT_AUTHENTICATION_ERROR shows the notification;
        // certificate and provisioning errors do not.
        LogUtils.i(TAG, "sync of account %d ended with %d, hasError %b", account.id, result,
                syncResult.hasError());
        // a sync refused for the account's password: the login-failed notification leads to the new password
        if (result == EasOperation.RESULT_AUTHENTICATION_ERROR) {
            EasUtils.showAuthNotification(context, account.id, account.emailAddress);
        }
    }
}
