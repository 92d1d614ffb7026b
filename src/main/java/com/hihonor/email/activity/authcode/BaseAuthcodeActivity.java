/*
 * Base activity for the authcode screens. On creation it builds an AuthcodePresenter that receives
 * this activity both as its Context and as its View callback. The back key and the toolbar home
 * button both go through a confirm-exit dialog. Helper methods hand the user off to the messaging
 * app or a browser, or pass a formatted auth code to the presenter for the notepad. Both dialogs
 * are built lazily on the main handler, cached in fields so later calls re-show the same instance,
 * and dismissed in onDestroy. onAccountCreated ends the flow by opening AllInOneActivity in a
 * fresh task and finishing this one.
 */
package com.hihonor.email.activity.authcode;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.Optional;

/**
 * Base activity of the authcode flow.
 */
public class BaseAuthcodeActivity extends BaseToolbarActivity implements AuthcodeContact.View {
    private static final String TAG = "BaseAuthcodeActivity";

    protected AuthcodePresenter presenter;

    protected Context context;

    /**
     * Null until the first showBackAlertDialog run creates it. After that the same dialog is
     * reused.
     */
    AlertDialog backAlertDialog = null;

    AlertDialog badNetworkDialog = null;

    @Override
    public void onError(int errorCode) {
        // Every error code closes the screen; the value itself is not inspected.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new AuthcodePresenter(this, this);
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing when the activity is destroyed would leak their window, so both
        // cached dialogs are dismissed. dismissDialog accepts null, so dialogs that were never
        // created are skipped.
        dismissDialog(backAlertDialog);
        dismissDialog(badNetworkDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only asks for confirmation; the activity closes only if the user
        // presses OK. Any other key returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackAlertDialog();
            return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home also asks for confirmation, but unlike the back key it still falls through to
            // super, whose result is returned.
            showBackAlertDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void dismissDialog(AlertDialog alertDialog) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void saveAuthCode(String label, String authCode) {
        // Only null is rejected; empty strings are still formatted and saved.
        if (label == null || authCode == null) {
            LogUtils.w(TAG, "saveAuthCode->invalid params.");
            return;
        }
        // The label fills the title placeholder. The content receives the label and then the auth
        // code as its two format arguments.
        String title = getResources().getString(R.string.authcode_notepad_title, label);
        String content = getResources().getString(R.string.authcode_notepad_content, label, authCode);
        presenter.saveAuthcodeToNotepad(title, content);
    }

    /**
     * send intent to system messaging application
     *
     * @param smsTo   recipient uri
     * @param smsBody short message content
     */
    public void sendSms(String smsTo, String smsBody) {
        if (TextUtils.isEmpty(smsTo) || TextUtils.isEmpty(smsBody)) {
            LogUtils.w(TAG, "sendSms failed, smsTo or smsBody is empty.");
            return;
        }

        // smsTo must be a URI string that the messaging app accepts for ACTION_SENDTO.
        Uri smsToUri = Uri.parse(smsTo);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The intent is pinned to the package from HnUtils.getSmsPackage, so it goes only to that
        // messaging app.
        intent.setPackage(HnUtils.getSmsPackage());
        intent.putExtra("sms_body", smsBody);
        Utils.safeStartActivity(this, intent);
    }

    public void showBackAlertDialog() {
        LogUtils.i(TAG, "showBackAlertDialog");
        // Posting to the main handler lets callers on any thread use this. By the time the
        // runnable runs the activity may be closing, so that case is checked first.
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(TAG, "showBackAlertDialog->the activity might be destroyed, direct return");
                    return;
                }
                // show alert dialog
                if (backAlertDialog != null) {
                    // Re-showing the cached dialog keeps repeated back presses from stacking
                    // several dialogs.
                    backAlertDialog.show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog is not cancelable, so only OK (which finishes the activity) or Cancel
                // closes it.
                builder.setCancelable(false)
                        .setMessage(R.string.exit_login_guide_tip)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
                backAlertDialog = builder.create();
                // The no-title feature is requested before the first show, which is required for
                // window features to take effect.
                backAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                backAlertDialog.show();
            }
        });
    }

    public void showBadNetworkDialog() {
        LogUtils.i(TAG, "showBadNetworkDialog");
        HnUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    LogUtils.w(TAG, "showBadNetworkDialog->the activity might be destroyed, direct return");
                    return;
                }
                // show alert dialog
                if (badNetworkDialog != null) {
                    badNetworkDialog.show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // There is a single button, so the only way out of this dialog is OK, which
                // finishes the activity.
                builder.setCancelable(false)
                        .setMessage(R.string.error_network_disconnect_4_0)
                        .setPositiveButton(R.string.ok,
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                });
                badNetworkDialog = builder.create();
                badNetworkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                badNetworkDialog.show();
            }
        });
    }

    public void startBrowser(String address) {
        try {
            // An empty address is logged and ignored. A device with no handler for the URL only
            // produces a log entry.
            if (TextUtils.isEmpty(address)) {
                LogUtils.w(TAG, "startBrowser -> url is null");
                return;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
            this.startActivity(browserIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            LogUtils.e(TAG, "startBrowser ActivityNotFoundException ");
        } catch (Exception e) {
            LogUtils.w(TAG, "startBrowser -> unknown Exception", e);
        }
    }

    @Override
    public void onAccountCreated(long accountId) {
        try {
            Intent intent = new Intent(this, AllInOneActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK together with CLEAR_TASK starts AllInOneActivity in a task cleared of its
            // existing activities. TASK_ON_HOME sends back navigation from it to the home screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            Optional<Account> account = MailAppProvider.getAccountByUri(Uri
                    .parse("content://com.android.email.provider/" + "uiaccount/" + accountId));
            if (account.isPresent()) {
                intent.putExtra("account", account.get().toIntentExtra());
            } else {
                // Without the account extra, AllInOneActivity is still started.
                LogUtils.w(TAG, "account is null, cannot go to current account");
            }
            this.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            LogUtils.i(TAG, "backToConversationList ActivityNotFoundException ");
        } finally {
            // The activity finishes whether the start succeeded or threw
            // ActivityNotFoundException.
            finish();
        }
    }
}
