/*
 * Dispatches IEmailService transactions on the service side. A concrete subclass supplies the
 * methods, and the constructor registers it under the interface descriptor. onTransact turns each
 * incoming transaction code back into a method call by reading arguments in the order the proxy
 * wrote them. asInterface works in the other direction for clients: it returns the local object
 * when the binder lives in this process and wraps it in a proxy otherwise. Two-way codes answer
 * with writeNoException followed by any result, while one-way codes write nothing back.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

public abstract class IEmailService$Stub extends Binder implements IEmailService {

    /**
     * Cast an IBinder object into an IEmailService interface, generating a
     * proxy if needed.
     */
    public static IEmailService asInterface(IBinder obj) {
        // A null binder leaves this null, so callers must check the result before use.
        IEmailService iEmailService = null;
        if (obj != null) {
            // queryLocalInterface returns the object attached under DESCRIPTOR when the binder
            // belongs to this process. Calls then go straight to it, with no parcels involved.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            // A missing or mismatched local interface falls back to a proxy that marshals every
            // call.
            if (iIn == null || !(iIn instanceof IEmailService)) {
                iEmailService = new IEmailService$Stub$Proxy(obj);
            } else {
                iEmailService = (IEmailService) iIn;
            }
        }
        return iEmailService;
    }

    /**
     * The stub is itself the Binder, so this object is what gets handed to clients.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Returns true for each code it handles, after writing any reply. Other codes go to
     * Binder.onTransact, which returns false for codes it does not know, and that false is what
     * sends a proxy to its default implementation.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Cases 24, 29, 30 and 31 reuse _result for their incoming Bundle argument. For 24 and 31,
        // that same object is written back to the reply after the call.
        Bundle _result;
        switch (code) {
            case 1:
                HostAuth _arg0;
                // Every case calls enforceInterface first. It checks the token the proxy wrote
                // with writeInterfaceToken against DESCRIPTOR and rejects a mismatched caller
                // before any argument is read or any service method runs.
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg0 = HostAuth.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                Bundle validateResult = this.validate(_arg0);
                reply.writeNoException();
                if (validateResult != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the bundle as a
                    // return value. The presence int written just before it is what the proxy
                    // checks first.
                    validateResult.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            // One-way codes 2, 3, 4, 6, 10, 12, 13 and 23 write no reply, because the proxy sends
            // them without a reply parcel.
            case 2:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so these reads happen in the order the
                // proxy wrote accountId, the boolean int and the count. Reordering them would mix
                // up the values.
                this.setSyncWindow(
                        data.readLong(),
                        data.readInt() != 0,
                        data.readInt());
                break;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                this.loadAttachment2(data.readLong());
                break;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                this.stopSync(data.readLong());
                break;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                // Case 5 is two-way even though startSync returns nothing, so writeNoException is
                // what lets the proxy's readException succeed.
                this.startSync(
                        IEmailServiceCallback$Stub.asInterface(data.readStrongBinder()),
                        data.readLong(),
                        data.readLong(),
                        data.readInt() != 0);
                reply.writeNoException();
                break;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                this.cancelSync(data.readLong());
                break;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                int _result0 = this.createFolder(
                        data.readLong(),
                        data.readLong(),
                        data.readString(),
                        data.readString());
                reply.writeNoException();
                reply.writeInt(_result0);
                break;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                // Boolean results go back as 1 or 0, and the proxy reads any non-zero int as true.
                boolean _result1 = this.hasPendingSync(data.readLong(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result1 ? 1 : 0);
                break;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                boolean _result2 = this.hasAttachment(
                        data.readLong(),
                        data.readString(),
                        data.readString());
                reply.writeNoException();
                reply.writeInt(_result2 ? 1 : 0);
                break;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                this.loadMore(data.readLong());
                break;
            case 11:
                data.enforceInterface(DESCRIPTOR);
                Bundle _result3 = this.autoDiscover(
                        data.readString(),
                        data.readString(),
                        data.readString());
                reply.writeNoException();
                if (_result3 != null) {
                    reply.writeInt(1);
                    _result3.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 12:
                data.enforceInterface(DESCRIPTOR);
                this.setSyncFrequency(data.readLong(), data.readInt());
                break;
            case 13:
                data.enforceInterface(DESCRIPTOR);
                this.updateMailboxName(data.readLong(), data.readInt(), data.readString());
                break;
            case 14:
                data.enforceInterface(DESCRIPTOR);
                this.removeAccountByName(data.readString());
                reply.writeNoException();
                break;
            case 15:
                data.enforceInterface(DESCRIPTOR);
                int _result4 = this.getVersion();
                reply.writeNoException();
                reply.writeInt(_result4);
                break;
            case 16:
                SearchParams _arg1;
                data.enforceInterface(DESCRIPTOR);
                // The id is read before the optional SearchParams and destMailboxId after it,
                // matching the proxy's write order. For example, a null params leaves just a 0
                // flag between the two longs.
                long _arg06 = data.readLong();
                if (data.readInt() != 0) {
                    _arg1 = SearchParams.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                int _result5 = this.findMessages(_arg06, _arg1, data.readLong());
                reply.writeNoException();
                reply.writeInt(_result5);
                break;
            case 17:
                data.enforceInterface(DESCRIPTOR);
                this.deleteMailbox(data.readLong());
                reply.writeNoException();
                break;
            case 18:
                data.enforceInterface(DESCRIPTOR);
                Bundle _result6 = this.getMailboxes(data.readLong(), data.readInt());
                reply.writeNoException();
                if (_result6 != null) {
                    reply.writeInt(1);
                    _result6.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 19:
                ExchangeContent$OofSettings _arg2;
                data.enforceInterface(DESCRIPTOR);
                long _arg07 = data.readLong();
                if (data.readInt() != 0) {
                    _arg2 = ExchangeContent$OofSettings.CREATOR.createFromParcel(data);
                } else {
                    _arg2 = null;
                }
                int _result7 = this.setOofSettings(_arg07, _arg2);
                reply.writeNoException();
                reply.writeInt(_result7);
                break;
            case 20:
                Account _arg3;
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg3 = Account.CREATOR.createFromParcel(data);
                } else {
                    _arg3 = null;
                }
                int _result8 = this.createAccount(_arg3);
                reply.writeNoException();
                reply.writeInt(_result8);
                break;
            case 21:
                data.enforceInterface(DESCRIPTOR);
                this.clearCache(data.readString());
                reply.writeNoException();
                break;
            case 22:
                SearchParams _arg12;
                data.enforceInterface(DESCRIPTOR);
                long _arg08 = data.readLong();
                if (data.readInt() != 0) {
                    _arg12 = SearchParams.CREATOR.createFromParcel(data);
                } else {
                    _arg12 = null;
                }
                int _result9 = this.searchMessages(_arg08, _arg12, data.readLong());
                reply.writeNoException();
                reply.writeInt(_result9);
                break;
            case 23:
                data.enforceInterface(DESCRIPTOR);
                this.sendMail(data.readLong());
                break;
            case 24:
                data.enforceInterface(DESCRIPTOR);
                long _arg02 = data.readLong();
                if (data.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _result = null;
                }
                // The Bundle passed in is the same object written back below, so entries that
                // syncMailbox adds or changes travel back to the proxy after the int result.
                int _result10 = this.syncMailbox(_arg02, _result);
                reply.writeNoException();
                reply.writeInt(_result10);
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 25:
                data.enforceInterface(DESCRIPTOR);
                this.deleteAccount(data.readLong());
                reply.writeNoException();
                break;
            case 26:
                data.enforceInterface(DESCRIPTOR);
                int _result11 = this.countMessages(data.readLong(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result11);
                break;
            case 27:
                data.enforceInterface(DESCRIPTOR);
                Bundle _result13 = this.setGlobalConfig(data.readInt() != 0 ?
                        Bundle.CREATOR.createFromParcel(data)
                        : null);
                reply.writeNoException();
                if (_result13 != null) {
                    reply.writeInt(1);
                    _result13.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 28:
                data.enforceInterface(DESCRIPTOR);
                Bundle _result14;
                if (data.readInt() != 0) {
                    _result14 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _result14 = null;
                }
                Bundle bundle = this.validateConfig(_result14);
                reply.writeNoException();
                if (bundle != null) {
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 29:
                data.enforceInterface(DESCRIPTOR);
                long _arg03 = data.readLong();
                long _arg13 = data.readLong();
                if (data.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _result = null;
                }
                // Here the Bundle is input only, and the reply holds just the int result.
                int _result15 = this.updateMailbox(_arg03, _arg13, _result);
                reply.writeNoException();
                reply.writeInt(_result15);
                break;
            case 30:
                data.enforceInterface(DESCRIPTOR);
                long _arg04 = data.readLong();
                if (data.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _result = null;
                }
                int _result16 = this.updateFolderList(_arg04, _result);
                reply.writeNoException();
                reply.writeInt(_result16);
                break;
            case 31:
                data.enforceInterface(DESCRIPTOR);
                long _arg05 = data.readLong();
                android.accounts.Account _arg14;
                if (data.readInt() != 0) {
                    _arg14 = android.accounts.Account.CREATOR.createFromParcel(data);
                } else {
                    _arg14 = null;
                }
                if (data.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _result = null;
                }
                // updateAccount has no result, so the reply carries only the exception marker and
                // the bundle, which the proxy reads back into its own argument.
                this.updateAccount(_arg05, _arg14, _result);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 32:
                data.enforceInterface(DESCRIPTOR);
                Bundle _result17 = this.getAttachment(data.readLong(), data.readString(),
                        data.readInt());
                reply.writeNoException();
                if (_result17 != null) {
                    reply.writeInt(1);
                    _result17.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            // Answers a descriptor query with the interface name, so a caller can learn what this
            // binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }

    /**
     * Must equal the token written by every proxy method, since enforceInterface compares against
     * it and asInterface looks it up.
     */
    private static final String DESCRIPTOR = "com.android.emailcommon.service.IEmailService";

    /**
     * attachInterface lets queryLocalInterface in asInterface return this object to callers in the
     * same process.
     */
    public IEmailService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Reads the proxy's public static field, so the stub and all proxies share one fallback. It
     * returns null until something assigns that field.
     */
    public static IEmailService getDefaultImpl() {
        return IEmailService$Stub$Proxy.defaultImpl;
    }
}
