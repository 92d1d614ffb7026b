/*
 * Server-side Binder base for device change notifications. The constructor registers this object
 * under the interface descriptor. onTransact decodes incoming calls: code 1 unparcels an optional
 * DeviceInfo and calls onDeviceAdded, and code 2 does the same for onDeviceRemoved. Subclasses
 * implement only the two event methods.
 */
package com.hihonor.searchservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.searchservice.model.DeviceInfo;

public abstract class IDeviceChangeCallback$Stub extends Binder implements IDeviceChangeCallback {
    /**
     * FIRST_CALL_TRANSACTION is 1, so these equal the literal codes 1 and 2 tested in onTransact;
     * the proxy sends these constants, so both sides must stay in step.
     */
    static final int TRANSACTION_onDeviceAdded = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_onDeviceRemoved = IBinder.FIRST_CALL_TRANSACTION + 1;

    public IDeviceChangeCallback$Stub() {
        this.attachInterface(this, "com.hihonor.searchservice.listener.IDeviceChangeCallback");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Rejects a parcel whose leading token is not this descriptor before any field is
                // read.
                data.enforceInterface("com.hihonor.searchservice.listener.IDeviceChangeCallback");
                DeviceInfo addedDevice;
                // Mirrors the proxy's presence flag: 0 means the sender passed null.
                if (0 != data.readInt()) {
                    addedDevice = DeviceInfo.CREATOR.createFromParcel(data);
                } else {
                    addedDevice = null;
                }
                this.onDeviceAdded(addedDevice);
                return true;
            case 2:
                data.enforceInterface("com.hihonor.searchservice.listener.IDeviceChangeCallback");
                DeviceInfo removedDevice;
                if (0 != data.readInt()) {
                    removedDevice = DeviceInfo.CREATOR.createFromParcel(data);
                } else {
                    removedDevice = null;
                }
                this.onDeviceRemoved(removedDevice);
                return true;
            // Writes the descriptor string into reply and reports the code as handled.
            case 1598968902:
                reply.writeString("com.hihonor.searchservice.listener.IDeviceChangeCallback");
                return true;
            default:
                // Any other code goes to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
