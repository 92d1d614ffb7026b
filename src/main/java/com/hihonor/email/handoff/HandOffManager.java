/*
 * Singleton that drives one handover SDK session through numbered states and builds the JSON
 * messages it sends; handoff is enabled only when a system capability list contains 1. init
 * registers with the SDK, and a success code makes the SDK callback call onRegistered. On the
 * source side that broadcasts for a peer (REQUESTED); on the sink side it flushes a queued message
 * or sends a finish result. A continuity request moves the state to REQUEST_CONFIRMED, sendFile or
 * sendMsg to SENDING_FILE, a file result to FILE_TRANSMITTED and sendFinishedMsg to FINISHED,
 * while destroy marks TASK_FINISHED.
 */
package com.hihonor.email.handoff;

import com.hihonor.android.magicx.connect.handover.HandoverSdk$MsgType;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.android.magicx.connect.handover.HandoverSdk;
import com.hihonor.emailcommon.utility.HnUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class HandOffManager {

    static final String TAG = "HandOffManager";

    /**
     * Checks compare states with < and >, so these values must keep their numeric order.
     */
    private static final int IDLE = 0;
    private static final int INITED = 1;
    private static final int REQUESTED = 2;
    static final int REQUEST_CONFIRMED = 3;
    private static final int SENDING_FILE = 4;
    static final int FILE_TRANSMITTED = 5;
    static final int FINISHED = 7; // 发送结束消息
    static final int NO_DATA_SEND_FAIL = 8;
    static final int TASK_FINISHED = 9;

    /**
     * Read once when the class loads, and enabled is derived from it once in the constructor.
     */
    private static final String capabilityLevel = HnUtility.invokeSystemProperties(
            "msc.super_device.capability_level", "", "get").toString();

    private static HandOffManager instance;

    private Context context;
    private HandoverSdk handoverSdk;
    HandOffManager$HandOffCallback callback;
    private boolean enabled;
    private boolean accountSetupPending;
    private boolean initiator;
    /**
     * When true, startContinuity and stopHandOff do nothing, and onRegistered replies with a
     * queued message or a finish result instead of broadcasting.
     */
    private boolean sinkClient = false;
    String nodeId;
    /**
     * Holds only the latest message given to sendNormalMsg before registration; onRegistered sends
     * it on the sink initiator path and then clears it.
     */
    private JSONObject pendingMsg;
    int state = IDLE;
    /**
     * Set by init; destroy ignores any other id.
     */
    private int handoverId;

    private HandOffManager$HandOffSdkCallback sdkCallback = new HandOffManager$HandOffSdkCallback(this);

    private HandOffManager() {
        enabled = hasCapability();
    }

    private JSONObject createAppInfoJson() throws JSONException {
        JSONObject appInfo = new JSONObject();
        appInfo.put("Policy", 1);
        // Reads the package name from context, so this is only callable after init has stored one.
        appInfo.put("Package", context.getPackageName());
        appInfo.put("AppMarket", 0);
        appInfo.put("MinVersionCode", 1200010110);
        appInfo.put("MinVersion", "12.0.1.110");
        appInfo.put("AppId", 0);
        return appInfo;
    }

    /**
     * Builds the phone and tablet eligibility config.
     */
    private JSONObject createEligibilityJson() {
        LogUtils.i(TAG, "createEligibilityJson");
        JSONObject jsonObject = new JSONObject();
        try {
            // The same object goes under both keys; if building it fails, the returned object may
            // be empty.
            JSONObject appInfo = createAppInfoJson();
            jsonObject.put("Phone", appInfo);
            jsonObject.put("Tablet", appInfo);
        } catch (JSONException e) {
            LogUtils.e(TAG, "failed to create eligibility");
        }
        return jsonObject;
    }

    private JSONObject createHandOffData(HandoverSdk$MsgType msgType, JSONObject dataContent) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The enum is stored as an object, which JSON output writes as its toString, the same
            // form onDataReceived compares msgType against.
            jsonObject.put("msgType", msgType);
            // A broadcast carries the eligibility config, a file only the node id, and NORMAL_MSG
            // and CONTINUITY_MSG the node id plus content; other types carry only msgType. A null
            // nodeId or content is omitted because put with null removes the key.
            switch (msgType) {
                case CONTINUITY_BROADCAST:
                    jsonObject.put("eligibility", createEligibilityJson());
                    break;
                case CONTINUITY_FILE:
                    jsonObject.put("nodeId", nodeId);
                    break;
                case NORMAL_MSG:
                case CONTINUITY_MSG:
                    jsonObject.put("nodeId", nodeId);
                    jsonObject.put("dataContent", dataContent);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "createHandOffData", e);
        }
        return jsonObject;
    }

    private void destroySession(int id, boolean clearData) {
        // Only the id from the latest init may end the session, so an older owner's destroy cannot
        // tear down a newer session.
        if (id != handoverId) {
            LogUtils.i(TAG, "handover should unregist by the register, current is %d, previous is %d", id, handoverId);
            return;
        }
        LogUtils.i(TAG, "destroy " + id);
        setState(TASK_FINISHED);
        if (handoverSdk != null) {
            try {
                handoverSdk.unregisterHandover(context);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "Service not registered");
            }
        }
        // init passes false to keep the SDK, context and id it has just stored while tearing down
        // the old registration; destroy passes true and resets them, with the id set to 0.
        if (clearData) {
            handoverSdk = null;
            context = null;
            handoverId = 0;
        }
    }

    public static HandOffManager getInstance() {
        if (instance == null) {
            instance = new HandOffManager();
        }
        return instance;
    }

    private boolean hasCapability() {
        LogUtils.i(TAG, "capabilities " + capabilityLevel);
        // Any trimmed comma-separated entry equal to 1 enables handoff: "0, 1" gives true, while
        // "10" or an empty value gives false.
        return !TextUtils.isEmpty(capabilityLevel) && Arrays.stream(capabilityLevel.split(",")).
                anyMatch(s -> "1".equals(s.trim()));
    }

    final void onRegistered() {
        setState(INITED);
        if (sinkClient) {
            LogUtils.i(TAG, "onHandOffRegistered " + initiator);
            // A sink initiator sends the message queued before registration; a sink non-initiator
            // sends finish -1 and then destroys its own session using the current id.
            if (initiator) { // send pending msg after handoff start
                if (pendingMsg != null) {
                    sendNormalMsg(pendingMsg);
                }
            } else {
                sendFinishedMsg(-1);
                destroy(handoverId);
            }
            pendingMsg = null;
        } else {
            startContinuity();
        }
    }

    private void sendNormalMsg(JSONObject data) {
        // Before registration (IDLE), the message is queued for onRegistered instead of sent,
        // replacing any earlier one.
        if (state < INITED) {
            LogUtils.i(TAG, "send msg after handoff start");
            pendingMsg = data;
            return;
        }
        if (handoverSdk == null || TextUtils.isEmpty(nodeId)) {
            LogUtils.w(TAG, "sdk or noteId is null return");
            return;
        }
        JSONObject handoffData = createHandOffData(HandoverSdk$MsgType.NORMAL_MSG, data);
        int result = handoverSdk.handoverSend(context, handoffData);
        LogUtils.i(TAG, "sendNormalMsg " + result);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void startContinuity() {
        if (sinkClient) {
            return;
        }
        if (handoverSdk == null) {
            LogUtils.w(TAG, "the state is %d, cannot start handOff, return", state);
            return;
        }
        String msg;
        // Only INITED broadcasts and then moves to REQUESTED, so repeated calls send one broadcast
        // per registration or stopHandOff reset.
        if (state == INITED) { // start to find the host first
            JSONObject data = createHandOffData(HandoverSdk$MsgType.CONTINUITY_BROADCAST, null);
            int result = handoverSdk.handoverSend(context, data);
            setState(REQUESTED);
            msg = "start continuity " + result;
        } else {
            msg = "no need to send broadcast, state " + state;
        }
        LogUtils.i(TAG, msg);
    }

    public void stopHandOff() {
        if (sinkClient) {
            return;
        }
        if (handoverSdk == null) {
            LogUtils.w(TAG, "the state is %d, cannot start handOff, return", state);
            return;
        }
        String msg;
        // Any state from REQUESTED upward, including FINISHED and TASK_FINISHED, drops back to
        // INITED before the stop broadcast, so a later startContinuity can broadcast again.
        if (state >= REQUESTED) {
            setState(INITED);
            JSONObject continuityData = createHandOffData(HandoverSdk$MsgType.CONTINUITY_STOP_BROADCAST, null);
            int result = handoverSdk.handoverSend(context, continuityData);
            msg = "stopHandOff " + result;
        } else {
            msg = "no need to stop broadcast, state " + state;
        }
        LogUtils.i(TAG, msg);
    }

    public void destroy(int id) {
        destroySession(id, true);
    }

    public int getState() {
        return state;
    }

    public void init(Context context, HandOffManager$HandOffCallback callback, boolean sinkClient, int handoverId) {
        if (context == null) {
            LogUtils.w(TAG, "context is null, cannot init manager");
            return;
        }
        if (!isEnabled()) {
            LogUtils.i(TAG, "handoff is disabled");
            return;
        }
        this.handoverId = handoverId;
        // Keeping the application context means the singleton does not hold the caller's activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.handoverSdk = HandoverSdk.getInstance();
        this.sinkClient = sinkClient;
        pendingMsg = null;
        // An initiator clears the node id, so setNodeId or incoming data must supply one for the
        // new session.
        if (initiator) {
            nodeId = null;
        }
        // An INITED session is reused and broadcasts directly, and REQUESTED is left as is. Any
        // other state re-registers, first tearing down a live session; because handoverId was
        // already replaced, that teardown passes the id check whoever the old owner was.
        if (state == INITED) {
            LogUtils.i(TAG, "init-> start handover");
            startContinuity();
        } else if (state == REQUESTED) {
            LogUtils.i(TAG, "handover state is ok, do nothing");
        } else {
            if (state != IDLE && state != TASK_FINISHED) {
                destroySession(this.handoverId, false);
            }
            setState(IDLE);
            LogUtils.i(TAG, "init " + handoverSdk.registerHandover(this.context, sdkCallback) +
                    " isSinkClient " + this.sinkClient + " handoverId " + handoverId);
        }
    }

    public boolean isInitiator() {
        return initiator;
    }

    public boolean isAccountSetupPending() {
        return accountSetupPending;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSinkClient() {
        return sinkClient;
    }

    public void sendFile(Uri fileUri) {
        // Needs a confirmed request (state 3 or above), a file and an SDK; the result message
        // later moves the state to FILE_TRANSMITTED.
        if (state >= REQUEST_CONFIRMED && fileUri != null && handoverSdk != null) {
            setState(SENDING_FILE);
            JSONObject fileData = createHandOffData(HandoverSdk$MsgType.CONTINUITY_FILE, null);
            LogUtils.i(TAG, "sendFile " + handoverSdk.handoverSendFile(context, fileData, fileUri));
        } else {
            LogUtils.w(TAG, "the state is %d, cannot send file, return", state);
        }
    }

    public void sendFinishedMsg(int result) {
        LogUtils.i(TAG, "sendHandOffFinishedMsg result " + result + "  state " + state);
        // Refused in IDLE or after FINISHED, that is NO_DATA_SEND_FAIL or TASK_FINISHED. From
        // INITED it sends {"finish": result} under the key handleFinish reads, then moves to
        // FINISHED.
        if (state == IDLE || state > FINISHED) {
            LogUtils.w(TAG, "Handoff is not registered");
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("finish", result);
        } catch (JSONException e) {
            LogUtils.e(TAG, "failed to set data: " + result, e);
        }
        sendNormalMsg(data);
        setState(FINISHED);
    }

    public void sendMsg(String result) {
        if (state < REQUEST_CONFIRMED || handoverSdk == null) {
            LogUtils.w(TAG, "the state is %d, cannot send msg, return", state);
            return;
        }
        // The result string goes under the same finish key but as CONTINUITY_MSG, while
        // handleFinish only reads NORMAL_MSG content.
        setState(SENDING_FILE);
        JSONObject data = new JSONObject();
        try {
            data.put("finish", result);
        } catch (JSONException e) {
            LogUtils.e(TAG, "failed to set data: ", e);
        }
        JSONObject fileData = createHandOffData(HandoverSdk$MsgType.CONTINUITY_MSG, data);
        int msgResult = handoverSdk.handoverSend(context, fileData);
        LogUtils.i(TAG, "sendMsg " + msgResult);
    }

    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    public void setAccountSetupPending(boolean accountSetupPending) {
        this.accountSetupPending = accountSetupPending;
    }

    public void updateClient() {
        LogUtils.i(TAG, "updateClient " + state);
        // Turns a sink client into the broadcasting side; a disabled manager or one that is
        // already not a sink client is left unchanged.
        if (!enabled || !sinkClient) {
            return;
        }
        sinkClient = false;
        // Registered states, including later ones such as FINISHED, reset to INITED and broadcast;
        // otherwise it registers again, and onRegistered then broadcasts.
        if (state >= INITED) { // register success
            setState(INITED);
            startContinuity();
        } else {
            setState(IDLE);
            handoverSdk.registerHandover(context, sdkCallback);
        }
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
