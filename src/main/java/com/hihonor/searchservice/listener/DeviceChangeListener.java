package com.hihonor.searchservice.listener;

/**
 * 设备变更监听器
 */
public interface DeviceChangeListener {
}
