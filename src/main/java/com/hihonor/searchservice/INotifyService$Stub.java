/*
 * Server-side base that receives binder transactions and dispatches them to the abstract
 * onFileOperation and onNotifyEvent methods that a subclass implements. The descriptor and the
 * transaction codes declared here are shared with INotifyService$Stub$Proxy, which writes the
 * parcels this class reads. Each handled call checks the interface token, rebuilds a nullable
 * event from a presence flag, invokes the callback and then writes a no-exception reply.
 */
package com.hihonor.searchservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.searchservice.model.FileOperationEvent;
import com.hihonor.searchservice.model.NotifyEvent;

public abstract class INotifyService$Stub extends Binder implements INotifyService {

    static final String DESCRIPTOR = "com.hihonor.searchservice.INotifyService";

    /**
     * Codes are FIRST_CALL_TRANSACTION+1 for file operations and +0 for notify events, and the
     * proxy uses these same constants.
     */
    static final int TRANSACTION_onFileOperation = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_onNotifyEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

    public INotifyService$Stub() {
        // Registers this object under the descriptor so a caller in the same process can get it
        // back as a local interface.
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int transactCode, Parcel data, Parcel reply, int flag) throws RemoteException {
        switch (transactCode) {
        // Answers descriptor queries by writing the descriptor string.
        case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
        case TRANSACTION_onNotifyEvent:
            data.enforceInterface(DESCRIPTOR);
            NotifyEvent eventArg;
            // A flag of 0 yields a null event, matching the proxy's encoding of a null argument.
            if (data.readInt() != 0) {
                eventArg = com.hihonor.searchservice.model.NotifyEvent.CREATOR.createFromParcel(data);
            } else {
                eventArg = null;
            }
            this.onNotifyEvent(eventArg);
            reply.writeNoException();
            return true;
        case TRANSACTION_onFileOperation:
            data.enforceInterface(DESCRIPTOR);
            FileOperationEvent fileEventArg;
            if (0 != data.readInt()) {
                fileEventArg = com.hihonor.searchservice.model.FileOperationEvent.CREATOR.createFromParcel(data);
            } else {
                fileEventArg = null;
            }
            this.onFileOperation(fileEventArg);
            reply.writeNoException();
            return true;
        }
        // Unknown codes are handed to Binder's default handling.
        return super.onTransact(transactCode, data, reply, flag);
    }

}
