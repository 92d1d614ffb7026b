/*
 * Receiving side of IHandoffCallback: a Binder subclass that unpacks incoming transactions and
 * calls the abstract handoffDataEvent or handoffStateChg an implementer supplies. Code
 * FIRST_CALL_TRANSACTION+0 carries one string for data events and +1 carries one int for state
 * changes, and both reply with only writeNoException. asInterface gives back the local object when
 * the binder lives in this process and otherwise wraps it in the proxy.
 */
package com.hihonor.android.magicx.connect.handoff;

public abstract class IHandoffCallback$Stub extends android.os.Binder implements IHandoffCallback {

	public IHandoffCallback$Stub() {
		this.attachInterface(this, "com.hihonor.android.magicx.connect.handoff.IHandoffCallback");
	}

	/**
	 * Cast an IBinder object into an IHandoffCallback interface, generating a
	 * proxy if needed.
	 */
	public static IHandoffCallback asInterface(android.os.IBinder obj) {
		// A null binder yields a null callback rather than a proxy around nothing.
		if ((obj == null)) {
			return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface("com.hihonor.android.magicx.connect.handoff.IHandoffCallback");
		if (((iin != null) && (iin instanceof IHandoffCallback))) {
			return ((IHandoffCallback) iin);
		}
		return new IHandoffCallback$Stub$Proxy(obj);
	}

	@Override
	public android.os.IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
			throws android.os.RemoteException {
		switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.hihonor.android.magicx.connect.handoff.IHandoffCallback");
				return true;
			}
			case FIRST_CALL_TRANSACTION + 0: {
				// enforceInterface rejects a transaction whose interface token differs from this
				// descriptor before any argument is read.
				data.enforceInterface("com.hihonor.android.magicx.connect.handoff.IHandoffCallback");
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.handoffDataEvent(_arg0);
				reply.writeNoException();
				return true;
			}
			case FIRST_CALL_TRANSACTION + 1: {
				data.enforceInterface("com.hihonor.android.magicx.connect.handoff.IHandoffCallback");
				int _arg0;
				_arg0 = data.readInt();
				this.handoffStateChg(_arg0);
				reply.writeNoException();
				return true;
			}
			default: {
				// Codes other than the two calls go to Binder's own handling.
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
