/*
 * Client-side proxy that marshals operateNotePadFolder into a Binder transaction on the wrapped
 * remote object, falling back to the static default implementation when the transaction is not
 * handled.
 */
package com.android.exchange.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class INotePadFolderOperate$Stub$Proxy implements INotePadFolderOperate
{
    /**
     * Fallback used through INotePadFolderOperate$Stub.getDefaultImpl when transact returns false;
     * while it is null, no fallback happens.
     */
    public static INotePadFolderOperate sDefaultImpl;

    private IBinder mRemote;

    INotePadFolderOperate$Stub$Proxy(final IBinder remote) {
        this.mRemote = remote;
    }
    
    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }
    
    @Override
    public void operateNotePadFolder(final String operat, final String accountNumber) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        final Parcel obtain2 = Parcel.obtain();
        try {
            // The token and the two strings must follow the order in which
            // INotePadFolderOperate$Stub.onTransact reads them for code 1.
            obtain.writeInterfaceToken("com.android.exchange.service.INotePadFolderOperate");
            obtain.writeString(operat);
            obtain.writeString(accountNumber);
            if (!this.mRemote.transact(1, obtain, obtain2, 0) && INotePadFolderOperate$Stub.getDefaultImpl() != null) {
                INotePadFolderOperate$Stub.getDefaultImpl().operateNotePadFolder(operat, accountNumber);
                return;
            }
            // Rethrows an exception the remote side wrote into the reply; this is also reached
            // when transact returns false and no default is set.
            obtain2.readException();
        }
        finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
