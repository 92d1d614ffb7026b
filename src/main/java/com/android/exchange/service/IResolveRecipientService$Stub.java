/*
 * Server-side base for IResolveRecipientService: onTransact unpacks code 1 into a
 * resolveRecipients call with an account string, a string array and two more strings, in that
 * order. The descriptor query code 1598968902 (IBinder.INTERFACE_TRANSACTION) replies with
 * DESCRIPTOR.
 */
package com.android.exchange.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IResolveRecipientService$Stub extends Binder implements IResolveRecipientService
{
    private static final String DESCRIPTOR = "com.android.exchange.service.IResolveRecipientService";
    
    public IResolveRecipientService$Stub() {
        // Registering DESCRIPTOR lets queryLocalInterface on this binder return the object itself
        // for in-process callers.
        this.attachInterface(this, DESCRIPTOR);
    }
    
    @Override
    public IBinder asBinder() {
        return this;
    }
    
    @Override
    public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
        switch (n) {
            default: {
                return super.onTransact(n, parcel, parcel2, n2);
            }
            case 1: {
                parcel.enforceInterface(DESCRIPTOR);
                this.resolveRecipients(parcel.readString(), parcel.createStringArray(), parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                return true;
            }
            case 1598968902: {
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }
    }
}
