/*
 * Hands the framework the task sync adapter. One adapter is built lazily under a static lock and
 * shared by all instances of this service, so it keeps a reference to the service instance that
 * first created it. onBind defers to the base class, which uses getSyncAdapter.
 */
package com.android.exchange.service;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

public class TaskSyncAdapterService extends AbstractSyncAdapterService {
    private static AbstractThreadedSyncAdapter sSyncAdapter = null;
    private static final Object sSyncAdapterLock = new Object();

    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        synchronized (TaskSyncAdapterService.sSyncAdapterLock) {
            if (TaskSyncAdapterService.sSyncAdapter == null) {
                TaskSyncAdapterService.sSyncAdapter = new TaskSyncAdapterService$SyncAdapterImpl(this,
                        this);
            }
        }
        return TaskSyncAdapterService.sSyncAdapter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
