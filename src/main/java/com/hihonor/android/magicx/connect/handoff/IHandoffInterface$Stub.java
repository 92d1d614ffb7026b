/*
 * Server-side base for IHandoffInterface: a Binder subclass a service extends, which unpacks each
 * incoming transaction and calls the matching abstract method. attachInterface ties the descriptor
 * string to this object so queryLocalInterface finds it for callers in the same process. Codes
 * FIRST_CALL_TRANSACTION+0 to +4 map to register, unregister, send data, get state and get
 * receiver name; each case reads arguments in the order the proxy wrote them, then writes
 * writeNoException followed by the result.
 */
package com.hihonor.android.magicx.connect.handoff;

public abstract class IHandoffInterface$Stub extends android.os.Binder implements
		IHandoffInterface {

	public IHandoffInterface$Stub() {
		this.attachInterface(this, "com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
	}

	/**
	 * Cast an IBinder object into an IHandoffInterface interface, generating a
	 * proxy if needed.
	 */
	public static IHandoffInterface asInterface(android.os.IBinder obj) {
		// Null in gives null out; a same-process binder returns the implementing object itself so
		// calls skip marshalling, and any other binder is wrapped in a new proxy.
		if ((obj == null)) {
			return null;
		}
		android.os.IInterface iin = obj
				.queryLocalInterface("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
		if (((iin != null) && (iin instanceof IHandoffInterface))) {
			return ((IHandoffInterface) iin);
		}
		return new IHandoffInterface$Stub$Proxy(obj);
	}

	/**
	 * Returns the static field kept on the proxy class, which the proxy consults only when
	 * transact returns false.
	 */
	public static IHandoffInterface getDefaultImpl() {
		return IHandoffInterface$Stub$Proxy.defaultImpl;
	}

	@Override
	public android.os.IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, android.os.Parcel data,
			android.os.Parcel reply, int flags)
			throws android.os.RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
				return true;
			}
			case FIRST_CALL_TRANSACTION + 0: {
				// enforceInterface checks the caller's interface token and throws before any
				// argument is read if it does not match.
				data.enforceInterface("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
				java.lang.String _arg0;
				_arg0 = data.readString();
				IHandoffCallback _arg1;
				// The callback binder becomes an IHandoffCallback again: the object itself
				// in-process, a proxy across processes, or null when a null binder was sent.
				_arg1 = IHandoffCallback$Stub.asInterface(data
						.readStrongBinder());
				java.lang.String _arg2;
				_arg2 = data.readString();
				int _result = this.registerHandoverCallback(_arg0, _arg1, _arg2);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case FIRST_CALL_TRANSACTION + 1: {
				data.enforceInterface("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _result = this.unregisterHandover(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case FIRST_CALL_TRANSACTION + 2: {
				data.enforceInterface("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				int _result = this.sendHandoffData(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case FIRST_CALL_TRANSACTION + 3: {
				data.enforceInterface("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
				int _result = this.getHandoffState();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case FIRST_CALL_TRANSACTION + 4: {
				data.enforceInterface("com.hihonor.android.magicx.connect.handoff.IHandoffInterface");
				String _result = this.getFileUriReceiverName();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			default: {
				// Unrecognised codes fall through to Binder.onTransact, which covers the built-in
				// system transactions.
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
