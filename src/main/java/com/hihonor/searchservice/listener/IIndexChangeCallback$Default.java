/*
 * No-op IIndexChangeCallback: both the JSON and the shared-memory notifications are discarded and
 * asBinder returns null, so no Binder object backs it.
 */
package com.hihonor.searchservice.listener;

import android.os.IBinder;
import android.os.SharedMemory;

public class IIndexChangeCallback$Default implements IIndexChangeCallback {
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onIndexChangedJson(String spaceName, String json) {
    }

    @Override
    public void onIndexChangedData(String spaceName, SharedMemory sharedMemory, int changeType) {
    }
}
