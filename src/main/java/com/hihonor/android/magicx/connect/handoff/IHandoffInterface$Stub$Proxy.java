/*
 * Client-side proxy that turns IHandoffInterface calls into Binder transactions on a remote
 * IBinder. Four of its methods obtain a request and a reply Parcel, write the interface token and
 * arguments in the order the stub's onTransact reads them, call transact with code
 * FIRST_CALL_TRANSACTION plus 0, 1, 2 or 4, then read an exception marker and the result. When
 * transact returns false and IHandoffInterface$Stub.getDefaultImpl is non-null, the call goes to
 * that object instead. Both Parcels are recycled in a finally block on every path of those
 * methods.
 */
package com.hihonor.android.magicx.connect.handoff;

class IHandoffInterface$Stub$Proxy implements IHandoffInterface {
    /**
     * Read through IHandoffInterface$Stub.getDefaultImpl, and used only in the branches where
     * transact reports the code was not handled.
     */
    public static IHandoffInterface defaultImpl;
    private android.os.IBinder remote;

    IHandoffInterface$Stub$Proxy(android.os.IBinder remote) {
        this.remote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this.remote;
    }

    /**
     * 应用接口。注册交接监听通道。
     * 
     * <p>
     * 参数callPackageName： 调用者包名 参数mcb： AIDL回调，把交接结果告知调用者（成功或失败，还有交接来的数据） 参数protocolVerison：
     * 协议版本。 返回值：0成功，非0失败。
     */
    @Override
    public int registerHandoverCallback(String callPackageName, IHandoffCallback mcb, String protocolVerison)
            throws android.os.RemoteException {
        // Parcels come from a shared pool, so the finally block returns both even when
        // readException rethrows or the fallback returns early.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
            _data.writeString(callPackageName);
            // A null callback is written as a null binder; otherwise its binder is written so the
            // service can rebuild it with IHandoffCallback$Stub.asInterface.
            _data.writeStrongBinder((((mcb != null)) ? (mcb.asBinder()) : (null)));
            _data.writeString(protocolVerison);
            // Flag 0 makes this a synchronous two-way call that blocks until the reply Parcel is
            // filled.
            boolean _status = remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION + 0, _data,
                    _reply, 0);
            if (!_status
                    && (IHandoffInterface$Stub.getDefaultImpl() != null)) {
                return IHandoffInterface$Stub.getDefaultImpl()
                        .registerHandoverCallback(
                                callPackageName, mcb, protocolVerison);
            }
            // readException rethrows any exception the service recorded; only when none was
            // recorded is the int read as the result.
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * 应用接口。取消交接监听通道。
     * 
     * <p>
     * 参数callPackageName：调用者包名
     */
    @Override
    public int unregisterHandover(String callPackageName) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
            _data.writeString(callPackageName);
            // Code +1 must match the unregister case in IHandoffInterface$Stub.onTransact, which
            // reads exactly one string.
            boolean _status = remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
            if (!_status
                    && (IHandoffInterface$Stub.getDefaultImpl() != null)) {
                return IHandoffInterface$Stub.getDefaultImpl()
                        .unregisterHandover(callPackageName);
            }
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * 应用接口。发送交接消息 参数callPackageName：调用者包名
     * 参数dataArr：用于交接传输的数据
     */
    @Override
    public int sendHandoffData(String callPackageName, String dataArr) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
            _data.writeString(callPackageName);
            // The package name goes first and the data second, the order in which the stub reads
            // its two strings.
            _data.writeString(dataArr);
            boolean _status = remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION + 2, _data, _reply, 0);
            if (!_status
                    && (IHandoffInterface$Stub.getDefaultImpl() != null)) {
                return IHandoffInterface$Stub.getDefaultImpl()
                        .sendHandoffData(callPackageName, dataArr);
            }
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * 应用接口。获取交接框架状态
     */
    @Override
    public int getHandoffState() {
        return 0;
    }

    /**
     * 应用接口。获取接收URI的receiver类名
     */
    @Override
    public String getFileUriReceiverName() throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
            // Code +4 carries nothing after the interface token; the stub answers with a single
            // string.
            boolean _status = remote.transact(android.os.IBinder.FIRST_CALL_TRANSACTION + 4, _data, _reply,
                    0);
            if (!_status
                    && (IHandoffInterface$Stub.getDefaultImpl() != null)) {
                return IHandoffInterface$Stub.getDefaultImpl()
                        .getFileUriReceiverName();
            }
            _reply.readException();
            // The string read here may be null or empty; HandoverSdkDelegate then uses its own
            // fixed receiver class.
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
