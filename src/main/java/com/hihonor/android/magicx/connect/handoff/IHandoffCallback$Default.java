/*
 * No-op IHandoffCallback: both callbacks ignore their arguments and asBinder returns null.
 */
package com.hihonor.android.magicx.connect.handoff;

public class IHandoffCallback$Default implements IHandoffCallback {
	@Override
	public void handoffDataEvent(String para) {
	}

	@Override
	public void handoffStateChg(int state) {
	}

	@Override
	public android.os.IBinder asBinder() {
		return null;
	}
}
