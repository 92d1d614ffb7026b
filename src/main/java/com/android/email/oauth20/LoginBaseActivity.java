/*
 * Shows the OAuth login waiting screen: a reminder area holding either a progress spinner or an
 * error image next to a message text. A presenter drives it through the OAuth2Contract$View
 * callbacks, and showState moves each state change onto the main thread before touching views.
 * displayType records the last state shown. It is saved with the process id, and onCreate finishes
 * the screen when it is restored in another process or after a state was already displayed.
 * Subclasses supply createPresenter and onAccountSetupNeeded. showConversationList(long) opens
 * AllInOneActivity for the account and always closes this screen.
 */
package com.android.email.oauth20;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.CheckSettingsErrorDialogFragment;
import com.android.emailcommon.provider.Account;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.Arrays;
import java.util.Optional;

public class LoginBaseActivity extends BaseToolbarActivity
        implements OAuth2Contract$View, CheckSettingsErrorDialogFragment.Callback {
    /**
     * Bundle key for the process id written in onSaveInstanceState and compared in onCreate.
     */
    private static final String EMAIL_PID = "email-pid";
    private static final String LOGIN_PRO_STATE = "display-type";
    protected HwProgressBar progressBar;
    protected HwTextView jumpText;
    protected HwButton helpButton;
    protected HwImageView errorImage;
    public LinearLayout reminderLayout;
    private String emailAddress;
    /**
     * -1 means no state shown yet; hasDisplayType tests it, and startActivityForResult2 resets it
     * to -1.
     */
    private int displayType = -1;

    /**
     * The type is stored before the switch, so even an illegal value counts as displayed for
     * hasDisplayType. Types 1 and 2 show progress text with the spinner, 3 shows the failure text
     * with the error image, 4 hands off to onAccountSetupNeeded, and 5 shows the duplicate-account
     * message.
     */
    private void displayAuthInfo(int type) {
        LogUtils.i("oauth20->LoginBaseActivity", "displayAuthInfo: " + type);
        this.displayType = type;
        int resourceId;
        switch (type) {
            case 1:
                resourceId = R.string.auth2_login_jumping;
                showAuthMessage(true, getResources().getString(resourceId));
                break;
            case 2:
                resourceId = R.string.auth2_authorized_to_logining;
                showAuthMessage(true, getResources().getString(resourceId));
                break;
            case 3:
                resourceId = R.string.auth2_authorized_fail;
                showAuthMessage(false, getResources().getString(resourceId));
                break;
            case 4:
                onAccountSetupNeeded();
                break;
            case 5:
                // The duplicate-account message format is filled with getEmailAddress().
                String msg = getResources().getString(R.string.account_duplicate_dlg_message_fmt,
                        getEmailAddress());
                showAuthMessage(false, msg);
                break;
            default:
                LogUtils.w("oauth20->LoginBaseActivity", "illegal display type!");
                break;
        }
    }

    /**
     * Must run after setContentView, because every id is looked up in the oauth2_activity_login
     * layout; a null view here would fail on the setOnClickListener call.
     */
    private void initViews() {
        this.progressBar = (HwProgressBar) findViewById(R.id.progress_in_wait);
        this.jumpText = (HwTextView) findViewById(R.id.jump_text);
        this.helpButton = (HwButton) findViewById(R.id.help_btn);
        this.errorImage = (HwImageView) findViewById(R.id.error_image);
        this.reminderLayout = (LinearLayout) findViewById(R.id.reminder_layout);
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.web_container);
        NotchAdapterUtils.adaptNotchScreen(this, mainView);
        NotchAdapterUtils.adaptNavigationBar(this, mainView);
        this.helpButton.setOnClickListener(new LoginBaseActivity$HelpButtonClickListener(this));
    }

    private boolean hasDisplayType() {
        return this.displayType != -1;
    }

    /**
     * Plain forwarder to displayAuthInfo, called from the Runnable that showState posts.
     */
    private void displayAuthInfoInternal(int type) {
        displayAuthInfo(type);
    }

    /**
     * Opens the security update screen only when the account has a security hold; it is called
     * after the conversation list was launched.
     */
    private void requestPoliciesIfNeed(long accountId) {
        boolean r = Account.hasSecurityHold(this, accountId);
        LogUtils.i("oauth20->LoginBaseActivity", "requestPoliciesIfNeed request = : " + r);
        if (r) {
            Utils.safeStartActivity(this,
                    AccountSecurity.createUpdateSecurityIntent(this, accountId, false));
        }
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    @Override
    public void showState(final int type) {
        // The presenter may call from any thread, but views may only be touched on the main
        // thread; other threads hand the update to runOnUiThread.
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isMainThread) {
            displayAuthInfo(type);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginBaseActivity.this.displayAuthInfoInternal(type);
                }
            });
        }
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. With isNormalInfo true, the spinner shows and the
     * error image is gone; with false, the reverse. The reminder layout is made visible in both
     * cases.
     */
    public void showAuthMessage(boolean isNormalInfo, String message) {
        this.reminderLayout.setVisibility(0);
        this.progressBar.setVisibility(isNormalInfo ? 0 : 8);
        this.errorImage.setVisibility(isNormalInfo ? 8 : 0);
        this.jumpText.setText(message);
    }

    @Override
    public void onCheckAcceptAllCertificates() {
        // Each call builds a fresh presenter; the base createPresenter returns null, so only an
        // overriding subclass reaches the trust check.
        LoginBasePresenter loginPresenter = createPresenter();
        if (loginPresenter != null) {
            loginPresenter.startTrustAllCertificateCheck();
        } else {
            LogUtils.w("oauth20->LoginBaseActivity", "onCheckAcceptAllCertificates presenter is illegal!");
        }
    }

    /**
     * Hook for display type 4; it does nothing in this class.
     */
    public void onAccountSetupNeeded() {
    }

    protected LoginBasePresenter createPresenter() {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Runs on a pool thread from ShowConversationListTask and asks a new presenter to show the
     * current account's list.
     */
    public void showConversationList() {
        LoginBasePresenter loginPresenter = createPresenter();
        if (loginPresenter != null) {
            loginPresenter.showCurrentAccountList();
        } else {
            LogUtils.w("oauth20->LoginBaseActivity", "could not show conversation list");
        }
    }

    @Override
    public void showConversationList(long accountId) {
        try {
            Intent intent = new Intent(this, AllInOneActivity.class);
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(268484608);
            // Looks the account up by a uiaccount content URI built from the id. When it is found,
            // it is serialized into the "account" extra; otherwise the activity starts without
            // that extra.
            Optional<com.android.mail.providers.Account> currentAccount = MailAppProvider
                    .getAccountByUri(Uri.parse("content://com.android.email.provider/uiaccount/"
                            + accountId));
            if (currentAccount.isPresent()) {
                intent.putExtra("account", currentAccount.get().serialize());
            } else {
                LogUtils.w("oauth20->LoginBaseActivity", "account is null, cannot go to current account");
            }
            LogUtils.i("oauth20->LoginBaseActivity", "to MainActivity->accountId: " + accountId);
            startActivity(intent);
            // Reached only when startActivity did not throw, so no security request follows a
            // failed launch.
            requestPoliciesIfNeed(accountId);
        } catch (ActivityNotFoundException e) {
            LogUtils.w("oauth20->LoginBaseActivity",
                    "backToConversationList ActivityNotFoundException " + e.toString());
        } finally {
            // Runs on success, on ActivityNotFoundException and on any other exception before it
            // propagates, so this screen never stays open after the attempt.
            finish();
        }
    }

    @Override
    public void destroy() {
        finish();
    }

    @Override
    public void onAuthComplete() {
    }

    @Override
    public void onAuthFailed() {
    }

    @Override
    protected void onCreate(Bundle savedState) {
        if (savedState != null) {
            // getInt yields 0 for a missing key, so a bundle without these keys counts as another
            // process and restores displayType as 0.
            int oldPid = savedState.getInt(EMAIL_PID);
            int newPid = Process.myPid();
            this.displayType = savedState.getInt(LOGIN_PRO_STATE);
            LogUtils.i("oauth20->LoginBaseActivity", "onCreate->savedState!=null---oldPid:" + oldPid
                    + " newPid= " + newPid + " mDisplayType: " + this.displayType);
            // Restored in another process or with a state already shown: close this screen
            if (oldPid != newPid || hasDisplayType()) {
                finish();
            }
        }
        super.onCreate(savedState);
        setContentView(R.layout.oauth2_activity_login);
        initToolbar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        LogUtils.i("oauth20->LoginBaseActivity", "onRequestPermissionsResult %s, requestCode %s",
                grantResults != null ? Arrays.toString(grantResults) : "", requestCode);
        // Only request code 103 is handled, and the grant results are logged but not checked
        // before the list is shown.
        if (requestCode == 103) {
            new LoginBaseActivity$ShowConversationListTask(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The pid is written before and the display type after super.onSaveInstanceState; onCreate
        // reads both back.
        outState.putInt(EMAIL_PID, Process.myPid());
        super.onSaveInstanceState(outState);
        LogUtils.i("oauth20->LoginBaseActivity", "onSaveInstanceState->mDisplayType: " + this.displayType);
        outState.putInt(LOGIN_PRO_STATE, this.displayType);
    }

    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        // This default text is the one logged for a SecurityException; an
        // ActivityNotFoundException replaces it with its own message.
        String errmsg = "start AuthActivity is failed, SecurityException";
        try {
            // Cleared before launching, so a restore after returning from the auth activity does
            // not count as already displayed; it also stays -1 when the launch throws.
            this.displayType = -1;
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ane) {
            errmsg = "startAuthActivity is not found ane: " + ane.getMessage();
            LogUtils.w("oauth20->LoginBaseActivity", errmsg);
        } catch (SecurityException e) {
            LogUtils.w("oauth20->LoginBaseActivity", errmsg);
        }
    }
}
