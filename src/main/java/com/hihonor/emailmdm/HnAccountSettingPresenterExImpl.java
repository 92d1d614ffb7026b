/*
 * Drives the certificate check for an Exchange login record and walks the user through picking
 * signing and encryption certificates from the Android KeyChain. handleCertificationBlockAction
 * either reuses the blocked state cached on the record or computes it in CheckAliasTask on a
 * background thread, and then shows a setup dialog for each blocked alias. Each dialog's positive
 * button opens the KeyChain picker, and KeyChainCallBack checks the returned alias. It then clears
 * state bits on the shared mLoginRecord, chains to the next dialog or reports onAccountReady
 * through mCallback. init must run first, since every step needs mActivity.
 */
package com.hihonor.emailmdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.emailcommon.provider.Account;
import com.android.smime.SmimeUtilities;
import com.hihonor.email.R;

import java.security.cert.X509Certificate;

/**
 * HnAccountSettingPresenterExImpl.
 */
public class HnAccountSettingPresenterExImpl extends HnAccountSettingPresenterEx {
    private static final String TAG = "AccountSettingPresenterExImpl";

    /**
     * Host activity for dialogs and KeyChain lookups; while it is null the public handler and the
     * KeyChain callback do nothing.
     */
    Activity mActivity;

    Callback mCallback;

    private static final int ACTION_ADD_CERTIFICATION = 1;

    private static final int ACTION_ALIAS_ERROR = 2;

    /**
     * Lets only the first unforced handling run after each init; later calls pass only when force
     * is true.
     */
    private boolean mIsFirst = true;

    /**
     * Record whose state KeyChainCallBack updates once an alias is accepted; replaced on every
     * handling that passes the guards.
     */
    LoginRecord mLoginRecord = null;

    /**
     * Shared by the cancel and OK buttons so that closing a dialog does nothing more than dismiss
     * it.
     */
    private DialogInterface.OnClickListener mCancelListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

    /**
     * init.
     *
     * @param activity activity.
     * @param callback callback.
     */
    @Override
    public void init(Activity activity, Callback callback) {
        LogUtils.i(TAG, "init");
        mActivity = activity;
        mCallback = callback;
        mIsFirst = true;
    }

    /**
     * handleCertificationBlockAction.
     *
     * @param loginRecord loginRecord.
     * @param force force.
     */
    @Override
    public void handleCertificationBlockAction(LoginRecord loginRecord, boolean force) {
        LogUtils.i(TAG, "handleCertificationBlockAction " + force + " mIsFirst " + mIsFirst);
        if (mActivity == null) {
            return;
        }
        // A forced call always proceeds, and an unforced one only before the first handling since
        // init.
        if (!force && !mIsFirst) {
            return;
        }
        mLoginRecord = loginRecord;
        mIsFirst = false;
        // A non-negative state is treated as an already computed bit mask. A null record or a
        // negative state sends the work to CheckAliasTask, because the KeyChain lookup in
        // isValidAlias blocks.
        if (loginRecord != null && loginRecord.getState() >= 0) {
            handleCertificationBlockAction(loginRecord);
        } else {
            new CheckAliasTask(this, loginRecord).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * getCertBlockStatus.
     *
     * @return int.
     */
    @Override
    public int getCertBlockStatus() {
        // Overrides the base value of 5, and equals the status that getLoginStatusString maps to
        // the set-certificate prompt.
        return 7;
    }

    /**
     * isCertificationBlocked.
     *
     * @param loginRecord loginRecord.
     * @return boolean.
     */
    @Override
    public boolean isCertificationBlocked(LoginRecord loginRecord) {
        return getCertificationBlockedType(loginRecord) > 0;
    }

    /**
     * addForceSmimePolicy.
     *
     * @param account account.
     * @param record record.
     */
    @Override
    public void addForceSmimePolicy(Account account, LoginRecord record) {
        if (record == null || account == null) {
            return;
        }
        // The value from getEasServerHost is used as the signing alias. An empty value leaves the
        // signing flags and algorithm unchanged.
        String signAlias = record.getEasServerHost();
        if (!TextUtils.isEmpty(signAlias)) {
            account.setSignCertAlias(signAlias);
            account.flags |= 0x1000000;
            if (record.isEasSecure()) {
                // isEasSecure adds two more flag bits on top of the signing bit set just above.
                account.flags = account.flags | 0x4000000 | 0x400000;
            }
            // An algorithm the account already has is kept, and the controller default fills in
            // only when none is set.
            if (TextUtils.isEmpty(account.getSigningAlgorithm())) {
                account.setSigningAlgorithm(SmimeController.defaultSignatureAlgorithm().name());
            }
        }

        // The value from getEasServerId is used as the encryption alias, handled the same way as
        // the signing half but with other bits, isEasAutoSync and the default crypto algorithm.
        String encryptAlias = record.getEasServerId();
        if (!TextUtils.isEmpty(encryptAlias)) {
            account.setEncryptCertAlias(encryptAlias);
            account.flags |= 0x2000000;
            if (record.isEasAutoSync()) {
                account.flags = account.flags | 0x8000000 | 0x800000;
            }
            if (TextUtils.isEmpty(account.getEncryptionAlgorithm())) {
                account.setEncryptionAlgorithm(SmimeController.defaultCryptoAlgorithm().name());
            }
        }
        LogUtils.i(TAG, "addForceSmimePolicy flag: " + account.flags);
    }

    /**
     * getLoginStatusString.
     *
     * @param context context.
     * @param record record.
     * @return String.
     */
    @Override
    public String getLoginStatusString(Context context, LoginRecord record) {
        // Status 7 gets the touch-to-set-certificate text, and any other status falls back to the
        // record's own status text.
        if (record.getStatus() == 7) {
            return context.getString(R.string.touch_to_set_certificate);
        }
        return super.getLoginStatusString(context, record);
    }

    /**
     * Builds a bit mask: 1 when the signing alias is set but fails isValidAlias, 2 when the
     * encryption alias does. Non-Exchange and null records give 0. The result is also written into
     * the record's state, which lets later calls skip this blocking check.
     */
    final int getCertificationBlockedType(LoginRecord loginRecord) {
        int type = 0;
        if (loginRecord == null) {
            return type;
        }

        if (loginRecord.isEasAccount()) {
            String signCertification = loginRecord.getEasServerHost();
            String encryptCertification = loginRecord.getEasServerId();
            String accountName = loginRecord.getAccountName();
            if (!TextUtils.isEmpty(signCertification)
                    && !isValidAlias(accountName, signCertification)) {
                type |= 1;
            }
            // An encryption alias equal to the signing alias is not checked twice. For example,
            // sign "a" and encrypt "a", both failing, give 1 and not 3, while sign "a" valid and
            // encrypt "b" failing give 2.
            if (!TextUtils.equals(signCertification, encryptCertification)
                    && !TextUtils.isEmpty(encryptCertification)
                    && !isValidAlias(accountName, encryptCertification)) {
                type |= 2;
            }
        }
        LogUtils.i(TAG, "getCertificationBlockedType " + type);
        loginRecord.setState(type);
        return type;
    }

    final void handleCertificationBlockAction(LoginRecord loginRecord) {
        int type = loginRecord.getState();
        String signCertification = loginRecord.getEasServerHost();
        String encryptCertification = loginRecord.getEasServerId();
        String accountName = loginRecord.getAccountName();
        LogUtils.i(TAG, "handleCertificationBlockAction " + type);
        // With both bits set, the first dialog is given type 1, the signing wording, and carries
        // the encryption alias as the second certificate. After that pick, KeyChainCallBack clears
        // bit 1 and opens the encryption dialog with type 2.
        if (type == 3 && !TextUtils.equals(signCertification,
                encryptCertification)) {
            showSetupCertificationDialog(accountName, signCertification, encryptCertification,
                    ACTION_ADD_CERTIFICATION);
        } else if (type == 1) {
            // A single blocked alias is passed as type 3, so the generic setup wording is shown
            // and no second dialog follows its selection.
            showSetupCertificationDialog(accountName, signCertification, null, 3);
        } else if (type == 2) {
            showSetupCertificationDialog(accountName, encryptCertification, null, 3);
        } else {
            // Mask 0, meaning nothing is blocked, reports the account as ready at once.
            mCallback.onAccountReady(accountName);
        }
    }

    /**
     * An alias is valid only when the first certificate in its KeyChain chain carries an address
     * equal, ignoring case, to the account name. A missing chain, an empty chain or a KeyChain or
     * interrupt exception gives false.
     */
    final boolean isValidAlias(String accountName, String certification) {
        try {
            X509Certificate[] certs =
                    KeyChain.getCertificateChain(mActivity, certification);
            if ((certs != null) && (certs.length > 0)) {
                String addr = SmimeUtilities.getAddressFromCertificate(certs[0]);
                return accountName.equalsIgnoreCase(addr);
            }
        } catch (KeyChainException e) {
            LogUtils.e(TAG, "KeyChainException");
        } catch (InterruptedException e) {
            LogUtils.e(TAG, "InterruptedException");

        }
        return false;
    }

    final void choosePrivateKeyAlias(String accountName, String certification, String secondCertification,
            int action) {
        // The requested alias is passed as the preselected choice, with no key-type, issuer or
        // host filter. The type rides along in the callback to decide what happens after the pick.
        KeyChain.choosePrivateKeyAlias(
                mActivity,
                new KeyChainCallBack(this, accountName, certification, secondCertification, action),
                null, null, null, certification);
    }

    final void showSetupCertificationDialog(String accountName, String certification,
            String secondCertification, int action) {
        showCertificationDialog(accountName, certification, secondCertification,
                action, ACTION_ADD_CERTIFICATION);
    }

    final void showAliasErrorDialog(String accountName, String certification, String secondCertification,
            int action) {
        showCertificationDialog(accountName, certification, secondCertification,
                action, ACTION_ALIAS_ERROR);
    }

    /**
     * action picks the dialog kind, setup or alias error. type picks the setup wording and is
     * handed unchanged to choosePrivateKeyAlias, so the retry button of an error dialog repeats
     * the same step. An unknown action only logs and shows nothing.
     */
    private void showCertificationDialog(String accountName, String certification,
            String secondCertification,
                int type, int action) {
        LogUtils.i(TAG, "showCertificationDialog type: " + type + " action "
                + action);
        int titleId;
        int positiveMsgWidId;
        String message;
        if (action == ACTION_ADD_CERTIFICATION) {
            positiveMsgWidId = R.string.next_action;
            if (type == 1) {
                titleId = R.string.email_signature_certificate_dialog_title;
                message = mActivity.getResources().getString(
                        R.string.email_signature_certificate_dialog_messages,
                        accountName, certification);
            } else if (type == 2) {
                titleId = R.string.email_encryption_certificate_dialog_title;
                message = mActivity.getResources().getString(
                        R.string.email_encryption_certificate_dialog_messages,
                        accountName, certification);
            } else {
                titleId = R.string.setup_certificate_dialog_title;
                message = mActivity.getResources().getString(
                        R.string.setup_certificate_dialog_messages,
                        accountName, certification);
            }
        } else if (action == ACTION_ALIAS_ERROR) {
            titleId = R.string.certificate_error_dialog_title;
            positiveMsgWidId = R.string.certificate_error_btn_retry;
            message = mActivity.getResources().getString(
                    R.string.certificate_error_dialog_messages, certification);
        } else {
            LogUtils.w(TAG, "error action: " + action);
            return;
        }

        new AlertDialog.Builder(mActivity).setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(positiveMsgWidId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choosePrivateKeyAlias(accountName, certification, secondCertification,
                                type);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, mCancelListener)
                .show();
    }

    final void showInvalidCertificationDialog() {
        // Skipped when the activity is gone or finishing, because a dialog cannot be shown on it
        // then.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.email_certificate_failed_dialog_title)
                .setMessage(R.string.email_certificate_failed_dialog_messages)
                .setPositiveButton(R.string.single_button_ok, mCancelListener)
                .show();
    }

    /**
     * Receives the alias chosen in the KeyChain picker and holds the account, the requested and
     * second aliases and the step type, so it can carry on the flow for the presenter.
     */
    static class KeyChainCallBack implements KeyChainAliasCallback {
        String accountName;

        String certification;

        String secondCertification;

        int type;

        final HnAccountSettingPresenterExImpl presenter;

        KeyChainCallBack(HnAccountSettingPresenterExImpl presenterImpl, String accountName,
                String certification, String secondCertification, int type) {
            presenter = presenterImpl;
            this.accountName = accountName;
            this.certification = certification;
            this.secondCertification = secondCertification;
            this.type = type;
        }

        /**
         * Type 1 clears only the signing bit and, if a second alias is present, opens the
         * encryption dialog with type 2. Any other type marks the record unblocked (state 0) and
         * reports onAccountReady.
         */
        final void onAliasSelected() {
            if (type == 1) {
                if (presenter.mLoginRecord != null) {
                    presenter.mLoginRecord.setState(
                            presenter.mLoginRecord.getState() & ~1);
                }
                if (!TextUtils.isEmpty(secondCertification)) {
                    presenter.showSetupCertificationDialog(accountName,
                            secondCertification, null, 2);
                }
            } else {
                if (presenter.mLoginRecord != null) {
                    presenter.mLoginRecord.setState(0);
                }
                if (presenter.mCallback != null) {
                    presenter.mCallback.onAccountReady(accountName);
                }
            }
        }

        @Override
        public void alias(@Nullable final String alias) {
            if (presenter.mActivity == null) {
                LogUtils.w(TAG, "activity is null, return directly");
                return;
            }

            // Only the exact alias that was requested counts. A different pick, or a null from a
            // cancelled picker, reopens the flow as an alias-error dialog with retry.
            if (TextUtils.equals(certification, alias)) {
                // The blocking validity check runs here before the switch to the UI thread, and
                // only the dialog work is posted with runOnUiThread.
                final boolean isValid = presenter.isValidAlias(accountName, certification);
                presenter.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isValid) {
                            onAliasSelected();
                        } else {
                            presenter.showInvalidCertificationDialog();
                        }
                    }
                });
            } else {
                presenter.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.showAliasErrorDialog(accountName, certification, secondCertification,
                                type);
                    }
                });
            }
        }
    };

    /**
     * Runs getCertificationBlockedType off the main thread, then continues the dialog flow on the
     * main thread with the computed mask.
     */
    static class CheckAliasTask extends AsyncTask<Void, Integer, Integer> {
        LoginRecord loginRecord;

        final HnAccountSettingPresenterExImpl outerPresenter;

        CheckAliasTask(HnAccountSettingPresenterExImpl presenterImpl,
                LoginRecord loginRecord) {
            outerPresenter = presenterImpl;
            this.loginRecord = loginRecord;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return outerPresenter.getCertificationBlockedType(loginRecord);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A null record still reaches doInBackground, which returns 0 without a lookup, and
            // ends here with no dialog and no callback.
            if (loginRecord == null) {
                return;
            }
            // Repeats the state write already done in getCertificationBlockedType, and
            // handleCertificationBlockAction then reads the mask back from the record.
            loginRecord.setState(integer);
            outerPresenter.handleCertificationBlockAction(loginRecord);
        }
    };
}
