package com.hihonor.android.magicx.connect.handover;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

public class HandoverSdk {
    /**
     * getInstance is synchronized, so volatile is not needed for its own reads.
     */
    private static volatile HandoverSdk instance;
    private HandoverSdkDelegate delegate;

    /**
     * The constructor is public, so other instances can exist, each with its own delegate and
     * binding state.
     */
    public HandoverSdk() {
        this.delegate = new HandoverSdkDelegate();
    }

    /**
     * 获取实例
     */
    public static synchronized HandoverSdk getInstance() {
        // The instance is created lazily on first call and kept for the process lifetime.
        if (instance == null) {
            instance = new HandoverSdk();
        }
        return instance;
    }

    /**
     * 注册设备接力
     *
     * @param context  应用上下文
     * @param callback 应用回调
     * @return 结果码，失败时为-1
     */
    public int registerHandover(Context context, IHandoverSdkCallback callback) {
        return delegate.registerHandover(context, callback);
    }

    /**
     * 注销设备接力
     *
     * @param context 应用上下文
     * @return 结果码，失败时为-1
     */
    public int unregisterHandover(Context context) {
        return delegate.unregisterHandover(context);
    }

    /**
     * 发送消息
     *
     * @param context 应用上下文
     * @param para 接力传输JSON数据
     * @return 结果码，失败时为-1
     */
    public int handoverSend(Context context, JSONObject para) {
        return delegate.handoverSend(context, para);
    }

    /**
     * 发送文件
     *
     * @param context 应用上下文
     * @param para 接力传输JSON数据
     * @param uri 待发送文件Uri
     * @return 结果码，失败时为-1
     */
    public int handoverSendFile(Context context, JSONObject para, Uri uri) {
        return delegate.handoverSendFile(context, para, uri);
    }
}
