package com.hihonor.android.magicx.connect.handover;

// 响应消息
    public enum HandoverSdk$ContinuityResult {
        // 接力成功
        SUCCESS,
        // 接力失败
        FAILED,
    }
