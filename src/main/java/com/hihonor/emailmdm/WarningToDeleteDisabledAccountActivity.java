/*
 * Shows a warning that disabled accounts are about to be deleted and runs the deletion once the
 * user confirms. onCreate shows a dialog that cannot be cancelled and hides the progress bar.
 * Confirming dismisses the dialog, queues the deletion task and reveals the progress bar. While
 * the screen is open, releasing the back key is consumed. Each time the activity resumes, it
 * checks the policy manager and finishes once POP3/IMAP is allowed and no accounts are waiting to
 * be deleted.
 */
package com.hihonor.emailmdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.ui.BaseActionbarActivity;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;

/**
 * Attention to delete disabled accounts when this account will be delete.
 */
public class WarningToDeleteDisabledAccountActivity extends BaseActionbarActivity
        implements DialogInterface.OnClickListener {
    private static final String TAG = "HnEmailMDM->WarningToDeleteDisabledAccountActivity->";

    /**
     * Set to this in onCreate before the dialog is built; the dialog's show listener reads it to
     * look up the delete color and does nothing while it is null.
     */
    Activity activity;

    private HwProgressBar progressBar;

    /**
     * Held so onDestroy can dismiss a dialog that is still showing when the activity goes away.
     */
    private Dialog dialog = null;

    /**
     * createDialog
     *
     * @return builder.create()
     */
    public Dialog createDialog() {
        // The only button is the positive one, and setCancelable(false) stops back presses and
        // outside taps from closing the dialog, so the delete choice, handled in onClick, is the
        // only way out of it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_account_warning_title))
                .setMessage(getString(R.string.mdm_delete_disable_account_warning))
                .setPositiveButton(getString(R.string.delete), this).setCancelable(false);
        Dialog dialog = builder.create();
        // The color is set in the show listener because an AlertDialog's buttons exist only once
        // the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                LogUtils.d(TAG, "onShow");
                if (activity != null && dialog instanceof AlertDialog) {
                    LogUtils.d(TAG, "onShow->set text red.");
                    int colorDelete = activity
                            .getColor(R.color.multiselect_button_delete_text_color);
                    HnUtility.setDialogButtonColor(
                            (AlertDialog) dialog, DialogInterface.BUTTON_POSITIVE, colorDelete);
                }
            }
        });
        return dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key's release so it never reaches the default handling that would
        // close the activity; the press event and all other keys go to the superclass.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)) {
            LogUtils.i(TAG, "dispatchKeyEvent->KEYCODE_BACK.");
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtils.d(TAG, "Dialog->onClick->start");
        // The dialog is dismissed first, then the deletion task is queued and the progress bar
        // appears; the activity stays open until onResume sees that nothing is left to delete.
        dialog.dismiss();
        MdmDeleteDisabledAccountsTask task = new MdmDeleteDisabledAccountsTask(
                activity, 1);
        task.enqueueTask();
        progressBar.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "Dialog->onClick->end");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById below can find the progress bar.
        setContentView(R.layout.waiting_delete_accounts);
        activity = this;
        dialog = createDialog();
        dialog.show();
        progressBar = (HwProgressBar) findViewById(R.id.progress_in_wait_for_delete);
        // Kept hidden until the user confirms the deletion in onClick.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        super.onDestroy();
        LogUtils.d(TAG,
                "onDestroy->WarningToDeleteDisabledAccountActivity is at onDestroy");
        // Dismissing here keeps the dialog window from outliving the activity; both fields are
        // cleared afterwards.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar = null;
        }
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "onResume");
        super.onResume();
        // Checked on every resume, so coming back after the policy changes or the deletion
        // completes closes the screen; in every other case the activity stays in front.
        boolean isAllowPop3Imap = MdmPolicyManager.getInstance().isPop3ImapAllowed();
        LogUtils.d(TAG, "onResume->isAllowPop3Imap: " + isAllowPop3Imap);
        if (isAllowPop3Imap
                && !MdmPolicyManager.getInstance().hasAccountsToDelete()) {
            finish();
        } else {
            LogUtils.d(TAG,
                    "onResume->WarningToDeleteDisabledAccountActivity is at current.");
        }
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtils.d(TAG, "onStop");
        super.onStop();
    }
}
