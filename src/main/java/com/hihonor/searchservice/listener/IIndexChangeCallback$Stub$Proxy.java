/*
 * Client-side IIndexChangeCallback that turns index change notifications into Parcels and sends
 * them one-way to the remote Binder given at construction. The JSON variant writes the space name
 * and the JSON string. The shared-memory variant writes the space name, a presence flag with the
 * optional SharedMemory, and then the change type. The field order in each parcel must match the
 * order in which IIndexChangeCallback$Stub reads them.
 */
package com.hihonor.searchservice.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

class IIndexChangeCallback$Stub$Proxy implements IIndexChangeCallback {
    private IBinder mRemote;

    IIndexChangeCallback$Stub$Proxy(IBinder remote) {

        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public void onIndexChangedJson(String spaceName, String json) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.searchservice.listener.IIndexChangeCallback");
            data.writeString(spaceName);
            data.writeString(json);
            mRemote.transact(IIndexChangeCallback$Stub.TRANSACTION_onIndexChangedJson, data, null,
                    IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // one-way notification; a dead remote only loses this call
        } finally {
            data.recycle();
        }
    }

    @Override
    public void onIndexChangedData(String spaceName, SharedMemory sharedMemory, int changeType) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.searchservice.listener.IIndexChangeCallback");
            data.writeString(spaceName);
            // Example: a null region writes only 0 before changeType, so the stub reads a null
            // SharedMemory and then the type.
            if (sharedMemory != null) {
                data.writeInt(1);
                sharedMemory.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeInt(changeType);
            mRemote.transact(IIndexChangeCallback$Stub.TRANSACTION_onIndexChangedData, data, null,
                    IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // one-way notification; a dead remote only loses this call
        } finally {
            data.recycle();
        }
    }
}
