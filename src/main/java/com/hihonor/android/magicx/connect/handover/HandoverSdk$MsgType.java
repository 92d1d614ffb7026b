/*
 * Message type names for the JSON msgType field; handoverSendFile compares that string against
 * these constant names and accepts only CONTINUITY_FILE.
 */
package com.hihonor.android.magicx.connect.handover;

// 消息类型
    public enum HandoverSdk$MsgType {
        // 公路通知消息
        CONTINUITY_BROADCAST,
        // 公路请求消息
        CONTINUITY_REQUEST,
        // 公路上传数据
        CONTINUITY_MSG,
        // 公路传输文件
        CONTINUITY_FILE,
        // 发送文件结果反馈
        CONTINUITY_SEND_FILE_RESULT,
        NORMAL_MSG,
        // 公路停止发送广播
        CONTINUITY_STOP_BROADCAST,
        // 接力结果反馈
        CONTINUITY_RESULT_FEEDBACK,
        // 接力失败
        CONTINUITY_FAILED,
        // 上报数据
        CONTINUITY_DEVICE_EVENT
    }
