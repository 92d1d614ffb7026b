/*
 * Connects an app to an external handoff service over Binder and relays traffic both ways.
 * registerHandover starts an asynchronous bindService, and the connection callback stores the
 * service interface and registers a fresh IHandoffCallback stub, whose state changes and data
 * events are forwarded to the app's IHandoverSdkCallback. handoverSend passes JSON strings through
 * the service, while handoverSendFile grants URI access and sends an explicit broadcast to the
 * service package's receiver. Shared fields such as handoverService, appCallback, packageName,
 * context and bindCount carry state between these calls, so sending works only after the
 * connection has arrived, and unregisterHandover unbinds once bindCount reaches zero.
 */
package com.hihonor.android.magicx.connect.handover;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.magicx.connect.handoff.IHandoffCallback;
import com.hihonor.android.magicx.connect.handoff.IHandoffCallback$Stub;
import com.hihonor.android.magicx.connect.handoff.IHandoffInterface;
import com.hihonor.android.magicx.connect.handoff.IHandoffInterface$Stub;

import org.json.JSONException;
import org.json.JSONObject;

public class HandoverSdkDelegate {
    private static final String TAG = "HandoverSdkDelegate";

    /**
     * Package that owns the bound service; it also receives the URI grant and hosts the receiver
     * targeted by the file broadcast.
     */
    private static String handoffPackageName = "com.hihonor.handoff";

    private static String handoffServiceClass = "com.hihonor.handoff.service.HandoffService";

    private static String handoffServiceAction = "com.hihonor.handoff.service.HandoffService";

    /**
     * Receiver class used when the service reports no receiver name, or a name that lacks
     * hihonorPackagePrefix.
     */
    private static String fileUriReceiverClass =
            "com.hihonor.handoff.common.handoffSend.HandoffUriReceiver";

    private static String uriTransferAction = "com.hihonor.handoff.URI_TRANSFER";

    private static String hihonorPackagePrefix = "com.hihonor";

    /**
     * Null until onServiceConnected, and set back to null after a disconnect, an unbind or a
     * RemoteException during registration; each send path checks it first.
     */
    IHandoffInterface handoverService;

    /**
     * Context that made the successful bindService call; unbindService must be called on it, so it
     * is kept only while bound.
     */
    private Context context;

    /**
     * Set by registerHandover before binding so onServiceConnected can register under it later.
     */
    String packageName;

    IHandoverSdkCallback appCallback;

    IHandoffCallback handoffCallback;

    /**
     * Counts registrations: the first bind and each later direct re-registration;
     * unregisterHandover unbinds when it falls to zero.
     */
    int bindCount = 0;

    private ServiceConnection serviceConnection =
            new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    Log.i(TAG, "onServiceConnected.");
                    // asInterface returns the local object or a proxy, and returns null only for a
                    // null binder.
                    handoverService = IHandoffInterface$Stub.asInterface(iBinder);
                    if (handoverService == null) {
                        Log.e(TAG, "onServiceConnected: mHandoverService is null.");
                        // Reports -1 to the app because the connection produced no usable
                        // interface; no registration is attempted.
                        uploadHandoverStateChg(-1);
                        return;
                    }
                    // Registration waits until here because bindService only starts the
                    // connection; only a failure code is pushed to the app at this point, while
                    // later codes arrive through the callback's handoffStateChg.
                    int registerResult = registerHandoverToService(packageName, appCallback);
                    if (registerResult != 0) {
                        uploadHandoverStateChg(registerResult);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.w(TAG, "onServiceDisconnected.");
                    // The app hears -1 before the fields are cleared; with handoverService null,
                    // the next registerHandover takes the bindService path instead of registering
                    // directly.
                    uploadHandoverStateChg(-1);
                    // 服务已解绑，清除数据
                    handoverService = null;
                    handoffCallback = null;
                    bindCount = 0;
                }
            };

    final int registerHandoverToService(String packageName, IHandoverSdkCallback callback) {
        // Returns -1 without touching handoffCallback when either argument is missing.
        if (TextUtils.isEmpty(packageName) || callback == null) {
            Log.e(TAG, "registerHandoverToService: " + "packageName or callback is null.");
            return -1;
        }
        // A new stub is built on every call. State changes go through uploadHandoverStateChg and
        // so reach whatever appCallback holds at that moment, while data events go to the callback
        // passed in here.
        this.handoffCallback =
                new IHandoffCallback$Stub() {
                    @Override
                    public void handoffStateChg(int resultCode) {
                        Log.i(TAG, "handoverRegisterFinished: resultCode = " + resultCode);
                        uploadHandoverStateChg(resultCode);
                    }

                    @Override
                    public void handoffDataEvent(String para) {
                        Log.i(TAG, "handoverDataEvent: receive para.");
                        callback.onDataReceived(para);
                    }
                };
        int registerResult = -1;
        // The stub above is already stored in handoffCallback, so it is replaced even when this
        // check then returns -1.
        if (handoverService == null) {
            Log.e(TAG, "registerHandoverToService: mHandoverService is null.");
            return -1;
        }
        try {
            registerResult =
                    handoverService.registerHandoverCallback(packageName, handoffCallback, "1.0.0.300");
        } catch (RemoteException e) {
            Log.e(TAG, "registerHandoverToService: catch RemoteException.");
            // The service is dropped after a Binder failure, and registerResult keeps its initial
            // -1, which becomes the return value.
            handoverService = null;
        }
        if (registerResult == 0) {
            Log.i(TAG, "registerHandoverToService: registerHandover Success.");
        } else {
            Log.e(TAG, "registerHandoverToService: registerHandover Failed.");
        }
        return registerResult;
    }

    /**
     * State changes are dropped while appCallback is null, as it is after unregisterHandover.
     */
    final void uploadHandoverStateChg(int state) {
        if (appCallback == null) {
            Log.e(TAG, "uploadHandoverStateChg: mAppCallBack is null.");
            return;
        }
        appCallback.onStateChanged(state);
        Log.i(TAG, "uploadHandoverStateChg: " + state);
    }

    /**
     * 发送消息
     *
     * @param context 应用上下文
     * @param para JSON数据
     * @return 结果码，失败时为-1
     */
    protected int handoverSend(Context context, JSONObject para) {
        if (context == null) {
            Log.e(TAG, "handoverSend: context is null.");
            return -1;
        }
        // 获取应用包名
        String packageName = context.getApplicationInfo().packageName;
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "handoverSend: can not get app's packageName.");
            return -1;
        }
        Log.i(TAG, "handoverSend, packageName:" + packageName);
        try {
            // para must be non-null; its packageName key is added or overwritten, so the caller's
            // object changes as a side effect.
            para.put("packageName", packageName);
        } catch (JSONException e) {
            Log.e(TAG, "handoverSend: catch JSONException");
            return -1;
        }
        String param = para.toString();
        int iRet = -1;
        // Without a connection this returns the initial -1; otherwise the service's own result
        // code is returned unchanged.
        if (handoverService != null) {
            try {
                iRet = handoverService.sendHandoffData(packageName, param);
            } catch (RemoteException e) {
                Log.e(TAG, "handoverSend: catch RemoteException.");
                return iRet;
            }
        } else {
            Log.e(TAG, "handoverSend: mHandoverService is null.");
        }
        return iRet;
    }

    /**
     * 发送文件
     *
     * @param context 应用上下文
     * @param para JSON数据
     * @param uri 待发送文件Uri
     * @return 成功为0，失败为-1
     */
    protected int handoverSendFile(Context context, JSONObject para, Uri uri) {
        if (context == null) {
            Log.e(TAG, "handoverSendFile: context is null.");
            return -1;
        }
        // 获取应用包名
        String packageName = context.getApplicationInfo().packageName;
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "handoverSendFile: can not get app's packageName.");
            return -1;
        }
        Log.i(TAG, "handoverSendFile, packageName:" + packageName);
        try {
            // getString throws JSONException when msgType is absent, which the catch below turns
            // into -1.
            if (TextUtils.isEmpty(para.getString("msgType"))) {
                Log.e(TAG, "handoverSendFile: msgType is null.");
                return -1;
            }
            // 此处对msgType进行校验，只有当msgType为CONTINUITY_FILE时，才允许走跨端传输
            if (!para.getString("msgType").equals(HandoverSdk$MsgType.CONTINUITY_FILE.toString())) {
                Log.e(TAG, "handoverSendFile: this msgType is not allow to trans uri.");
                return -1;
            }
            para.put("packageName", packageName);
        } catch (JSONException e) {
            Log.e(TAG, "handoverSendFile: catch JSONException");
            return -1;
        }
        if (handoverService == null) {
            Log.e(TAG, "handoverSendFile: mHandoverService is null.");
            return -1;
        }
        String receiver;
        try {
            // Asks the connected service which receiver class should take the URI broadcast.
            receiver = handoverService.getFileUriReceiverName();
        } catch (RemoteException e) {
            Log.w(TAG, "handoverSendFile: getFileUriReceiverName catch RemoteException.");
            return -1;
        }
        // An empty name, or one without the prefix, is replaced by the fixed receiver class; for
        // example a null reply leads to that class.
        if (TextUtils.isEmpty(receiver) || !receiver.contains(hihonorPackagePrefix)) {
            Log.i(TAG, "handoverSendFile: can not getFileUriReceiverName.");
            receiver = fileUriReceiverClass;
        }
        // Read and write access to the URI is granted to the service package itself before the
        // broadcast is sent.
        context.grantUriPermission(
                handoffPackageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 准备空白的Intent组件
        Intent intent = new Intent();
        // 设置Intent动作
        intent.setAction(uriTransferAction);
        // The same grant flags on the Intent cover the receiver that handles it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // An explicit component sends the broadcast to that one receiver in the service package
        // rather than to any matching receiver.
        intent.setComponent(new ComponentName(handoffPackageName, receiver));
        intent.setData(uri);
        intent.putExtra("jsonPara", para.toString());
        context.sendBroadcast(intent);

        // sendBroadcast does not wait for delivery, so 0 means the broadcast was sent, not that
        // the file was transferred.
        return 0;
    }

    /**
     * 注册设备接力
     *
     * @param context 应用上下文
     * @param callback 应用回调
     * @return 结果码，失败时为-1
     */
    protected int registerHandover(Context context, IHandoverSdkCallback callback) {
        if (context == null) {
            Log.e(TAG, "registerHandover: context is null.");
            return -1;
        }
        // 获取应用包名
        String packageName = context.getApplicationInfo().packageName;
        // appCallback is stored only after this check passes, and it stays set even if the
        // package-name check below fails.
        if (callback == null) {
            Log.e(TAG, "registerHandover: appCallback is null.");
            return -1;
        }
        this.appCallback = callback;
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "registerHandover: can not get packageName by context");
            return -1;
        }
        this.packageName = packageName;
        Intent intent = new Intent();
        // The Intent names both the exact service component and the action.
        intent.setComponent(new ComponentName(handoffPackageName, handoffServiceClass));
        intent.setAction(handoffServiceAction);

        // When already connected, this registers again directly and counts it when it succeeds, so
        // each successful call needs its own unregister.
        if (handoverService != null) {
            // With a live connection, registration happens immediately and bindCount rises only on
            // success; for example two successful calls leave bindCount at 2, so two unregisters
            // are needed before unbinding.
            Log.i(TAG, "registerHandover: mHandoverService exist, try register.");
            int registerResult = registerHandoverToService(this.packageName, this.appCallback);
            if (registerResult != 0) {
                uploadHandoverStateChg(registerResult);
            } else {
                bindCount++;
            }
            return registerResult;
        }
        try {
            // 启动交接服务
            Log.i(TAG, "registerHandover: try bindService.");
            // BIND_AUTO_CREATE and BIND_IMPORTANT are separate bits, so adding them gives the same
            // value as combining them with OR.
            boolean bind =
                    context.bindService(
                            intent,
                            serviceConnection,
                            Context.BIND_AUTO_CREATE + Context.BIND_IMPORTANT);
            // Returning 0 only means binding started; the registration outcome arrives later
            // through onServiceConnected and the app's onStateChanged.
            if (!bind) {
                Log.w(TAG, "registerHandover: bindService Failed.");
                return -1;
            }
            this.context = context;
            bindCount++;
            return 0;
        } catch (SecurityException e) {
            Log.e(TAG, "registerHandover: catch SecurityException.");
        }
        return -1;
    }

    /**
     * 注销设备交接
     *
     * @param context 应用上下文
     * @return 成功为0，失败为-1
     */
    protected int unregisterHandover(Context context) {
        if (context == null) {
            Log.e(TAG, "unregisterHandover: context is null.");
            return -1;
        }
        // result reflects only whether the remote unregister could be attempted; the decrement and
        // unbind below run either way.
        int result = 0;
        String packageName = context.getApplicationInfo().packageName;
        Log.i(TAG, "unregisterHandover: " + packageName);
        if (handoverService != null) {
            try {
                Log.i(TAG, "try unregisterHandoverService.");
                // The service's return code is ignored; only a RemoteException makes this method
                // return -1.
                handoverService.unregisterHandover(packageName);
            } catch (RemoteException e) {
                Log.e(TAG, "unregisterHandover: catch RemoteException.");
                result = -1;
            }
        } else {
            Log.w(TAG, "unregisterHandover: mHandoverService is null.");
            result = -1;
        }
        // This is decremented whether or not the remote unregister succeeds.
        if (bindCount > 0) {
            bindCount--;
        }
        // For example, bindCount 2 becomes 1 and the service stays bound, while 1 becomes 0 and
        // triggers unbindService.
        if (bindCount <= 0) {
            if (this.context != null) {
                // unbindService does not deliver onServiceDisconnected, so the service reference
                // and context are cleared here directly.
                this.context.unbindService(serviceConnection);
                // 服务已解绑，清除数据
                handoverService = null;
                this.context = null;
                Log.i(TAG, "unregisterHandover: unbindService");
            } else {
                Log.e(TAG, "unregisterHandover: mContext is null.");
            }
        }
        // The app is told -1 on every unregister, even when other registrations keep the service
        // bound; after appCallback is cleared, later state changes are dropped until
        // registerHandover sets a new callback.
        uploadHandoverStateChg(-1);
        appCallback = null;
        handoffCallback = null;
        return result;
    }
}
