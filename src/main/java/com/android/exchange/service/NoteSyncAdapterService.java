/*
 * Exchange sync service for notes that hands the system one adapter, created lazily on first
 * request and shared by every instance of the service through a static field guarded by a static
 * lock.
 */
package com.android.exchange.service;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exchange service for syncing notes.
 */
public class NoteSyncAdapterService extends AbstractSyncAdapterService {
    private static final Object lock = new Object();
    private static AbstractThreadedSyncAdapter syncAdapter = null;

    @Override
    protected AbstractThreadedSyncAdapter getSyncAdapter() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapterImpl(this, this);
            }
            return syncAdapter;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
