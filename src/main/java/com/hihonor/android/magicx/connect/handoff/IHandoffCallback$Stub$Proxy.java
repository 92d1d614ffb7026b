/*
 * Holds a remote IBinder as an IHandoffCallback; asBinder returns that same binder, which is what
 * gets written when this callback is passed inside a Parcel.
 */
package com.hihonor.android.magicx.connect.handoff;

class IHandoffCallback$Stub$Proxy implements IHandoffCallback {
	private android.os.IBinder remote;

	IHandoffCallback$Stub$Proxy(android.os.IBinder remote) {
		this.remote = remote;
	}

	@Override
	public android.os.IBinder asBinder() {
		return this.remote;
	}

	/**
	 * 求交接传输数据回调
	 */
	@Override
	public void handoffDataEvent(String para) {
	}

	/**
	 * 交接状态变化回调
	 */
	@Override
	public void handoffStateChg(int state) {
	}
}
