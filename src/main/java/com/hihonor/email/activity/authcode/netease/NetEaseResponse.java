/*
 * Turns one reply of the NetEase settings service, or a local failure code, into the values
 * NetEaseAuthActivity reads. The JSON constructor takes the status from the "code" field and
 * parses the "data" object only when it equals 200, otherwise keeping the "error" text. A parse
 * failure is logged and leaves whatever fields were already set. parseData reads either the SMS
 * uplink from a global-info reply or the authcode count, limit, IMAP flag and code, and rewrites
 * the status to -3 when the limit is reached.
 */
package com.hihonor.email.activity.authcode.netease;

import com.android.baseutils.LogUtils;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易邮箱配置服务访问时解析HTTP请求返回数据的实体类.
 */
public class NetEaseResponse {
    private static final String TAG = "NetEaseResponse";

    private static final String KEY_CODE = "code";

    private static final String KEY_ERROR = "error";

    private static final String KEY_DATA = "data";

    private static final String KEY_IMAP_ENABLE = "imapEnable";

    private static final String KEY_AUTH_CODE = "authCode";

    private static final String KEY_AUTHCODE_LIST = "authcodeList";

    private static final String KEY_AUTHCODE_LIMIT = "authcodeLimit";

    private static final String KEY_UPLINKS = "uplinks";

    private static final String KEY_NUMBERS = "numbers";

    private String authCode;

    /**
     * Stays false when "data" has no "imapEnable" key, which makes createAuthCode take the set.do
     * branch.
     */
    private boolean imapEnabled;

    private int statusCode;

    private String error;

    /**
     * 最大数量的授权码
     */
    private int authCodeLimit;

    /**
     * Counts entries in "authcodeList" only so that the limit check in parseData can compare
     * against it; it has no getter.
     */
    private int authCodeCount;

    // 以下两个字段，通过/settings/info/global.do获取
    private String code;

    private String number;

    /**
     * Used for the negative local error codes from the request task, leaving every other field
     * empty.
     */
    public NetEaseResponse(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public NetEaseResponse(JSONObject jsonObject) {
        super();
        try {
            // If "code" is missing or not a number, getInt throws, statusCode stays 0 and only the
            // log records the failure.
            statusCode = jsonObject.getInt(KEY_CODE);
            if (statusCode == HttpStatus.SC_OK) {
                JSONObject data = jsonObject.getJSONObject(KEY_DATA);
                parseData(data);
            } else {
                error = jsonObject.getString(KEY_ERROR);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "failed to parse json ", e);
        }
    }

    private void parseData(JSONObject data) throws JSONException {
        // A global-info reply carries "uplinks" and returns here, so none of the authcode keys are
        // read from it.
        if (data.has(KEY_UPLINKS)) {
            parseUplinks(data.getJSONArray(KEY_UPLINKS));
            return;
        }
        if (data.has(KEY_AUTHCODE_LIST)) {
            JSONArray array = data.getJSONArray(KEY_AUTHCODE_LIST);
            if (array != null) {
                authCodeCount = array.length();
            }
        }
        if (data.has(KEY_AUTHCODE_LIMIT)) {
            authCodeLimit = data.getInt(KEY_AUTHCODE_LIMIT);
            // With 5 entries in the list and a limit of 5, the status becomes -3 even though the
            // server sent 200; the IMAP flag and code are still read below.
            if (authCodeLimit <= authCodeCount) {
                statusCode = -3;
            }
        }
        if (data.has(KEY_IMAP_ENABLE)) {
            imapEnabled = data.getBoolean(KEY_IMAP_ENABLE);
        }
        if (data.has(KEY_AUTH_CODE)) {
            authCode = data.getString(KEY_AUTH_CODE);
        }
    }

    private void parseUplinks(JSONArray uplinks) throws JSONException {
        if (uplinks == null || uplinks.length() == 0) {
            return;
        }

        // Only the first uplink is used, and only the first of its numbers.
        JSONObject uplink = uplinks.getJSONObject(0);
        code = uplink.getString(KEY_CODE);
        JSONArray numbers = uplink.getJSONArray(KEY_NUMBERS);
        // When the numbers array is empty, number stays null and the activity keeps its default
        // target.
        if (numbers != null && numbers.length() > 0) {
            number = numbers.getString(0);
        }
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getAuthCodeLimit() {
        return authCodeLimit;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }

    public String getNumber() {
        return number;
    }

    public boolean isImapEnabled() {
        return imapEnabled;
    }
}
