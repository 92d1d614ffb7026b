/*
 * Holds the handoff payload fields (action, selection, serverId, security, focus type) and
 * converts them to and from a JSON string. parseJson fills only the keys that are present, so
 * missing keys keep their previous or default values. toString writes the same key names back.
 */
package com.hihonor.email.handoff;

import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HandOffManager$HandOffData {

    private String action;
    private String selection;
    private String serverId;
    private int security;
    /**
     * Stays -1 until parseJson or setFocusType sets it; security starts at 0.
     */
    private int focusType = -1;

    public void parseJson(String data) {
        LogUtils.i(HandOffManager.TAG, "build " + data);
        // Null or empty input leaves every field unchanged.
        if (TextUtils.isEmpty(data)) {
            LogUtils.w(HandOffManager.TAG, "data is empty");
            return;
        }
        try {
            // A type mismatch, such as a non-numeric focus_type, throws part-way through, so
            // fields read before it keep their new values.
            JSONObject json = new JSONObject(data);
            if (json.has("focus_type")) {
                focusType = json.getInt("focus_type");
            }
            if (json.has("action")) {
                action = json.getString("action");
            }
            if (json.has("selection")) {
                selection = json.getString("selection");
            }
            if (json.has("serverId")) {
                serverId = json.getString("serverId");
            }
            if (json.has("security")) {
                security = json.getInt("security");
            }
        } catch (JSONException e) {
            LogUtils.e(HandOffManager.TAG, "failed to change to data to json", e);
        } catch (Exception e) {
            LogUtils.e(HandOffManager.TAG, "failed to get data", e);
        }
    }

    public String getAction() {
        return action;
    }

    public int getFocusType() {
        return focusType;
    }

    public int getSecurity() {
        return security;
    }

    public String getSelection() {
        return selection;
    }

    public String getServerId() {
        return serverId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFocusType(int focusType) {
        this.focusType = focusType;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        // JSONObject.put with a null value removes the key, so unset string fields are left out
        // rather than written as null; the two int fields are always written.
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            data.put("selection", selection);
            data.put("serverId", serverId);
            data.put("focus_type", focusType);
            data.put("security", security);
        } catch (JSONException e) {
            LogUtils.e(HandOffManager.TAG, "failed to set data", e);
        }
        return data.toString();
    }
}
