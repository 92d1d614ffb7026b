package com.hihonor.searchservice.listener;

/**
 * 服务连接监听器
 */
public interface OnConnectListener {
    /**
     * 服务已连接
     */
    void onConnected();

    /**
     * 服务已断开
     */
    void onDisconnected();
}
