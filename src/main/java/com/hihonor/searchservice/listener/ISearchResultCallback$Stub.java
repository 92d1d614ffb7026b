/*
 * Server-side Binder base for delivering search results. asInterface returns the local object for
 * a same-process binder or wraps a remote one in a proxy. onTransact rebuilds the optional
 * SharedMemory for code 1 and hands it to onSearchResult, which subclasses such as
 * ISearchServiceCallback implement.
 */
package com.hihonor.searchservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

public abstract class ISearchResultCallback$Stub extends Binder implements ISearchResultCallback {
    /**
     * FIRST_CALL_TRANSACTION is 1, so this is the code matched by case 1 below.
     */
    static final int TRANSACTION_onSearchResult = IBinder.FIRST_CALL_TRANSACTION + 0;

    public ISearchResultCallback$Stub() {
        this.attachInterface(this, "com.hihonor.searchservice.listener.ISearchResultCallback");
    }

    public static ISearchResultCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.hihonor.searchservice.listener.ISearchResultCallback");
            return localInterface != null && localInterface instanceof ISearchResultCallback
                    ? (ISearchResultCallback) localInterface : new ISearchResultCallback$Stub$Proxy(binder);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.hihonor.searchservice.listener.ISearchResultCallback");
                SharedMemory sharedMemory;
                // A 0 flag means the sender passed null, and onSearchResult then receives null.
                if (0 != data.readInt()) {
                    sharedMemory = SharedMemory.CREATOR.createFromParcel(data);
                } else {
                    sharedMemory = null;
                }

                this.onSearchResult(sharedMemory);
                return true;
            // Writes the descriptor string into reply and reports the code handled; unknown codes
            // fall through to Binder.
            case 1598968902:
                reply.writeString("com.hihonor.searchservice.listener.ISearchResultCallback");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
