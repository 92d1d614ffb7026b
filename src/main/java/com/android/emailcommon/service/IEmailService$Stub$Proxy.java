/*
 * Marshals IEmailService calls on the client side. Each remote method writes the interface token
 * and its arguments into a pooled Parcel in a fixed order, then sends them to the remote binder
 * under a numeric transaction code. Two-way calls then read back an exception marker and any
 * result. The codes and the field order must match the switch in IEmailService$Stub.onTransact
 * exactly, because the receiver reads fields by position. Calls sent with flag 1 pass no reply
 * parcel and return without waiting. When transact returns false and the static defaultImpl here
 * is non-null, the call is repeated on that object instead.
 */
package com.android.emailcommon.service;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.HostAuth;

/*
 * Sends each call across the binder; when the transaction is not handled and a
 * default implementation is set, the call goes to that implementation instead.
 */
class IEmailService$Stub$Proxy implements IEmailService {
    /**
     * Fallback read through IEmailService$Stub.getDefaultImpl. It is one static shared by every
     * proxy in the process, so setting it changes them all. While it is null, the reply is read
     * even when transact reports the call was not handled.
     */
    public static IEmailService defaultImpl;

    /**
     * Binder of the service. Every transaction goes through it and asBinder hands it back, so two
     * proxies over the same binder reach the same remote object.
     */
    private IBinder remote;

    /**
     * The stub's asInterface creates these for binders whose local interface is absent or is not
     * an IEmailService.
     */
    IEmailService$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Sends code 26 with the long and then the string; case 26 in the stub reads them in that
     * order and replies with an int. Example: countMessages(7, "inbox") writes the token, 7L and
     * "inbox"; a reply of no-exception followed by 42 returns 42.
     */
    @Override
    public int countMessages(long accountId, String mailboxType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            data.writeString(mailboxType);
            // Short-circuit order matters: getDefaultImpl is checked only when transact returns
            // false. The fallback call below runs only when the call went unhandled and a default
            // exists.
            if (remote.transact(26, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                // readException rethrows an exception the service reported, and it must come
                // before readInt. The stub writes its no-exception marker ahead of the result, so
                // reading the int first would misread the reply.
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().countMessages(accountId, mailboxType);
            return result;
        } finally {
            // Recycling in finally returns both parcels to the pool even when readException
            // throws. Neither parcel may be touched afterwards.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Two-way code 25 with no return value. Waiting for the reply lets an exception reported by
     * the service reach the caller through readException.
     */
    @Override
    public void deleteAccount(long accountId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (remote.transact(25, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                IEmailService$Stub.getDefaultImpl().deleteAccount(accountId);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 5 carries the callback as a strong binder, so the service can call back into this
     * process through it. The service side rebuilds it with
     * IEmailServiceCallback$Stub.asInterface.
     */
    @Override
    public void startSync(IEmailServiceCallback cb, long accountId, long mailboxId, boolean priority)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            // A null callback is sent as a null binder instead of calling asBinder on it.
            _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
            _data.writeLong(accountId);
            _data.writeLong(mailboxId);
            // Booleans travel as ints, 1 for true and 0 for false; the stub treats any non-zero
            // value as true.
            _data.writeInt(priority ? 1 : 0);
            if (this.remote.transact(5, _data, _reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                _reply.readException();
            } else {
                IEmailService$Stub.getDefaultImpl().startSync(cb, accountId, mailboxId, priority);
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 1: the HostAuth goes out behind a presence flag and the Bundle result comes back the
     * same way, so both a null argument and a null result survive the round trip.
     */
    @Override
    public Bundle validate(HostAuth hostauth) throws RemoteException {
        Bundle _result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            // The leading int tells the stub whether a HostAuth parcel follows. Without it, the
            // receiver could not tell null from an object and would misread everything after it.
            if (hostauth != null) {
                data.writeInt(1);
                hostauth.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (this.remote.transact(1, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                // A zero flag means the service returned null, so no Bundle bytes follow.
                if (reply.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(reply);
                } else {
                    _result = null;
                }
                return _result;
            }
            _result = IEmailService$Stub.getDefaultImpl().validate(hostauth);
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way code 4 with a null reply parcel. transact returns without waiting, and the stub's
     * case 4 writes nothing back, so nothing the service does in response reaches this caller.
     */
    @Override
    public void stopSync(long accountId) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (remote.transact(4, data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().stopSync(accountId);
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * Code 31 sends the id, the system Account and the Bundle, with each object behind a presence
     * flag. The stub writes the Bundle back after the call, and that copy is read into the
     * caller's om, so changes the service makes to the bundle appear there.
     */
    @Override
    public void updateAccount(long accountId,
            Account acc,
            Bundle om) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (acc != null) {
                data.writeInt(1);
                acc.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (om != null) {
                data.writeInt(1);
                om.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (remote.transact(31, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                // A non-zero flag means the stub wrote the bundle back. readFromParcel refills the
                // caller's om in place rather than returning a new object.
                if (reply.readInt() != 0) {
                    om.readFromParcel(reply);
                }
            } else {
                IEmailService$Stub.getDefaultImpl().updateAccount(accountId, acc, om);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 8. The interface method declares no RemoteException, so one raised by transact or
     * readException is caught and turned into false. A false result therefore does not by itself
     * show that no sync is pending.
     */
    @Override
    public boolean hasPendingSync(long acctId, String uidString) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(acctId);
            data.writeString(uidString);
            if (remote.transact(8, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                // The service writes 1 or 0, and any non-zero int reads as true.
                return reply.readInt() != 0;
            }
            return IEmailService$Stub.getDefaultImpl().hasPendingSync(acctId, uidString);
        } catch (RemoteException e) {
            return false;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 22: the SearchParams sits behind a presence flag, and destMailboxId is written after
     * it. The stub must therefore finish reading the params parcel before it reads that long.
     */
    @Override
    public int searchMessages(long accountId, SearchParams params, long destMailboxId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (params != null) {
                data.writeInt(1);
                params.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeLong(destMailboxId);
            if (remote.transact(22, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().searchMessages(accountId, params, destMailboxId);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 19 sends the id and then the settings behind a presence flag, and returns the int that
     * the service replies with.
     */
    @Override
    public int setOofSettings(long acctId, ExchangeContent$OofSettings oofSettings) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(acctId);
            if (oofSettings != null) {
                data.writeInt(1);
                oofSettings.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (remote.transact(19, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().setOofSettings(acctId, oofSettings);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way code 2: after the id, the boolean and the count are written as two ints, and the
     * stub's case 2 reads them back in argument order.
     */
    @Override
    public void setSyncWindow(long accountId, boolean replace, int MessageCount)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            _data.writeLong(accountId);
            _data.writeInt(replace ? 1 : 0);
            _data.writeInt(MessageCount);
            if (this.remote.transact(2, _data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().setSyncWindow(accountId, replace, MessageCount);
            }
        } finally {
            _data.recycle();
        }
    }

    /**
     * Code 20. As with hasPendingSync, a RemoteException is caught and yields 0, which a caller
     * cannot tell apart from a reply of 0 sent by the service.
     */
    @Override
    public int createAccount(com.android.emailcommon.provider.Account account) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            if (account != null) {
                data.writeInt(1);
                account.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (remote.transact(20, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().createAccount(account);
            return result;
        } catch (RemoteException e) {
            return 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way code 12: the id and then the int go out, and the method returns without a reply.
     */
    @Override
    public void setSyncFrequency(long accountId, int persist) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            data.writeInt(persist);
            if (remote.transact(12, data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().setSyncFrequency(accountId, persist);
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * Two-way code 21 with no result. Waiting for the reply keeps the call synchronous and lets
     * remote exceptions surface here.
     */
    @Override
    public void clearCache(String accountType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeString(accountType);
            if (remote.transact(21, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                IEmailService$Stub.getDefaultImpl().clearCache(accountType);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 7 writes two longs and then two strings, and the stub reads them in the same order.
     * Swapping the two ids here would make the service act on the wrong account or parent.
     */
    @Override
    public int createFolder(long accountId, long destParentId, String folderName, String folderType)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            data.writeLong(destParentId);
            data.writeString(folderName);
            data.writeString(folderType);
            if (remote.transact(7, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().createFolder(accountId, destParentId, folderName, folderType);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as searchMessages but code 16, so identical arguments reach a different service
     * method.
     */
    @Override
    public int findMessages(long accountId, SearchParams params, long destMailboxId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (params != null) {
                data.writeInt(1);
                params.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeLong(destMailboxId);
            if (remote.transact(16, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().findMessages(accountId, params, destMailboxId);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the remote binder, so this proxy can itself be written into another Parcel as a
     * strong binder.
     */
    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * One-way code 6 carrying only the account id.
     */
    @Override
    public void cancelSync(long accountId) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (remote.transact(6, data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().cancelSync(accountId);
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * Code 15 sends only the interface token. The reply carries the exception marker and then the
     * int version.
     */
    @Override
    public int getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            if (remote.transact(15, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().getVersion();
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 29. Unlike syncMailbox and updateAccount, the Bundle here is input only: the stub
     * writes back just the int result.
     */
    @Override
    public int updateMailbox(long accountId, long mailboxId, Bundle om) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            data.writeLong(mailboxId);
            if (om != null) {
                data.writeInt(1);
                om.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (remote.transact(29, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().updateMailbox(accountId, mailboxId, om);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way code 10 carrying only the message id.
     */
    @Override
    public void loadMore(long messageId) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(messageId);
            if (remote.transact(10, data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().loadMore(messageId);
            }
        } finally {
            data.recycle();
        }
    }

    /**
     * One-way code 23. The interface method declares no RemoteException, so a failed transact is
     * caught and ignored, and the caller learns nothing about the outcome.
     */
    @Override
    public void sendMail(long accountId) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (remote.transact(23, data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().sendMail(accountId);
            }
        } catch (RemoteException e) {
            return;
        } finally {
            data.recycle();
        }
    }

    /**
     * Code 28: the config argument and the result both use the presence-flag form, so either may
     * be null.
     */
    @Override
    public Bundle validateConfig(Bundle config) throws RemoteException {
        Bundle bundle;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            if (config != null) {
                data.writeInt(1);
                config.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (this.remote.transact(28, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                if (reply.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(reply);
                } else {
                    bundle = null;
                }
                return bundle;
            }
            bundle = IEmailService$Stub.getDefaultImpl().validateConfig(config);
            return bundle;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 32 writes a long, a string and an int in that order, and gets back an optional Bundle.
     */
    @Override
    public Bundle getAttachment(long attachmentId, String accountId, int destName)
            throws RemoteException {
        Bundle _result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(attachmentId);
            data.writeString(accountId);
            data.writeInt(destName);
            if (this.remote.transact(32, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                if (reply.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(reply);
                } else {
                    _result = null;
                }
                return _result;
            }
            _result = IEmailService$Stub.getDefaultImpl().getAttachment(attachmentId, accountId, destName);
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way code 3 carrying only the attachment id.
     */
    @Override
    public void loadAttachment2(long attachmentId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            _data.writeLong(attachmentId);
            if (this.remote.transact(3, _data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().loadAttachment2(attachmentId);
            }
        } finally {
            _data.recycle();
        }
    }

    /**
     * Code 9 sends the long and then two strings. Like hasPendingSync, a RemoteException here
     * yields false instead of propagating.
     */
    @Override
    public boolean hasAttachment(long messageId, String uid, String name) {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            _data.writeLong(messageId);
            _data.writeString(uid);
            _data.writeString(name);
            if (this.remote.transact(9, _data, _reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                _reply.readException();
                return _reply.readInt() != 0;
            }
            return IEmailService$Stub.getDefaultImpl().hasAttachment(messageId, uid, name);
        } catch (RemoteException e) {
            return false;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 11 sends three strings in order and returns an optional Bundle.
     */
    @Override
    public Bundle autoDiscover(String address, String associatedUri, String accountId)
            throws RemoteException {
        Bundle _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            _data.writeString(address);
            _data.writeString(associatedUri);
            _data.writeString(accountId);
            if (this.remote.transact(11, _data, _reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                _reply.readException();
                if (_reply.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(_reply);
                } else {
                    _result = null;
                }
                return _result;
            }
            _result = IEmailService$Stub.getDefaultImpl().autoDiscover(address, associatedUri, accountId);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * One-way code 13: a long, an int and a string, with no reply.
     */
    @Override
    public void updateMailboxName(long accountId, int mailboxType, String oldName)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            _data.writeLong(accountId);
            _data.writeInt(mailboxType);
            _data.writeString(oldName);
            if (this.remote.transact(13, _data, null, 1)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                return;
            } else {
                IEmailService$Stub.getDefaultImpl().updateMailboxName(accountId, mailboxType, oldName);
            }
        } finally {
            _data.recycle();
        }
    }

    /**
     * Code 27: the optional config Bundle goes out and an optional Bundle comes back.
     */
    @Override
    public Bundle setGlobalConfig(Bundle config) throws RemoteException {
        Bundle _result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            if (config != null) {
                data.writeInt(1);
                config.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (this.remote.transact(27, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                if (reply.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(reply);
                } else {
                    _result = null;
                }
                return _result;
            }
            _result = IEmailService$Stub.getDefaultImpl().setGlobalConfig(config);
            return _result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 18 writes the id and the int, then reads an optional Bundle from the reply.
     */
    @Override
    public Bundle getMailboxes(long accountId, int path) throws RemoteException {
        Bundle _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            _data.writeLong(accountId);
            _data.writeInt(path);
            if (this.remote.transact(18, _data, _reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                _reply.readException();
                if (_reply.readInt() != 0) {
                    _result = Bundle.CREATOR.createFromParcel(_reply);
                } else {
                    _result = null;
                }
                return _result;
            }
            _result = IEmailService$Stub.getDefaultImpl().getMailboxes(accountId, path);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Code 24 treats syncExtras as in/out. The reply holds the int result first, then a presence
     * flag and the bundle that the stub wrote back after the call, which is read into the caller's
     * object.
     */
    @Override
    public int syncMailbox(long accountId, Bundle syncExtras) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            _data.writeLong(accountId);
            if (syncExtras != null) {
                _data.writeInt(1);
                syncExtras.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            if (this.remote.transact(24, _data, _reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                _reply.readException();
                // The result has to be read before the flag, because the stub's case 24 writes the
                // int result ahead of the bundle.
                _result = _reply.readInt();
                if (_reply.readInt() != 0) {
                    syncExtras.readFromParcel(_reply);
                }
                return _result;
            }
            _result = IEmailService$Stub.getDefaultImpl().syncMailbox(accountId, syncExtras);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Two-way code 17 with no result; readException surfaces a failure reported by the service.
     */
    @Override
    public void deleteMailbox(long mailboxId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(mailboxId);
            if (remote.transact(17, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                IEmailService$Stub.getDefaultImpl().deleteMailbox(mailboxId);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Two-way code 14 sending only the name string.
     */
    @Override
    public void removeAccountByName(String oldName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeString(oldName);
            if (remote.transact(14, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
            } else {
                IEmailService$Stub.getDefaultImpl().removeAccountByName(oldName);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 30: the Bundle is input only, and the reply holds just the int result.
     */
    @Override
    public int updateFolderList(long accountId, Bundle om) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.android.emailcommon.service.IEmailService");
            data.writeLong(accountId);
            if (om != null) {
                data.writeInt(1);
                om.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (remote.transact(30, data, reply, 0)
                    || IEmailService$Stub.getDefaultImpl() == null) {
                reply.readException();
                int result = reply.readInt();
                return result;
            }
            int result = IEmailService$Stub.getDefaultImpl().updateFolderList(accountId, om);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
