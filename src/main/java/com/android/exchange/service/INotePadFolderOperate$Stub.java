/*
 * Server-side base for INotePadFolderOperate: a subclass implements operateNotePadFolder, and
 * onTransact unpacks incoming transactions into calls to it. asInterface turns a received IBinder
 * into a usable interface. In the same process it returns the local object directly; otherwise it
 * wraps the remote binder in INotePadFolderOperate$Stub$Proxy.
 */
package com.android.exchange.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class INotePadFolderOperate$Stub extends Binder implements INotePadFolderOperate
{
    public INotePadFolderOperate$Stub() {
        // Registering the descriptor lets queryLocalInterface find this object, which asInterface
        // relies on to skip the proxy for in-process callers.
        this.attachInterface(this, "com.android.exchange.service.INotePadFolderOperate");
    }
    
    public static INotePadFolderOperate asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        final IInterface queryLocalInterface = binder.queryLocalInterface("com.android.exchange.service.INotePadFolderOperate");
        if (queryLocalInterface != null && queryLocalInterface instanceof INotePadFolderOperate) {
            return (INotePadFolderOperate)queryLocalInterface;
        }
        return new INotePadFolderOperate$Stub$Proxy(binder);
    }
    
    public static INotePadFolderOperate getDefaultImpl() {
        return INotePadFolderOperate$Stub$Proxy.sDefaultImpl;
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        // Code 1 reads the same token and string order the proxy writes; 1598968902 is
        // IBinder.INTERFACE_TRANSACTION, answered with the descriptor; any other code goes to
        // Binder's default handling.
        switch (n) {
            default: {
                return super.onTransact(n, parcel, parcel2, n2);
            }
            case 1: {
                parcel.enforceInterface("com.android.exchange.service.INotePadFolderOperate");
                this.operateNotePadFolder(parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                return true;
            }
            case 1598968902: {
                parcel2.writeString("com.android.exchange.service.INotePadFolderOperate");
                return true;
            }
        }
    }
}
