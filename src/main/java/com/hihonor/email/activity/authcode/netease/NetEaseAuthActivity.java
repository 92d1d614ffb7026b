/*
 * Drives the three-request flow that gets a NetEase mail authorization code from the values passed
 * in by launch. parseIntent checks the session id, cookie and address, derives baseUrl from the
 * address domain and starts a global-info request, whose reply may replace the default SMS target
 * number and text shown on screen. Tapping had_sent_sms queries the pop3 authcode page, and its
 * imapEnabled flag picks which create URL is called next; a successful create hands the code to
 * NetEaseLoginActivity and closes this screen. Every request runs in a NetEaseRequestTask on one
 * lazily built HttpClient carrying the cookie, and each reply comes back on the main thread
 * through a Callback, with failures routed to handleError.
 */
package com.hihonor.email.activity.authcode.netease;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.gmail.Configuration;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.email.activity.authcode.BaseAuthcodeActivity;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeIntent;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 163/126邮箱获取授权码页面
 * 1. 从服务器获取发送短信的目标号码和内容
 * 2. 用户发送短信后，请求服务器生成授权码
 * 3. 使用授权码跳转到登录页面
 */
public class NetEaseAuthActivity extends BaseAuthcodeActivity implements View.OnClickListener {
    private static final String TAG = "NetEaseAuthActivity";

    /**
     * 默认的超时时间
     */
    private static final int DEFAULT_TIMEOUT = 60 * 1000;

    /**
     * 默认的最大连接数
     */
    private static final int DEFAULT_MAX_CONNECTION = 100;

    /**
     * 请求错误码
     */
    private static final int ERROR_IO_CODE = -1;

    /**
     * ERROR_JSON_CODE, ERROR_ARGUMENT_CODE and ERROR_STATE_CODE are produced only by
     * doInBackground and fall through to the final unhandled branch of handleError, so the user
     * sees no message for them.
     */
    private static final int ERROR_JSON_CODE = -2;

    /**
     * Equals the literal -3 that NetEaseResponse.parseData writes when the authcode list has
     * reached its limit; doInBackground never returns it, and handleError answers it with the
     * limit toast.
     */
    private static final int ERROR_EXCEPTION_CODE = -3;

    private static final int ERROR_ARGUMENT_CODE = -4;

    private static final int ERROR_STATE_CODE = -5;

    /**
     * 默认的目标端号码, 用于发送短信申请授权码
     */
    private String targetNumber = "1069 8163 0163 222";

    /**
     * 默认用于发送短信申请授权码短信所带授权码
     */
    private String targetCode = "9988";

    /**
     * 登陆163的cookie
     */
    String cookie;

    /**
     * codeSid, cookie and email all come from the launch extras, and parseIntent requires each to
     * be non-empty before any request is built from them.
     */
    private String codeSid;

    /**
     * Read from the netease_config setting for the address domain; buildUrl appends paths to it
     * directly, so any trailing slash must already be part of the setting.
     */
    private String baseUrl;

    private String email;

    /**
     * Built on first use by getHttpClient, which is called from the request tasks' background
     * threads; onDestroy shuts it down and clears it.
     */
    private HttpClient httpClient;

    private HwButton sendSmsButton;

    private HwButton hadSentSmsButton;

    private HwEditText authCodeEdit;

    private HwEditText targetNumberEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate");
        Utils.setSystemBarColors(this);
        setContentView(R.layout.netease_auth);
        // parseIntent may finish the activity, in which case no views are set up and no request is
        // sent.
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        if (httpClient != null) {
            // Shutting down the connection manager releases its pooled connections; clearing the
            // field makes a later getHttpClient build a fresh client instead of reusing a closed
            // one.
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_sms:
                // Uses the current target number and text, which the global-info reply may already
                // have replaced.
                sendSms("smsto:" + targetNumber, targetCode);
                break;
            case R.id.had_sent_sms:
                requestPop3AuthCode();
                break;
            default:
                break;
        }
    }

    /**
     * 根据是否支持授权码判断授权流程
     */
    private void requestPop3AuthCode() {
        // The waiting state stays until handleError resets it or a successful create closes the
        // screen.
        hadSentSmsButton.setWaitingEnable(true, getString(R.string.auth2_login_jumping));
        executeRequest(buildUrl("settings/pop3authcode/index.do?uid="), response -> {
            NetEaseAuthActivity.this.handlePop3Response(response);
        });
    }

    /**
     * 构建Get请求的路径
     * @param template 相对路径
     * @return 服务器的绝对路径
     */
    private String buildUrl(String template) {
        // For example, template "settings/info/global.do?uid=" yields baseUrl +
        // "settings/info/global.do?uid=" + email + "&sid=" + codeSid, so every template must end
        // with a query parameter awaiting the address.
        return new StringBuilder(baseUrl).append(template).append(email)
                .append("&sid=").append(codeSid).toString();
    }

    private void createAuthCode(boolean isImapEnabled) {
        LogUtils.i(TAG, "create auth code, isImapEnabled: " + isImapEnabled);
        String url;
        // A true flag from the pop3 page asks create.do for the code directly; otherwise set.do is
        // called with the pop3, imap and smtp config parameters switched on.
        if (isImapEnabled) {
            url = buildUrl("settings/n/authcode/create.do?uid=");
        } else {
            url = buildUrl("settings/n/pop3/set.do?pop3config=on&imapconfig=on&smtpconfig=on&uid=");
        }
        executeRequest(url, response -> {
            NetEaseAuthActivity.this.handleCreateAuthCodeResponse(response);
        });
    }

    final HttpClient getHttpClient() {
        if (httpClient == null) {
            // Connect and read timeouts are both 60 seconds, and the pool is capped at 100
            // connections in total.
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
            ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTION);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

            SchemeRegistry registry = new SchemeRegistry();
            // https on port 443 is registered, which matches the shipped baseUrl of parseIntent;
            // a plain http baseUrl of the setting is registered on its own port, or 80 without one.
            registry.register(new Scheme(
                    "https", SSLSocketFactory.getSocketFactory(), 443));
            Uri base = Uri.parse(baseUrl);
            if ("http".equals(base.getScheme())) {
                int port = base.getPort() == -1 ? 80 : base.getPort();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
            }
            // The thread-safe manager lets tasks running at the same time share the pooled
            // connections of this one client.
            ClientConnectionManager mgr = new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(mgr, params);
        }
        return httpClient;
    }

    private void parseIntent() {
        Intent intent = getIntent();
        cookie = SafeIntent.getStringExtra(intent, "cookie");
        codeSid = SafeIntent.getStringExtra(intent, "code_sid");
        email = SafeIntent.getStringExtra(intent, "address");
        // && binds tighter than ||, so the activity finishes when any value is empty or when the
        // address ends with neither "@163.com" nor "@126.com".
        if (hasEmptyParam(codeSid, cookie, email) || !email.endsWith("@163.com")
                && !email.endsWith("@126.com")) {
            LogUtils.w(TAG, "invalid params");
            finish();
            return;
        }

        String[] halfs = email.split("@");
        if (halfs.length != 2) {
            LogUtils.w(TAG, "split length is not 2");
            finish();
            return;
        }
        // baseUrl must be set before fetchGlobalInfo, because buildUrl starts from it.
        baseUrl = Configuration.getInstance(this).formatSetting("netease_config", halfs[1]);

        // 获取配置信息
        fetchGlobalInfo();

        // Runs right after the global-info request is queued; its callback arrives on the main
        // thread only after this onCreate pass returns, so the views set up here already exist.
        initViews();
    }

    private void initViews() {
        initToolbar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.authorization_title);
        }
        sendSmsButton = findViewById(R.id.send_sms);
        sendSmsButton.setOnClickListener(this);
        hadSentSmsButton = findViewById(R.id.had_sent_sms);
        hadSentSmsButton.setOnClickListener(this);
        authCodeEdit = findViewById(R.id.send_sms_auth_code);
        targetNumberEdit = findViewById(R.id.send_sms_target_number);
        // 适配刘海屏
        NotchAdapterUtils.adaptNotchScreen(this, findViewById(R.id.netease_auth));
        // Shows the defaults at once; handleGlobalInfoResponse refills the fields if the server
        // sends other values.
        fillSmsFields();
        updateSmsButtonVisibility();
    }

    private static boolean hasEmptyParam(String codeSid, String cookie, String address) {
        return TextUtils.isEmpty(codeSid)|| TextUtils.isEmpty(cookie) || TextUtils.isEmpty(address);
    }

    private void updateSmsButtonVisibility() {
        // The send button is hidden when no SMS package is found, leaving only had_sent_sms to go
        // on with.
        int visibility = TextUtils.isEmpty(HnUtils.getSmsPackage()) ? View.GONE : View.VISIBLE;
        sendSmsButton.setVisibility(visibility);
    }

    private void handlePop3Response(NetEaseResponse response) {
        // getStatusCode is the JSON "code" field parsed by NetEaseResponse or a negative local
        // error, not the HTTP status line.
        if (response.getStatusCode() == HttpStatus.SC_OK) {
            createAuthCode(response.isImapEnabled());
        } else {
            handleError(response);
        }
    }

    private void handleCreateAuthCodeResponse(NetEaseResponse response) {
        if (response.getStatusCode() == HttpStatus.SC_OK) {
            // The created code and the address go to the login screen, and this screen is finished
            // so back does not return to it.
            NetEaseLoginActivity.launch(this, response.getAuthCode(), email);
            finish();
        } else {
            handleError(response);
        }
    }

    private void handleGlobalInfoResponse(NetEaseResponse response) {
        if (response.getStatusCode() != HttpStatus.SC_OK) {
            handleError(response);
            return;
        }
        String code = response.getCode();
        String number = response.getNumber();
        // With either value missing, the defaults stay on screen and no error is shown.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(number)) {
            LogUtils.w(TAG, "failed to get code and number from server");
            return;
        }

        // The fields are refilled only when something changed; the null check covers a reply
        // arriving before initViews has found the edit texts.
        if (!TextUtils.equals(code, targetCode) || !TextUtils.equals(number, targetNumber)) {
            targetCode = code;
            targetNumber = number;
            if (authCodeEdit != null && targetNumberEdit != null) {
                fillSmsFields();
            }
        }
    }

    private void handleError(NetEaseResponse response) {
        // Every non-200 reply comes here, whether from the global-info, pop3 or create request.
        final int code = response.getStatusCode();
        LogUtils.i(TAG, "notify error " + code);
        // 非200都应该终止loading状态
        hadSentSmsButton.setWaitingEnable(false, getString(R.string.had_sent_sms));
        hadSentSmsButton.setEnabled(true);
        // A 401 shows the auth-failed toast and closes the screen.
        if (code == HttpStatus.SC_UNAUTHORIZED) {  // 401
            HnUtils.showShortToastFromRes(this, R.string.auth_failed);
            finish();
        } else if (code == 450) {
            HnUtils.showToastFromResFormatted(this, R.string.do_not_sms_uplink, targetNumber);
        } else if (code == ERROR_IO_CODE) {
            // An I/O failure is reported only when the network is unreachable; otherwise it is
            // silent apart from the button reset.
            if (!HnUtils.isNetworkInfoAccessible(this)) {
                HnUtils.showShortToastFromRes(this, R.string.error_network_disconnect_4_0);
            }
        } else if (code == ERROR_EXCEPTION_CODE) {
            // The limit is both the plural selector and the format argument; for example, a limit
            // of 5 picks the plural form for 5 and inserts 5.
            HnUtils.showToast(this, getResources().getQuantityString(
                    R.plurals.netease_login_auth_too_much, response.getAuthCodeLimit(),
                    response.getAuthCodeLimit()), false);
        } else {
            // Reached for -2, -4 and -5, for any other server code, and for 0 when the reply JSON
            // had no readable "code".
            LogUtils.w(TAG, "unhandled error");
        }
    }

    private void executeRequest(String url, Callback callback) {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new NetEaseRequestTask(this, url, callback).execute();
    }

    private void fillSmsFields() {
        authCodeEdit.setText(targetCode);
        targetNumberEdit.setText(targetNumber);
    }

    /**
     * Refuses to start without a context or with any empty value, mirroring the checks parseIntent
     * repeats on the receiving side.
     */
    public static void launch(Context context, String codeSid, String cookie, String address) {
        if (context == null || hasEmptyParam(codeSid, cookie, address)) {
            LogUtils.w(TAG, "params are null, cannot start the activity");
            return;
        }

        Intent intent = new Intent(context, NetEaseAuthActivity.class);
        intent.putExtra("code_sid", codeSid);
        intent.putExtra("cookie", cookie);
        intent.putExtra("address", address);
        Utils.safeStartActivity(context, intent);
    }

    private void fetchGlobalInfo() {
        // Sent from parseIntent before the views exist; its handler guards the edit texts for that
        // reason.
        executeRequest(buildUrl("settings/info/global.do?uid="), response
            -> NetEaseAuthActivity.this.handleGlobalInfoResponse(response));
    }

    /**
     * Receives each request's result on the main thread from onPostExecute.
     */
    public interface Callback {
        void onResult(NetEaseResponse response);
    }

    /**
     * Holds the activity strongly so doInBackground can reach its HttpClient and cookie, and hands
     * the parsed NetEaseResponse to the callback.
     */
    private static class NetEaseRequestTask extends AsyncTask<Void, Void, NetEaseResponse> {
        private Callback callback;

        private String url;

        NetEaseRequestTask(NetEaseAuthActivity activity, String url, Callback callback) {
            this.activity = activity;
            this.url = url;
            this.callback = callback;
            // 查询参数中含有会话id，不写入日志
            int queryStart = this.url.indexOf('?');
            LogUtils.d(TAG, "NetEaseRequestTask "
                    + (queryStart < 0 ? this.url : this.url.substring(0, queryStart)));
        }

        final NetEaseAuthActivity activity;

        @Override
        protected NetEaseResponse doInBackground(Void... params) {
            LogUtils.i(TAG, "doInBackground");

            int errorCode;

            try {
                HttpClient client = activity.getHttpClient();
                HttpGet request = new HttpGet(url);
                // Every request carries the login cookie from the launch extras as its only
                // credential besides the sid in the URL.
                request.addHeader("Cookie", activity.cookie);
                HttpResponse response = client.execute(request);
                HttpEntity entity = response.getEntity();

                // The body is read as text and must be one JSON object; other content throws
                // JSONException and yields ERROR_JSON_CODE.
                String result = EntityUtils.toString(entity);
                JSONObject jsonObject = new JSONObject(result);
                // 返回内容可能含有授权码，只记录返回码
                LogUtils.d(TAG, "doInBackground: code " + jsonObject.optInt("code"));
                return new NetEaseResponse(jsonObject);
            } catch (IOException e) {
                LogUtils.e(TAG, "IOException while request the server");
                errorCode = ERROR_IO_CODE;
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException while parse the request");
                errorCode = ERROR_JSON_CODE;
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "IllegalArgumentException while parse the request");
                errorCode = ERROR_ARGUMENT_CODE;
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "IllegalStateException while parse the request");
                errorCode = ERROR_STATE_CODE;
            }
            // Each caught failure becomes a response carrying only the negative code, so the
            // callback always receives a non-null result.
            return new NetEaseResponse(errorCode);
        }

        @Override
        protected void onPostExecute(NetEaseResponse response) {
            super.onPostExecute(response);
            LogUtils.i(TAG, "request end " + response.getStatusCode());
            // onPostExecute runs on the main thread, so the callbacks may touch views directly.
            callback.onResult(response);
        }
    }
}
