/*
 * Client-side INotifyService that turns each callback into a binder transaction on the wrapped
 * IBinder. Each call writes the interface token, then a presence flag and the event's parcel form,
 * sends it with the matching transaction code and waits for the reply. The write order must mirror
 * what INotifyService$Stub.onTransact reads, or the remote side will misread the data.
 */
package com.hihonor.searchservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;

class INotifyService$Stub$Proxy implements INotifyService {
        private IBinder remote;
        /**
         * The IBinder is stored as given and used for every call; asBinder hands the same object
         * back.
         */
        INotifyService$Stub$Proxy(IBinder impl) {
            remote = impl;
        }

        @Override
        public void onFileOperation(FileOperationEvent fileOpEvent) throws RemoteException {
            // Both parcels come from the shared pool and must be returned in the finally block
            // even when transact or readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(INotifyService$Stub.DESCRIPTOR);
                // The flag lets a null event survive the trip: 1 means a parceled event follows,
                // and 0 means the receiver gets null.
                if (fileOpEvent != null) {
                    data.writeInt(1);
                    fileOpEvent.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // Flags 0 makes this a blocking two-way call, so the reply parcel is filled before
                // transact returns.
                this.remote.transact(INotifyService$Stub.TRANSACTION_onFileOperation, data, reply, 0);
                // Rethrows any exception the remote implementation reported through
                // writeNoException's counterpart in the reply.
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public void onNotifyEvent(NotifyEvent event) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(INotifyService$Stub.DESCRIPTOR);
                if (event != null) {
                    data.writeInt(1);
                    event.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                this.remote.transact(INotifyService$Stub.TRANSACTION_onNotifyEvent, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
