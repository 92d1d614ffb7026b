/*
 * Lets the user edit the incoming and outgoing servers of an existing account. onCreate loads the
 * account's host auths off the main thread and then shows AccountSetupInOutSettingFragment. Next
 * writes the form into the account held in the setup data and starts a check, possibly after an
 * unencrypted-port warning that resumes through getSetupCallbacks. Each check runs as a headless
 * AccountCheckSettingsFragment plus a progress dialog: startCheckSettings adds them, and
 * removeCheckFragments removes them on each outcome. On success, or when the server requires a
 * security policy, the existing host auth and account rows are updated in the background and the
 * activity finishes with RESULT_OK.
 */
package com.android.email.activity.setup;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.VendorPolicyLoader.Provider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Edits the server settings of an existing account: the form of AccountSetupInOutSettingFragment,
 * then a check against the servers, then the host auths are saved.
 */
public class AccountServerSettingsActivity extends AccountSetupActivity implements
        AccountSetupFragment.Callback, AccountCheckSettingsFragment.Callback,
        CheckSettingsErrorDialogFragment.Callback, CheckSettingsProgressDialogFragment.Callback {
    private static final String TAG = "AccountServerSettingsActivity";
    private static final String FORM_TAG = "AccountServerSettingsForm";
    private static final String CHECK_FRAGMENT_TAG = "AccountCheckSettingsFragment";
    private static final String PROGRESS_DIALOG_TAG = "CheckProgressDialog";
    private static final String ERROR_DIALOG_TAG = "CheckSettingsErrorDialog";
    /** Flow mode of SetupDataFragment for editing an existing account's servers. */
    private static final int FLOW_MODE_EDIT = 4;

    /**
     * Method reference to startCheckSettings, so the port warning dialog resumes the check with
     * the mode it passes in.
     */
    private final EncryptedPortCallbacks.SettingsCallback setupCallbacks = this::startCheckSettings;

    /**
     * Packs the account into a SetupDataFragment in edit flow mode and passes it as an extra, with
     * the account's address as the setup email. The account must not be null, because its address
     * is read here.
     */
    public static Intent createIntent(Context context, Account account) {
        SetupDataFragment setupData = new SetupDataFragment();
        setupData.setFlowMode(FLOW_MODE_EDIT);
        setupData.setAccount(account);
        setupData.setEmail(account.emailAddress);
        Intent intent = new Intent(context, AccountServerSettingsActivity.class);
        intent.putExtra("com.android.email.setupdata", setupData);
        return intent;
    }

    /** Called when the user accepts an unencrypted port: the check goes on in the given mode. */
    public EncryptedPortCallbacks.SettingsCallback getSetupCallbacks() {
        return setupCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after the base class's onCreate, nothing more is
        // set up.
        if (isFinishing()) {
            return;
        }
        setTitle(R.string.account_settings_server_settings_label);
        // After recreation the form fragment is restored by the fragment manager, so it is not
        // replaced again and the host auths are not reloaded.
        if (savedInstanceState != null) {
            return;
        }
        final Account account = getSetupData().getAccount();
        final Context context = getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Host auths already on the account object are kept, so edits held in memory are
                // not overwritten. The outgoing one is loaded only when the account has a send
                // key; without a key the sender stays null and later checks are incoming-only.
                if (account.hostAuthRecv == null) {
                    account.hostAuthRecv = account.getHostAuthRecv(context);
                }
                if (account.hostAuthSend == null && account.hostAuthKeySend > 0) {
                    account.hostAuthSend = account.getHostAuthSend(context);
                }
                // Only a missing incoming server makes the load fail; a missing outgoing server is
                // allowed.
                return account.hostAuthRecv != null;
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (!loaded) {
                    LogUtils.w(TAG, "account has no incoming server");
                    finish();
                    return;
                }
                // Allowing state loss lets the form be added even when the task completes after
                // the activity's state was saved.
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, AccountSetupInOutSettingFragment.newInstance(),
                                FORM_TAG)
                        .commitAllowingStateLoss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // AccountSetupFragment.Callback: Next of the form.
    @Override
    public void onNextClicked() {
        Fragment form = getFragmentManager().findFragmentByTag(FORM_TAG);
        // Next can arrive before the form is in place, while the load is still running; the click
        // is ignored then.
        if (!(form instanceof AccountSetupInOutSettingFragment)) {
            return;
        }
        AccountSetupInOutSettingFragment settings = (AccountSetupInOutSettingFragment) form;
        // saveToAccount returns false for a form it rejects. The user then gets a toast and stays
        // on the form.
        if (!settings.saveToAccount()) {
            HnUtils.showShortToastFromRes(this, R.string.account_setup_check_server_settings);
            return;
        }
        Account account = getSetupData().getAccount();
        // For example, an account with only a receive server checks CHECK_INCOMING, and one with a
        // send server combines both bits.
        int mode = account.hostAuthSend == null ? AccountCheckSettingsFragment.CHECK_INCOMING
                : AccountCheckSettingsFragment.CHECK_INCOMING | AccountCheckSettingsFragment.CHECK_OUTGOING;
        HnCustAccountServerBaseFragment cust = (HnCustAccountServerBaseFragment)
                HnCustUtils.createObj(HnCustAccountServerBaseFragment.class);
        // The customization hook gets the incoming port and 0 for unsecured or 1 otherwise. When
        // it shows its warning it returns true, and the check waits for the user's choice.
        cust.setPortAndSecurityType(settings.getIncomingPort(), settings.isIncomingUnsecured() ? 0 : 1);
        if (cust.checkUnencryptedPortForAccountSettings(this, mode)) {
            // The warning dialog continues through getSetupCallbacks().
            return;
        }
        startCheckSettings(mode);
    }

    @Override
    public void onProviderSelected(Provider provider) {
    }

    @Override
    public Provider getProvider() {
        return null;
    }

    private void startCheckSettings(int mode) {
        // Any earlier check and its progress dialog are removed first, so that a retry does not
        // leave two fragments under the same tag.
        removeCheckFragments();
        getFragmentManager().beginTransaction()
                .add(AccountCheckSettingsFragment.newInstance(mode), CHECK_FRAGMENT_TAG)
                .add(CheckSettingsProgressDialogFragment.newInstance(mode), PROGRESS_DIALOG_TAG)
                .commit();
    }

    private void removeCheckFragments() {
        FragmentManager fm = getFragmentManager();
        Fragment check = fm.findFragmentByTag(CHECK_FRAGMENT_TAG);
        Fragment progress = fm.findFragmentByTag(PROGRESS_DIALOG_TAG);
        // When there is nothing to remove, no transaction is made.
        if (check == null && progress == null) {
            return;
        }
        android.app.FragmentTransaction ft = fm.beginTransaction();
        if (check != null) {
            ft.remove(check);
        }
        if (progress != null) {
            ft.remove(progress);
        }
        // Allowing state loss lets the check callbacks clean up even after onSaveInstanceState,
        // for example when a check ends while the activity is stopped.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onCheckSettingsComplete() {
        removeCheckFragments();
        // This is the same account object the form and the check worked on, so its host auths
        // carry the new values that are written.
        final Account account = getSetupData().getAccount();
        final Context context = getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                saveHostAuth(context, account.hostAuthRecv);
                saveHostAuth(context, account.hostAuthSend);
                // Only rows that already exist are updated; an unsaved account or host auth is not
                // inserted here.
                if (account.isSaved()) {
                    account.update(context, account.toContentValues());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                setResult(RESULT_OK);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void saveHostAuth(Context context, HostAuth hostAuth) {
        if (hostAuth != null && hostAuth.isSaved()) {
            hostAuth.update(context, hostAuth.toContentValues());
        }
    }

    @Override
    public void onCheckSettingsSecurityRequired(String hostName) {
        onCheckSettingsComplete();
    }

    @Override
    public void onCheckSettingsAborted() {
        // An abort only removes the check. The user stays on the form and can press Next again;
        // relogin completion and progress cancel below do the same.
        removeCheckFragments();
    }

    @Override
    public void onCheckSettingsError(int reason, int messageResId, String reloginProtocolLabel,
            String loginProtocolLabel, String accountName) {
        removeCheckFragments();
        if (!isFinishing()) {
            // The error dialog is shown only while the activity is not finishing, after the check
            // fragments are gone.
            CheckSettingsErrorDialogFragment.newInstance(reason, messageResId,
                    reloginProtocolLabel, loginProtocolLabel, accountName)
                    .show(getFragmentManager(), ERROR_DIALOG_TAG);
        }
    }

    @Override
    public void onCheckSettingsReloginComplete(int resultCode) {
        removeCheckFragments();
    }

    @Override
    public void onAutoDiscoverComplete(int result) {
    }

    @Override
    public void onCheckSettingsProgressDialogCancel() {
        removeCheckFragments();
    }

    @Override
    public void onCheckAcceptAllCertificates() {
        Account account = getSetupData().getAccount();
        // Sets the trust-all flag on the incoming host auth and, when there is one, the outgoing
        // host auth. The check then restarts with the same mode rule as onNextClicked.
        account.hostAuthRecv.flags |= HostAuth.FLAG_TRUST_ALL;
        if (account.hostAuthSend != null) {
            account.hostAuthSend.flags |= HostAuth.FLAG_TRUST_ALL;
        }
        startCheckSettings(account.hostAuthSend == null ? AccountCheckSettingsFragment.CHECK_INCOMING
                : AccountCheckSettingsFragment.CHECK_INCOMING | AccountCheckSettingsFragment.CHECK_OUTGOING);
    }
}
