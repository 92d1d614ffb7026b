package com.hihonor.searchservice.listener;

/**
 * 服务连接回调接口
 */
public interface ServiceConnectCallback {
}
