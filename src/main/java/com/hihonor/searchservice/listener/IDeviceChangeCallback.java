/*
 * Binder interface for device notifications, with one method per event, each given the affected
 * DeviceInfo, which may be null.
 */
package com.hihonor.searchservice.listener;

import android.os.IInterface;

import com.hihonor.searchservice.model.DeviceInfo;

public interface IDeviceChangeCallback extends IInterface {
    void onDeviceRemoved(DeviceInfo deviceInfo);

    void onDeviceAdded(DeviceInfo deviceInfo);
}
