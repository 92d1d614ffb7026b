/*
 * Shows the authorization code received from NetEaseAuthActivity and signs the account in with it
 * over IMAP and SMTP. initViews reads the code and address from the launch extras, picks the hosts
 * for 126.com or 163.com from Configuration, and offers to save the code to notes when the notepad
 * package is enabled. A login tap schedules doLogin, which can first save the code and then passes
 * address, code and hosts to the inherited presenter. onError schedules the login again after a
 * delay for state 5 until the retry budget is used up.
 */
package com.hihonor.email.activity.authcode.netease;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.email.oauth20.gmail.Configuration;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.email.activity.authcode.BaseAuthcodeActivity;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeIntent;
import com.hihonor.mail.utils.ScheduleThreadPool;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

/**
 * 第二步，使用服务器返回的授权码登录.
 */
public class NetEaseLoginActivity extends BaseAuthcodeActivity implements View.OnClickListener {
    private static final String TAG = "NetEaseLoginActivity";

    /**
     * 最多连接5次，即重试4次
     */
    private static final int MAX_RETRY_TIMES = 3;

    /**
     * 重复连接的时间间隔，目前规定为500ms
     */
    private static final int RETRY_INTERVAL_TIME = 500;

    private String authCode;

    private String address;

    private String domain;

    private String smtpHost;

    private String imapHost;

    /**
     * 选择是否保存授权码到记事本
     */
    private HwCheckBox rememberCheckBox;

    /**
     * Never reset, so all retries in the life of this activity share one budget, even across
     * several login taps.
     */
    private volatile int retryCount = 0;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // The first attempt runs without delay and saves to notes only if the box is
                // ticked at the moment of the tap.
                scheduleLogin(rememberCheckBox.isChecked(), 0L);
                if (v instanceof HwButton) {
                    ((HwButton) v).setWaitingEnable(true, getString(R.string.auth2_login_jumping));
                }
                break;
            case R.id.checkbox_layout:
                // Tapping the row anywhere toggles the box, which is shown only when the notepad
                // package is enabled.
                rememberCheckBox.setChecked(!rememberCheckBox.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setSystemBarColors(this);
        setContentView(R.layout.netease_login);
        initViews();
    }

    private String getAccountName() {
        // Gives the label that saveAuthCode stores with the code, falling back to a generic
        // NetEase label for other domains.
        if ("126.com".equals(domain)) {
            return getResources().getString(R.string.email_126);
        } else if ("163.com".equals(domain)) {
            return getResources().getString(R.string.email_163);
        } else {
            return getResources().getString(R.string.email_login_netease);
        }
    }

    private void initViews() {
        initToolbar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.authorization_title);
        }
        findViewById(R.id.login).setOnClickListener(this);
        // 适配刘海屏
        NotchAdapterUtils.adaptNotchScreen(this, findViewById(R.id.netease_login));
        rememberCheckBox = findViewById(R.id.checkbox);
        View checkboxLayout = findViewById(R.id.checkbox_layout);
        if (HnUtils.isPackageEnabled(HnUtils.getNotepadPackage())) {
            checkboxLayout.setVisibility(View.VISIBLE);
            checkboxLayout.setOnClickListener(this);
            HwTextView textView = findViewById(R.id.check_text);
            textView.setText(R.string.save_auth_code_to_notes);
        } else {
            checkboxLayout.setVisibility(View.GONE);
        }
        HwEditText authCodeEdit = findViewById(R.id.auth_code);
        Intent intent = getIntent();
        authCode = SafeIntent.getStringExtra(intent, "auth_code");
        address = SafeIntent.getStringExtra(intent, "address");
        // The code is put in the field before the empty check, which then finishes the screen if
        // the code or address is missing.
        authCodeEdit.setText(authCode);
        if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(address)) {
            LogUtils.w(TAG, "auth code or email address is null");
            finish();
            return;
        }
        // Only 126.com and 163.com get hosts; any other domain leaves imapHost and smtpHost null.
        domain = HnUtils.getEmailDomain(address);
        Configuration config = Configuration.getInstance(this);
        if ("126.com".equals(domain)) {
            imapHost = config.formatSetting("netease_imap", "126.com");
            smtpHost = config.formatSetting("netease_smtp", "126.com");
        } else if ("163.com".equals(domain)) {
            imapHost = config.formatSetting("netease_imap", "163.com");
            smtpHost = config.formatSetting("netease_smtp", "163.com");
        } else {
            LogUtils.w(TAG, "match error domain: " + domain);
        }
    }

    private void doLogin(boolean isSaveToNotes) {
        LogUtils.d(TAG, "start login");
        if (isSaveToNotes) {
            // Saving runs before the login call, so the code is kept even if the login fails.
            saveAuthCode(getAccountName(), authCode);
        }
        // 调用登陆流程
        presenter.login(address, authCode,
                "imap", imapHost, smtpHost);
    }

    private void scheduleLogin(final boolean isSaveToNotes, long delayTime) {
        // doLogin runs as a task on the shared ScheduleThreadPool after delayTime milliseconds,
        // not on the click's thread.
        ScheduleThreadPool.getInstance().schedule(() -> {
                NetEaseLoginActivity.this.doLogin(isSaveToNotes);
            }, delayTime);
    }

    /**
     * 启动授权码登录页面
     * @param context 当前的上下文
     * @param authCode POP3/SMTP/IMAP授权码
     * @param address 邮箱地址
     */
    public static void launch(Context context, String authCode, String address) {
        // Refuses to start without a context or with an empty code or address; the log shows which
        // value was empty.
        if (context == null || TextUtils.isEmpty(authCode)
                || TextUtils.isEmpty(address)) {
            LogUtils.w(TAG, "cannot start the activity, authCode is empty %b, address is empty %b",
                    TextUtils.isEmpty(authCode), TextUtils.isEmpty(address));
            return;
        }

        Intent intent = new Intent(context, NetEaseLoginActivity.class);
        intent.putExtra("auth_code", authCode);
        intent.putExtra("address", address);
        Utils.safeStartActivity(context, intent);
    }

    @Override
    public void onError(int state) {
        // 状态码为5时延时重试登录
        if (state == 5 && retryCount <= MAX_RETRY_TIMES) {
            retryCount++;
            // Retries pass false, so the code is saved to notes at most once, on the first
            // attempt.
            scheduleLogin(false, RETRY_INTERVAL_TIME);
        } else {
            super.onError(state);
        }
    }

}
