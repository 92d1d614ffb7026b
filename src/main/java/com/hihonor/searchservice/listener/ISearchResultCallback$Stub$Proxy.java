/*
 * Client-side ISearchResultCallback that sends a search result one-way to the remote Binder given
 * at construction. It writes the descriptor, a presence flag and the optional SharedMemory in the
 * order the stub reads them.
 */
package com.hihonor.searchservice.listener;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

class ISearchResultCallback$Stub$Proxy implements ISearchResultCallback {
    private IBinder mRemote;

    ISearchResultCallback$Stub$Proxy(IBinder remote) {

        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public void onSearchResult(SharedMemory sharedMemory) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.hihonor.searchservice.listener.ISearchResultCallback");
            if (sharedMemory != null) {
                data.writeInt(1);
                sharedMemory.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            mRemote.transact(ISearchResultCallback$Stub.TRANSACTION_onSearchResult, data, null,
                    IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // one-way notification; a dead remote only loses this call
        } finally {
            // The Parcel is recycled even when transact throws a RemoteException.
            data.recycle();
        }
    }
}
