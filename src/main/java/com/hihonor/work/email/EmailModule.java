/*
 * EmailModule ties the email feature into a host activity and hands almost every interface it
 * exposes to one controller object. The constructor sets the temp directory, queues a provider
 * warm-up and the creation of a shared WebView on a Handler 2000 ms later, then builds the
 * controller; the handle* lifecycle methods forward to it. For password expiry,
 * checkAccountSecurity reads the stored security notice, and handlePasswordExpire either saves
 * that notice for an inactive account or posts a dialog that clears it. The static
 * passwordExpiring flag lets reapplyPasswordExpiry repeat this for the current account once.
 */
package com.hihonor.work.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import com.android.baseutils.LogUtils;
import com.android.email.SecurityPolicy;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.activity.setup.AccountSetupFinal;
import com.android.email.provider.DBHelper;
import com.android.email.provider.EmailProvider;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.providers.Account;
import com.android.mail.ui.AccountController;
import com.android.mail.ui.ConversationListCallbacks;
import com.android.mail.ui.ConversationUpdater;
import com.android.mail.ui.ErrorListener;
import com.android.mail.ui.FolderController;
import com.android.mail.ui.FolderSelector;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.AttachmentHelper;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.activity.ModuleTemplate;

public class EmailModule extends ModuleTemplate implements EmailControllableModule {
    private static final String TAG = "EmailModule";

    Activity activity;

    private EmailModuleController controller;

    private Dialog encryptionDialog;

    private AccessibilityManager accessibilityManager;

    private boolean accessibilityEnabled;

    /**
     * Runs the two delayed start-up jobs queued by the constructor; each reads the module's
     * activity rather than the message object.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Initialize Webview instance.
                case WEBVIEW_INIT:
                    initWebView(activity.getApplicationContext());
                    break;
                case PROVIDER_WARMUP:
                    EmailProvider.warmUp(activity.getApplicationContext());
                    break;
                default:
            }
        }
    };

    /**
     * Static, so it is shared by every module instance; set from outside and cleared by
     * handlePasswordExpire, so reapplyPasswordExpiry acts at most once per
     * setPasswordExpiring(true).
     */
    private static boolean passwordExpiring;

    private void postPasswordExpired(final String account, final int reason) {
        // Posted rather than called so the dialog is shown from the handler's thread after the
        // current work finishes.
        handler.post(() -> onPasswordExpired(account, reason));
    }

    public static void setPasswordExpiring(boolean expiring) {
        passwordExpiring = expiring;
    }

    private void scheduleProviderWarmup() {
        // The message carries this module as its object, but handleMessage never reads it.
        handler.sendMessageDelayed(handler.obtainMessage(PROVIDER_WARMUP, this),
                INITIALIZE_IN_BACKEND);
    }

    /**
     * Order matters: both delayed jobs read the activity field, so it is assigned first; the
     * controller is created last, and every getter below returns it.
     */
    public EmailModule(Activity activity) {
        this.activity = activity;
        TempDirectory.setTempDirectory(activity.getApplicationContext());
        scheduleProviderWarmup();
        scheduleWebViewInit(this.activity);
        controller = new ChatModuleController(this);
    }

    private void applyPasswordExpiryPref(String account) {
        // The stored notice is 0 when nothing is pending, and handlePasswordExpire then returns at
        // once.
        int expiry = AccountPreferences.getInstance(getActivity(), account).getSecurityNotice();
        handlePasswordExpire(account, expiry);
    }

    public EmailModuleController getEmailController() {
        return controller;
    }

    /** Same as {@link #getEmailController()}. */
    public EmailModuleController getController() {
        return controller;
    }

    public ConversationUpdater getConversationUpdater() {
        return controller;
    }

    public ErrorListener getErrorListener() {
        return controller;
    }

    public ConversationListCallbacks getConversationListCallbacks() {
        return controller;
    }

    @Override
    public AccountController getAccountController() {
        return controller;
    }

    @Override
    public FolderSelector getFolderSelector() {
        return controller;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public FolderController getFolderController() {
        return controller;
    }

    /**
     * Create EmailModule template.
     */
    public void handleCreate(Bundle savedInstanceState) {
        LogUtils.i(TAG, "onCreate");
        long onCreateTime = System.currentTimeMillis();
        HnUtils.logStartupPerformance(TAG, LOGBEGIN_ONCREATE, onCreateTime);
        controller.onChatRestoreState(savedInstanceState);

        accessibilityManager =
                (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityEnabled = accessibilityManager.isEnabled();
        Utils.updateFullscreenFlag(activity);
        long onCreateEndTime = System.currentTimeMillis();
        HnUtils.logStartupPerformance(TAG, LOGEND_ONCREATE, onCreateEndTime);
    }

    private void updateSecurityHold(long accountId, boolean isHold) {
        SecurityPolicy.getInstance(activity).setAccountHoldFlag(accountId, isHold);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.onChatCreate(savedInstanceState);
    }

    /**
     * A null account only logs. An account that is not on security hold checks pending password
     * expiry, and only for EAS accounts. A held account with an id below 0 stops; otherwise the
     * hold flag is written on a parallel async task, off the calling thread.
     */
    public void checkAccountSecurity(Account account) {
        if (account == null) {
            LogUtils.w(TAG, "account is null, cannot check security");
            return;
        }
        final boolean isHold = account.isSecurityHold();
        if (!isHold) {
            if (HnUtils.isEasProtocol(account.protocol)) {
                applyPasswordExpiryPref(account.getEmailAddress());
            }
            return;
        }
        final long accountId = account.getAccountId();
        LogUtils.i(TAG, "account %d security hold", accountId);
        if (accountId < 0L) {
            LogUtils.w(TAG, "cannot get the account id");
            return;
        }
        // isHold is always true at this point, so this call only ever sets the hold flag.
        EmailAsyncTask.runAsyncParallel(() -> updateSecurityHold(accountId, isHold));
    }

    /**
     * Does nothing unless the static flag was set, and needs a current account to read its email
     * address.
     */
    public void reapplyPasswordExpiry() {
        if (!passwordExpiring) {
            return;
        }
        // This local variable hides the controller field, but getAccountController returns that
        // same object.
        AccountController controller = getAccountController();
        if (controller != null && controller.getAccount() != null) {
            applyPasswordExpiryPref(controller.getAccount().getEmailAddress());
        }
    }

    private void onPasswordExpired(String account, int expirationDays) {
        LogUtils.i(TAG, "onPasswordExpired");
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Only a notice of exactly 2 enables the provisioning intent in the dialog; for example, 2
        // gives true, while 1 or 3 gives false.
        boolean provisionIntentSupported = expirationDays == 2;
        HnUtils.showFragmentSafely(fragmentManager,
                AccountSecurity.PasswordExpirationDialog.newInstance(account, provisionIntentSupported),
                FRAGMENT_TAG_PASSWORD_EXPIRED_DIALOG);
        // Clear the expiry
        AccountPreferences accountPrefs = AccountPreferences.getInstance(getActivity(), account);
        // Resetting the notice to 0 stops the dialog from appearing again for this account on the
        // next check.
        accountPrefs.setSecurityNotice(0);
    }

    public void handlePasswordExpire(String accountName, int securityNotice) {
        // Cleared before any checks, so even a call that returns early ends the pending re-check.
        passwordExpiring = false;
        Account current;
        if (securityNotice == 0 || TextUtils.isEmpty(accountName)) {
            LogUtils.i(TAG, "cannot handle password expire, action: " + securityNotice);
            return;
        }

        current = getAccountController().getAccount();
        if (current == null || !current.getEmailAddress().equalsIgnoreCase(accountName)) {
            // Account is inactive, save for later
            AccountPreferences accountPrefs =
                    AccountPreferences.getInstance(getActivity(), accountName);
            accountPrefs.setSecurityNotice(securityNotice);
        } else {
            // Pop up notice right away
            postPasswordExpired(accountName, securityNotice);
        }
    }

    public boolean canGoBack() {
        return handleBackInActivity(true);
    }

    /**
     * Template method of handleBackInActivity,Judge whether the activity is allinoneactivity.
     *
     * @param backLeven backLeven
     * @return boolen
     */

    public boolean handleBackInActivity(boolean backLeven) {
        // Any activity that is not an AllInOneActivity yields false.
        boolean result = false;
        if (activity instanceof AllInOneActivity) {
            result = ((AllInOneActivity) activity).isFragmentLayoutShown(backLeven);
        }
        return result;
    }

    public boolean handleBackPressed() {
        LogUtils.i(TAG, "onBackPressed");
        // The result comes from the controller clearing its selection; presumably true means the
        // back press was consumed.
        return controller.onBackPressedClearSelection();
    }

    public void handleConfigurationChanged(Configuration config) {
        LogUtils.i(TAG, "onConfigurationChanged->invalidateOptionsMenu");
        // The options menu is invalidated first so it is rebuilt for the new configuration before
        // the controller reacts.
        activity.invalidateOptionsMenu();
        Utils.updateFullscreenFlag(activity);
        controller.onChatConfigurationChanged(config);
    }

    public void showEncryptionTipsIfNeeded() {
        Context context = activity.getApplicationContext();
        // Returns early when the database helper says the upgrade tips are no longer needed.
        if (!DBHelper.shouldShowEncryptionUpgradeTips(context)) {
            LogUtils.i(TAG, "Encryption algorithm upgrade tips no longer show");
            return;
        }
        // Any dialog still showing is closed before the new one is created, so at most one is on
        // screen.
        dismissEncryptionDialog();
        encryptionDialog = createEncryptionDialog();
        encryptionDialog.show();
    }

    public void handleDestroy() {
        LogUtils.i(TAG, "onDestroy");
        controller.onChatDestroy();
        // Releases the shared attachment and common-dialog helpers and closes the encryption
        // dialog, so none of them outlives the activity.
        AttachmentHelper.release();
        CommonHelper.dismissCommonDialog();
        dismissEncryptionDialog();
    }

    public void openAccountSecurity(long accountId) {
        Intent i = AccountSecurity.createUpdateSecurityIntent(activity, accountId, false);
        Utils.safeStartActivity(activity, i);
    }

    @Override
    public void refreshUi() {
        AccountSetupFinal.start(activity, true);
    }

    @Override
    public void onRestoreState(Bundle savedState) {
        super.onRestoreState(savedState);
        controller.onChatRestoreInstance(savedState);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onChatActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops the reference only after dismissing a showing dialog; a dialog that is not showing
     * keeps its reference until the next create replaces it.
     */
    private void dismissEncryptionDialog() {
        if (encryptionDialog != null && encryptionDialog.isShowing()) {
            encryptionDialog.dismiss();
            encryptionDialog = null;
        }
    }

    private Dialog createEncryptionDialog() {
        // The strings come from the application context, while the builder uses the activity
        // because a dialog needs a window token.
        Context context = activity.getApplication();
        // Not cancelable, so back and outside touches do nothing; the positive button has no
        // listener and simply closes the dialog.
        return new AlertDialog.Builder(activity).setTitle(context.getString(R.string.encrypt_eamil))
                .setMessage(context.getString(R.string.email_encryption_dialog_messages))
                .setPositiveButton(context.getString(R.string.auth2_got_info), null)
                .setCancelable(false).create();
    }

    private void scheduleWebViewInit(Context context) {
        LogUtils.i(TAG, "init webview instance deley start.");
        handler.sendMessageDelayed(
                handler.obtainMessage(WEBVIEW_INIT, context),
                INITIALIZE_IN_BACKEND);
    }

    /**
     * Creates the static WebView only if none exists yet, so later modules reuse it, and logs how
     * many milliseconds creation took.
     */
    static void initWebView(Context context) {
        if (sharedWebView == null) {
            long beginTime = System.currentTimeMillis();
            sharedWebView = new WebView(context);
            long endTime = System.currentTimeMillis();
            LogUtils.i(TAG, "init webview instance end: " + (endTime - beginTime));
        }
    }

    private static final int WEBVIEW_INIT = 10007;

    private static final int PROVIDER_WARMUP = 10201;

    /**
     * Delay in milliseconds before the warm-up and WebView jobs run.
     */
    private static final long INITIALIZE_IN_BACKEND = 2000L;

    private static final String LOGBEGIN_ONCREATE = "onCreate->begin";

    private static final String LOGEND_ONCREATE = "onCreate->end";

    private static final String FRAGMENT_TAG_PASSWORD_EXPIRED_DIALOG = "password_expired";

    private static volatile WebView sharedWebView;
}
