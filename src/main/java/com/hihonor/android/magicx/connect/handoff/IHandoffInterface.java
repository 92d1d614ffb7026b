/*
 * Service contract for handoff: a client registers a callback under its package name and protocol
 * version, sends data strings, queries state, asks for the receiver class that accepts file URIs,
 * and unregisters by package name. Every method it declares except getHandoffState can throw
 * RemoteException.
 */
package com.hihonor.android.magicx.connect.handoff;

public interface IHandoffInterface extends android.os.IInterface {
    /**
     * 应用接口。注册交接监听通道。 参数callPackageName： 调用者包名 参数mcb：
     * AIDL回调，把交接结果告知调用者（成功或失败，还有交接来的数据） 参数protocolVerison：
     * 协议版本。 返回值：0成功，非0失败。
     */
    int registerHandoverCallback(
            String callPackageName, IHandoffCallback mcb, String protocolVerison)
            throws android.os.RemoteException;

    /**
     * 应用接口。取消交接监听通道。
     *
     * <p>参数callPackageName：调用者包名
     */
    int unregisterHandover(String callPackageName) throws android.os.RemoteException;

    /**
     * 应用接口。发送交接消息 参数callPackageName：调用者包名
     * 参数dataArr：用于交接传输的数据
     */
    int sendHandoffData(String callPackageName, String dataArr) throws android.os.RemoteException;

    /**
     * 应用接口。获取交接框架状态
     */
    int getHandoffState();

    /**
     * 应用接口。获取接收URI的receiver类名
     */
    String getFileUriReceiverName() throws android.os.RemoteException;
}
