/*
 * No-op IDeviceChangeCallback: both device events are ignored and asBinder returns null, so no
 * Binder object backs it.
 */
package com.hihonor.searchservice.listener;

import android.os.IBinder;

import com.hihonor.searchservice.model.DeviceInfo;

public class IDeviceChangeCallback$Default implements IDeviceChangeCallback {
    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onDeviceAdded(DeviceInfo deviceInfo) {
    }

    @Override
    public void onDeviceRemoved(DeviceInfo deviceInfo) {
    }
}
