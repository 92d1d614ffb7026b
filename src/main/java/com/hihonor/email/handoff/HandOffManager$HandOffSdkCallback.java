/*
 * Receives handover SDK events for one HandOffManager and turns them into manager state changes
 * and client callbacks, writing the manager's package-visible fields directly. Incoming data is a
 * JSON object whose msgType selects the handling and whose non-empty nodeId replaces the
 * manager's. A registration code of 0 continues through onRegistered; any other code marks the
 * task finished.
 */
package com.hihonor.email.handoff;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.android.magicx.connect.handover.HandoverSdk$MsgType;
import com.hihonor.android.magicx.connect.handover.IHandoverSdkCallback;

import org.json.JSONException;
import org.json.JSONObject;

class HandOffManager$HandOffSdkCallback implements IHandoverSdkCallback {

    final HandOffManager manager;

    HandOffManager$HandOffSdkCallback(HandOffManager manager) {
        this.manager = manager;
    }

    /**
     * Fails only when the second comma-separated field equals Failed, ignoring case: "a,Failed"
     * gives false, "a,OK" gives true, and an empty or one-field string counts as success.
     */
    private boolean isSendSuccess(String result) {
        if (!TextUtils.isEmpty(result)) {
            String[] arr = result.split(",");
            if (arr.length > 1) { // 结果状态
                return !"Failed".equalsIgnoreCase(arr[1]);
            }
        }
        return true;
    }

    /**
     * Only content with a finish key reaches the client, as onFinished(result, false); other
     * content is dropped, and malformed content throws to the caller's handler.
     */
    private void handleFinish(String dataContent) throws JSONException {
        JSONObject message = new JSONObject(dataContent);
        if (message.has("finish")) {
            int result = message.getInt("finish");
            manager.callback.onFinished(result, false);
        }
    }

    @Override
    public void onDataReceived(String data) {
        // With no client, the data is dropped without parsing.
        if (manager.callback == null) {
            LogUtils.w(HandOffManager.TAG, "callback is null, cannot handle the data");
            return;
        }

        try {
            JSONObject object = new JSONObject(data);
            // A missing msgType or nodeId throws JSONException, which reports onFinished(-4, true)
            // like any other parse failure.
            String msgType = object.getString("msgType");
            String nodeId = object.getString("nodeId");
            if (!TextUtils.isEmpty(nodeId)) {
                manager.nodeId = nodeId;
            }
            LogUtils.i(HandOffManager.TAG,
                    "handoff data event: " + msgType + " state " + manager.state);
            if (HandoverSdk$MsgType.CONTINUITY_REQUEST.toString().equals(msgType)) {
                manager.setState(HandOffManager.REQUEST_CONFIRMED);
                manager.callback.onContinuityRequest();
            } else if (HandoverSdk$MsgType.NORMAL_MSG.toString().equals(msgType)) {
                handleFinish(object.getString("dataContent"));
            } else if (HandoverSdk$MsgType.CONTINUITY_SEND_FILE_RESULT.toString().equals(msgType)) {
                // A file result counts only strictly between REQUEST_CONFIRMED and FINISHED, so
                // one arriving before confirmation or after the finish message is ignored.
                if (manager.state > HandOffManager.REQUEST_CONFIRMED && manager.state < HandOffManager.FINISHED) {
                    manager.setState(HandOffManager.FILE_TRANSMITTED);
                    String dataContent = object.getString("dataContent");
                    manager.callback.onSendFileResult(isSendSuccess(dataContent));
                }
            } else if (HandoverSdk$MsgType.CONTINUITY_FAILED.toString().equals(msgType)) {
                LogUtils.i(HandOffManager.TAG, "CONTINUITY_FAILED: " + data);
                manager.setState(HandOffManager.NO_DATA_SEND_FAIL);
                manager.callback.onFinished(-6, false);
            } else {
                LogUtils.d(HandOffManager.TAG, "unknown message");
            }
        } catch (JSONException e) {
            LogUtils.e(HandOffManager.TAG, "handoffDataEvent: ", e);
            manager.callback.onFinished(-4, true);
        }
    }

    @Override
    public void onStateChanged(int code) {
        LogUtils.i(HandOffManager.TAG, "onStateChg " + code + " state " + manager.state);
        if (code == 0) {
            manager.onRegistered();
        } else {
            manager.setState(HandOffManager.TASK_FINISHED);
        }
    }
}
