package com.hihonor.android.magicx.connect.handover;

/**
 * onStateChanged gets -1 on disconnect and unregister, and otherwise the service's codes.
 */
public interface IHandoverSdkCallback {
    /**
     * 接力状态改变
     *
     * @param result 接力状态
     */
    void onStateChanged(int result);

    /**
     * 获取接收数据
     *
     * @param data JSON数据
     */
    void onDataReceived(String data);
}
