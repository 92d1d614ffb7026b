/*
 * Client side of IEmailServiceCallback. Each call packs the interface token and the arguments into
 * a Parcel and sends it to the remote binder without waiting.
 */
package com.android.emailcommon.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends callback calls across the binder. The call is one-way, so the service never waits for
 * the caller.
 */
class IEmailServiceCallback$Stub$Proxy implements IEmailServiceCallback {
    private final IBinder remote;

    IEmailServiceCallback$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void loadAttachmentStatus(long messageId, long attachmentId, int statusCode,
            int progress) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            // The token goes first because the receiving onTransact checks it with
            // enforceInterface before it reads any argument.
            data.writeInterfaceToken(DESCRIPTOR);
            // The write order must match the reads in the Stub's onTransact: two longs, then two
            // ints.
            data.writeLong(messageId);
            data.writeLong(attachmentId);
            data.writeInt(statusCode);
            data.writeInt(progress);
            // There is no reply parcel because a one-way call returns before the other side runs.
            remote.transact(IEmailServiceCallback$Stub.TRANSACTION_LOAD_ATTACHMENT_STATUS, data,
                    null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycling in finally returns the parcel even when transact throws.
            data.recycle();
        }
    }
}
