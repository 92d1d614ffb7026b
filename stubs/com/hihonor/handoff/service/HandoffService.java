// Stand-in for the system's hand-off service (com.hihonor.handoff/.service.HandoffService, which this
// device lacks) and for the other device behind it. It answers the IHandoffInterface calls that apps
// make (register, unregister, send data, state, the file receiver's name), keeps what an app sends
// (its data and the files its URI_TRANSFER broadcast hands to UriReceiver), and plays the other
// device: requestContinuity asks the app that offers its task to continue it there, and handIn hands
// a draft to the app (ACTION_LAUNCH_APP, then on handOver ACTION_APP_DATA_HANDOVER with the draft's
// file as its clip). Calls to an app's callback come on the main thread, after the call that caused them.
package com.hihonor.handoff.service;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.hihonor.android.magicx.connect.handoff.IHandoffCallback;
import com.hihonor.android.magicx.connect.handoff.IHandoffInterface$Stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HandoffService extends IHandoffInterface$Stub {
    public static final String PACKAGE = "com.hihonor.handoff";

    private static final HandoffService SERVICE = new HandoffService();

    private final Map<String, IHandoffCallback> callbacks = new HashMap<>();
    private final List<String> data = new ArrayList<>();
    private final List<byte[]> files = new ArrayList<>();
    private String offering;
    private String pendingNode;
    private Uri pendingDraft;
    private int nodes;

    /** The service as the device runs it: one for all apps. */
    public static HandoffService get() {
        return SERVICE;
    }

    @Override
    public synchronized int registerHandoverCallback(String callPackageName, IHandoffCallback mcb,
            String protocolVerison) {
        if (callPackageName == null || mcb == null) {
            return -1;
        }
        callbacks.put(callPackageName, mcb);
        post(() -> mcb.handoffStateChg(0));
        return 0;
    }

    @Override
    public synchronized int unregisterHandover(String callPackageName) {
        if (callPackageName != null && callPackageName.equals(offering)) {
            offering = null;
        }
        return callbacks.remove(callPackageName) != null ? 0 : -1;
    }

    /** Keeps the data; a broadcast offers the app's task to the other device, a finish ends a hand-in. */
    @Override
    public synchronized int sendHandoffData(String callPackageName, String dataArr) {
        if (!callbacks.containsKey(callPackageName)) {
            return -1;
        }
        try {
            JSONObject message = new JSONObject(dataArr);
            data.add(dataArr);
            String type = message.getString("msgType");
            if ("CONTINUITY_BROADCAST".equals(type)) {
                offering = callPackageName;
            } else if ("CONTINUITY_STOP_BROADCAST".equals(type)) {
                offering = null;
            } else if ("NORMAL_MSG".equals(type) && message.optString("nodeId").equals(pendingNode)
                    && message.optJSONObject("dataContent") != null
                    && message.getJSONObject("dataContent").has("finish")) {
                pendingNode = null;
                pendingDraft = null;
            }
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    /** 0 while an app is registered, -1 otherwise. */
    @Override
    public synchronized int getHandoffState() {
        return callbacks.isEmpty() ? -1 : 0;
    }

    @Override
    public String getFileUriReceiverName() {
        return UriReceiver.class.getName();
    }

    /** The data that apps sent, in order. */
    public synchronized List<String> data() {
        return new ArrayList<>(data);
    }

    /** The files that apps sent, in order. */
    public synchronized List<byte[]> files() {
        return new ArrayList<>(files);
    }

    /**
     * The other device asks the app that offers its task to continue it there; the node id it gives,
     * or null when no app offers one.
     */
    public synchronized String requestContinuity() throws JSONException {
        IHandoffCallback callback = offering == null ? null : callbacks.get(offering);
        if (callback == null) {
            return null;
        }
        String node = "node-" + (++nodes);
        String request = new JSONObject().put("msgType", "CONTINUITY_REQUEST").put("nodeId", node).toString();
        post(() -> callback.handoffDataEvent(request));
        return node;
    }

    /**
     * The other device hands a draft to the app: its package (data, envelope and body, as a draft is
     * packed) is kept for handOver, and the app is launched for the hand-in. Returns the node id.
     */
    public synchronized String handIn(Context context, String to, String subject, String bodyHtml)
            throws IOException {
        String node = "node-" + (++nodes);
        File draft = new File(context.getCacheDir(), "handoff-" + node + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(draft))) {
            entry(zip, "data.txt", "{\"focus_type\":-1,\"security\":0}");
            entry(zip, "envelope.eml", "To: " + to + "\r\nSubject: " + subject
                    + "\r\nMIME-Version: 1.0\r\nContent-Type: text/html; charset=utf-8\r\n\r\n" + bodyHtml + "\r\n");
            entry(zip, "body.html", bodyHtml);
        }
        pendingNode = node;
        pendingDraft = Uri.fromFile(draft);
        context.startActivity(new Intent("com.hihonor.handover.ACTION_LAUNCH_APP")
                .setPackage(context.getPackageName()).putExtra("nodeId", node)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return node;
    }

    /**
     * Hands the launched app the draft's data and file; false when no hand-in waits (none was
     * started, or the app has ended it).
     */
    public synchronized boolean handOver(Context context) {
        if (pendingNode == null) {
            return false;
        }
        Intent data = new Intent("com.hihonor.handover.ACTION_APP_DATA_HANDOVER")
                .setPackage(context.getPackageName()).putExtra("nodeId", pendingNode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        data.setClipData(ClipData.newRawUri("draft", pendingDraft));
        context.startActivity(data);
        return true;
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Keeps the file of a URI_TRANSFER broadcast and tells the sending app whether it arrived. */
    synchronized void receiveFile(Context context, Intent intent) throws JSONException {
        JSONObject para = new JSONObject(intent.getStringExtra("jsonPara"));
        IHandoffCallback callback = callbacks.get(para.getString("packageName"));
        Uri uri = intent.getData();
        String result = "Failed";
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            if (out.size() > 0) {
                files.add(out.toByteArray());
                result = "Success";
            }
        } catch (IOException | SecurityException e) {
            result = "Failed";
        }
        if (callback != null) {
            String event = new JSONObject().put("msgType", "CONTINUITY_SEND_FILE_RESULT")
                    .put("nodeId", para.optString("nodeId")).put("dataContent", uri.getLastPathSegment() + "," + result)
                    .toString();
            post(() -> callback.handoffDataEvent(event));
        }
    }

    private interface Call {
        void run() throws RemoteException;
    }

    private static void post(Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                call.run();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The service's receiver of the files that apps hand over (the name getFileUriReceiverName gives). */
    public static class UriReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                SERVICE.receiveFile(context, intent);
            } catch (JSONException e) {
                throw new IllegalArgumentException("jsonPara " + intent.getStringExtra("jsonPara"), e);
            }
        }
    }
}
