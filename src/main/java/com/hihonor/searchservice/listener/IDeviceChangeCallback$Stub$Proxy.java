/*
 * Client-side IDeviceChangeCallback that forwards device added and removed events to a remote
 * Binder. Both methods share sendDeviceInfo, which writes the descriptor and an optional
 * DeviceInfo and sends a one-way transaction, so callers neither block nor get a reply.
 */
package com.hihonor.searchservice.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.searchservice.model.DeviceInfo;

class IDeviceChangeCallback$Stub$Proxy implements IDeviceChangeCallback {
    private IBinder mRemote;

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public void onDeviceAdded(DeviceInfo deviceInfo) {
        sendDeviceInfo(IDeviceChangeCallback$Stub.TRANSACTION_onDeviceAdded, deviceInfo);
    }

    @Override
    public void onDeviceRemoved(DeviceInfo deviceInfo) {
        sendDeviceInfo(IDeviceChangeCallback$Stub.TRANSACTION_onDeviceRemoved, deviceInfo);
    }

    private void sendDeviceInfo(int code, DeviceInfo deviceInfo) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.searchservice.listener.IDeviceChangeCallback");
            // A leading 1 or 0 tells the receiving stub whether a DeviceInfo follows; the stub
            // reads this flag before unparcelling, so the order must match.
            if (deviceInfo != null) {
                data.writeInt(1);
                deviceInfo.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // FLAG_ONEWAY with a null reply parcel means no result comes back.
            mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // one-way notification; a dead remote only loses this call
        } finally {
            // The obtained Parcel goes back to the pool on every path, including a
            // RemoteException.
            data.recycle();
        }
    }
}
