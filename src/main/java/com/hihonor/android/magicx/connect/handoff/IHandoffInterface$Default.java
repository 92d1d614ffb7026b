/*
 * No-op IHandoffInterface: every int method returns 0, while getFileUriReceiverName and asBinder
 * return null. Because 0 is the value the interface documents as registration success, code handed
 * this object sees registration succeed without any service.
 */
package com.hihonor.android.magicx.connect.handoff;

public class IHandoffInterface$Default implements IHandoffInterface {

    @Override
    public int registerHandoverCallback(String callPackageName, IHandoffCallback mcb, String protocolVerison) {
        return 0;
    }

    @Override
    public int unregisterHandover(String callPackageName) {
        return 0;
    }

    @Override
    public int sendHandoffData(String callPackageName, String dataArr) {
        return 0;
    }

    @Override
    public int getHandoffState() {
        return 0;
    }

    @Override
    public String getFileUriReceiverName() {
        return null;
    }

    @Override
    public android.os.IBinder asBinder() {
        return null;
    }
}
