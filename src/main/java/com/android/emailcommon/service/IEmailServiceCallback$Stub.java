/*
 * Receiving side of the callback. The constructor registers this object under DESCRIPTOR, and
 * asInterface gives callers either that local object or a proxy. onTransact decodes the parcel the
 * proxy wrote and hands it to the subclass's loadAttachmentStatus.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of IEmailServiceCallback: a subclass implements loadAttachmentStatus, and
 * onTransact unpacks transaction 1 into that call.
 */
public abstract class IEmailServiceCallback$Stub extends Binder implements IEmailServiceCallback {
    static final int TRANSACTION_LOAD_ATTACHMENT_STATUS = IBinder.FIRST_CALL_TRANSACTION;

    public IEmailServiceCallback$Stub() {
        // This registration lets queryLocalInterface in asInterface find this object when caller
        // and receiver share a process, so no parcel is built.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * The local callback object in its own process, a proxy to it elsewhere; null for null.
     */
    public static IEmailServiceCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        // A binder from another process yields no local interface, so the caller gets a proxy for
        // it instead.
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof IEmailServiceCallback) {
            return (IEmailServiceCallback) local;
        }
        return new IEmailServiceCallback$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // INTERFACE_TRANSACTION is the framework's query for the descriptor, so a peer can check
        // which interface it is talking to.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code == TRANSACTION_LOAD_ATTACHMENT_STATUS) {
            // A parcel whose token differs from DESCRIPTOR is rejected here, before any argument
            // is read.
            data.enforceInterface(DESCRIPTOR);
            // The reads mirror the proxy's writes: messageId, attachmentId, statusCode, progress.
            long messageId = data.readLong();
            long attachmentId = data.readLong();
            int statusCode = data.readInt();
            int progress = data.readInt();
            loadAttachmentStatus(messageId, attachmentId, statusCode, progress);
            return true;
        }
        // Codes this class does not know fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
