/*
 * Server-side Binder base for index change notifications. asInterface returns the local object
 * when the binder lives in this process and otherwise wraps it in a proxy. onTransact turns
 * incoming parcels back into calls to onIndexChangedJson or onIndexChangedData. Subclasses such as
 * IndexChangeCallback supply only those two methods.
 */
package com.hihonor.searchservice.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

public abstract class IIndexChangeCallback$Stub extends Binder implements IIndexChangeCallback {
    /**
     * With FIRST_CALL_TRANSACTION equal to 1, these are codes 1 and 2, the literals matched in
     * onTransact.
     */
    static final int TRANSACTION_onIndexChangedJson = IBinder.FIRST_CALL_TRANSACTION + 0;

    static final int TRANSACTION_onIndexChangedData = IBinder.FIRST_CALL_TRANSACTION + 1;

    public IIndexChangeCallback$Stub() {
        this.attachInterface(this, "com.hihonor.searchservice.listener.IIndexChangeCallback");
    }

    /**
     * Returns null for a null binder; the instanceof check stops a same-process object of another
     * type from being cast, and the code falls back to a proxy instead.
     */
    public static IIndexChangeCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        } else {
            IInterface localInterface = binder.queryLocalInterface("com.hihonor.searchservice.listener.IIndexChangeCallback");
            return localInterface != null && localInterface instanceof IIndexChangeCallback
                    ? (IIndexChangeCallback) localInterface : new IIndexChangeCallback$Stub$Proxy(binder);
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
                data.enforceInterface("com.hihonor.searchservice.listener.IIndexChangeCallback");
                String spaceName = data.readString();
                String json = data.readString();
                this.onIndexChangedJson(spaceName, json);
                return true;
            case 2:
                data.enforceInterface("com.hihonor.searchservice.listener.IIndexChangeCallback");
                String changedSpaceName = data.readString();
                SharedMemory sharedMemory;
                // Reads the presence flag written by the proxy; the change type is read after the
                // optional SharedMemory because the proxy writes it last.
                if (0 != data.readInt()) {
                    sharedMemory = SharedMemory.CREATOR.createFromParcel(data);
                } else {
                    sharedMemory = null;
                }

                int changeType = data.readInt();
                this.onIndexChangedData(changedSpaceName, sharedMemory, changeType);
                return true;
            case 1598968902:
                reply.writeString("com.hihonor.searchservice.listener.IIndexChangeCallback");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
