/*
 * Shows and edits an account's S/MIME settings: sign and encrypt switches, a force-encrypt switch,
 * signing and encryption algorithm lists, and the signing and encryption certificates.
 * onActivityCreated reads the account id and starts LoadAccountTask, whose result sets mAccount
 * and calls initPreferences. That binds the preferences and calls updateSettingsState, which
 * applies policy and account-flag locks and starts LoadCertTask to validate the stored aliases.
 * Clicking a credential opens the KeyChain chooser, and the chosen alias is checked against the
 * account address before saveCertAlias stores it. Every change sets mIsSaveSettings, and onPause
 * then persists flags, algorithms and changed aliases through saveSettings.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimePolicies;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.ui.PanelPaddingController;
import com.android.smime.SmimeUtilities;
import com.hihonor.email.R;
import com.hihonor.email.utils.CertificateUtil;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.mail.utils.ListViewHelper;

import java.security.cert.X509Certificate;
import java.util.Locale;

public class SecurityPreferenceFragment extends PreferenceFragmentEx implements Preference.OnPreferenceClickListener, KeyChainAliasCallback, Preference.OnPreferenceChangeListener {
    static final String TAG = "SecurityPreferenceFragment";
    private ListPreference encryptAlgorithmPref;
    Preference encryptCredentialPref;
    private SwitchPreference encryptEmailPref;
    private SwitchPreference forceEncPref;
    private ListPreference signAlgorithmPref;
    Preference signCredentialPref;
    private SwitchPreference signEmailPref;
    /**
     * Null until LoadAccountTask delivers the account, and most methods below dereference it
     * without a check, so they must only run after initPreferences.
     */
    Account mAccount = null;
    private long mAccountId = -1;
    /**
     * Lets onResume skip exactly one certificate reload after requestCertificate opens the
     * KeyChain chooser.
     */
    private boolean mReloadOnResume = true;
    /**
     * Set by any edit, by a chosen alias, or by LoadCertTask finding an unusable certificate;
     * onPause saves only when it is true.
     */
    boolean mIsSaveSettings = false;
    /**
     * These two decide whether saveSettings writes the matching alias column at all, so an alias
     * is never written unless it was changed here.
     */
    boolean mIsSignCertChange = false;
    boolean mIsEncCertChange = false;
    /**
     * 1 for the signing certificate, 2 for the encryption certificate, 0 when none is pending;
     * read by saveCertAlias, alias and onActivityResult.
     */
    private int mPendingCertType = 0;
    /**
     * Parallel entry/value arrays cached by initPreferences, which finishes the activity unless
     * each pair has equal length, since setListPreferenceValue indexes both arrays with one index.
     */
    private CharSequence[] encryptAlgorithmEntries = null;
    private CharSequence[] encryptAlgorithmValues = null;
    private CharSequence[] signAlgorithmEntries = null;
    private CharSequence[] signAlgorithmValues = null;
    private SecurityPreferenceFragment$LoadCertTask loadCertTask = null;

    /**
     * Steps run in a fixed order: account values first, then S/MIME policy overrides, then
     * defaults for algorithms still null, and finally account flag bits that force a switch on and
     * lock it. A later step wins over an earlier one. For example, if the policy does not require
     * signing but flag 4194304 is set, the sign switch still ends up checked and disabled.
     */
    private void updateSettingsState() {
        String signAlgorithm = this.mAccount.getSigningAlgorithm();
        String encryptAlgorithm = this.mAccount.getEncryptionAlgorithm();
        boolean signEmailChecked = (this.mAccount.flags & 67108864) != 0;
        boolean encryptEmailChecked = (this.mAccount.flags & 134217728) != 0;
        SmimePolicies smimePolicies = SmimePolicies.create(getActivity(), this.mAccount);
        boolean signAlgorithmEnabled = true;
        boolean encryptAlgorithmEnabled = true;
        boolean signEmailEnabled = true;
        boolean encryptEmailEnabled = true;
        // Policy-provided values override the account settings and lock the preference
        if (HnUtility.isSmimePolicySupported() && smimePolicies.isEnabled()) {
            if (smimePolicies.getSigningAlgorithm() != null) {
                signAlgorithm = smimePolicies.getSigningAlgorithm().name();
                signAlgorithmEnabled = false;
            }
            if (smimePolicies.getEncryptionAlgorithm() != null) {
                encryptAlgorithm = smimePolicies.getEncryptionAlgorithm().name();
                encryptAlgorithmEnabled = false;
            }
            // A required signature checks the switch and locks it, and without that requirement
            // the switch stays editable.
            boolean forceSign = smimePolicies.isSignRequired();
            if (forceSign) {
                signEmailChecked = true;
            }
            signEmailEnabled = !forceSign;
            if (smimePolicies.isEncryptRequired()) {
                encryptEmailChecked = true;
                encryptEmailEnabled = false;
            }
        }
        if (signAlgorithm == null) {
            signAlgorithm = SmimeController.getDefaultSigningAlgorithm().name();
        }
        if (encryptAlgorithm == null) {
            encryptAlgorithm = SmimeController.getDefaultEncryptionAlgorithm().name();
        }
        // These two bits are applied outside the policy check, so they lock the switches even when
        // policies are unsupported or disabled.
        if ((this.mAccount.flags & 8388608) != 0) {
            encryptEmailChecked = true;
            encryptEmailEnabled = false;
        }
        if ((this.mAccount.flags & 4194304) != 0) {
            signEmailChecked = true;
            signEmailEnabled = false;
        }
        updateCertPreferenceState();
        setSwitchState(this.signEmailPref, signEmailChecked, signEmailEnabled);
        setSwitchState(this.encryptEmailPref, encryptEmailChecked, encryptEmailEnabled);
        setListPreferenceValue(this.encryptAlgorithmPref, encryptAlgorithm, this.encryptAlgorithmValues, this.encryptAlgorithmEntries, encryptAlgorithmEnabled);
        setListPreferenceValue(this.signAlgorithmPref, signAlgorithm, this.signAlgorithmValues, this.signAlgorithmEntries, signAlgorithmEnabled);
    }

    /**
     * Returns false for a null alias, a detached fragment, an empty chain, or any of the caught
     * errors, so callers see a failed lookup and a missing certificate alike. It blocks in
     * KeyChain and is therefore only called from LoadCertTask's background thread.
     */
    final boolean hasCertificate(String alias) {
        if (alias == null || getActivity() == null) {
            return false;
        }
        String errorDesp = "assert error";
        try {
            X509Certificate[] certs = KeyChain.getCertificateChain(getActivity().getApplicationContext(), alias);
            return certs != null && certs.length > 0;
        } catch (KeyChainException e) {
            errorDesp = "certificate is not exist, reason: KeyChainException";
        } catch (InterruptedException e2) {
            errorDesp = "Exception is " + e2;
        } catch (AssertionError e3) {
            errorDesp = "assert error";
        }
        LogUtils.e(TAG, errorDesp);
        return false;
    }

    private void applyCertificate(String cert, Activity activity) {
        saveCertAlias(cert, activity);
    }

    private void showCertMismatch(Activity activity) {
        showAddressMismatchToast(activity);
    }

    /**
     * Reads the account's flag bits into the switches and resets the three dirty flags, because
     * the preferences now mirror the freshly loaded account. If either algorithm list has entries
     * and values of different lengths, it logs and finishes the activity instead of binding the
     * rest.
     */
    final void initPreferences() {
        this.mIsSaveSettings = false;
        this.mIsSignCertChange = false;
        this.mIsEncCertChange = false;
        this.encryptEmailPref = (SwitchPreference) findPreference("encrypt_email");
        this.encryptEmailPref.setChecked((this.mAccount.getFlags() & 134217728) != 0);
        this.encryptEmailPref.setOnPreferenceChangeListener(this);
        this.signEmailPref = (SwitchPreference) findPreference("sign_email");
        this.signEmailPref.setChecked((this.mAccount.getFlags() & 67108864) != 0);
        this.signEmailPref.setOnPreferenceChangeListener(this);
        this.encryptCredentialPref = findPreference("encrypt_credential");
        this.encryptCredentialPref.setOnPreferenceClickListener(this);
        this.signCredentialPref = findPreference("sign_credential");
        this.signCredentialPref.setOnPreferenceClickListener(this);
        this.encryptAlgorithmPref = (ListPreference) findPreference("encrypt_algorithm");
        this.encryptAlgorithmPref.setOnPreferenceChangeListener(this);
        this.encryptAlgorithmEntries = this.encryptAlgorithmPref.getEntries();
        this.encryptAlgorithmValues = this.encryptAlgorithmPref.getEntryValues();
        CharSequence[] charSequenceArr = this.encryptAlgorithmEntries;
        if (charSequenceArr != null && this.encryptAlgorithmValues != null && charSequenceArr.length == this.encryptAlgorithmValues.length) {
            this.signAlgorithmPref = (ListPreference) findPreference("sign_algorithm");
            this.signAlgorithmPref.setOnPreferenceChangeListener(this);
            this.signAlgorithmEntries = this.signAlgorithmPref.getEntries();
            this.signAlgorithmValues = this.signAlgorithmPref.getEntryValues();
            CharSequence[] charSequenceArr2 = this.signAlgorithmEntries;
            if (charSequenceArr2 != null && this.signAlgorithmValues != null && charSequenceArr2.length == this.signAlgorithmValues.length) {
                Preference category = findPreference("smime_force_enc");
                // Locale.ENGLISH keeps the upper-casing independent of the device locale.
                category.setTitle(getContext().getResources().getString(R.string.smime_force_enc_category).toUpperCase(Locale.ENGLISH));
                this.forceEncPref = (SwitchPreference) findPreference("force_enc");
                this.forceEncPref.setChecked((this.mAccount.getFlags() & 268435456) != 0);
                this.forceEncPref.setOnPreferenceChangeListener(this);
                updateSettingsState();
                return;
            }
            LogUtils.e(TAG, "Sign algorithm entries and entryvalues not match");
            getActivity().finish();
            return;
        }
        LogUtils.e(TAG, "Encrypt algorithm entries and entryvalues not match");
        getActivity().finish();
    }

    /**
     * The type and the resume flag are recorded before the chooser opens, so alias and
     * onActivityResult know which certificate is pending and the onResume after the chooser closes
     * skips reloading. The account's host address and port are passed to choosePrivateKeyAlias as
     * the requesting server.
     */
    private void requestCertificate(int type) {
        this.mPendingCertType = type;
        this.mReloadOnResume = false;
        if (this.mAccount != null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            HostAuth hostAuth = this.mAccount.getHostAuth(activity);
            String host = hostAuth.address;
            int port = hostAuth.port;
            KeyChain.choosePrivateKeyAlias(activity, this, null, null, host, port, null);
            return;
        }
        LogUtils.e(TAG, "mAccount null, can't execute CertificateRequested");
    }

    /**
     * The certificate's address must equal the account address, ignoring case, before the alias is
     * stored; a null address simply fails the comparison. Both outcomes touch the UI, so they are
     * posted with runOnUiThread.
     */
    private void checkCertAddress(final Activity activity, final String keyAlias, final String email) {
        if (this.mAccount.getEmailAddress().equalsIgnoreCase(email)) {
            activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    SecurityPreferenceFragment.this.applyCertificate(keyAlias, activity);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    SecurityPreferenceFragment.this.showCertMismatch(activity);
                }
            });
        }
    }

    /**
     * The pending type picks which certificate gets the alias. Only the signing branch sets
     * RESULT_OK on the host activity, and an unknown type is logged but still marks the settings
     * dirty.
     */
    private void saveCertAlias(String alias, Activity activity) {
        this.mIsSaveSettings = true;
        int i = this.mPendingCertType;
        if (i == 2) {
            this.encryptCredentialPref.setSummary(alias);
            this.mAccount.setEncryptCertAlias(alias);
            this.mIsEncCertChange = true;
        } else if (i == 1) {
            this.signCredentialPref.setSummary(alias);
            this.mAccount.setSignCertAlias(alias);
            this.mIsSignCertChange = true;
            activity.setResult(-1);
        } else {
            LogUtils.w(TAG, "error type %d", Integer.valueOf(i));
        }
    }

    /**
     * Clears the dirty flag first, then rebuilds three flag bits from the switches, leaving the
     * other bits as they were. With flags 0, sign on, encrypt off and force on, the stored flags
     * become 67108864 | 268435456 = 335544320. Flags and both algorithms are always written. Alias
     * columns are written only when their change flag is set, and both change flags are reset
     * before the update.
     */
    private void saveSettings() {
        this.mIsSaveSettings = false;
        this.mAccount.setSigningAlgorithm(this.signAlgorithmPref.getValue());
        this.mAccount.setEncryptionAlgorithm(this.encryptAlgorithmPref.getValue());
        int accountFlag = this.mAccount.getFlags();
        int accountFlag2 = this.signEmailPref.isChecked() ? accountFlag | 67108864 : accountFlag & (-67108865);
        if (this.encryptEmailPref.isChecked()) {
            accountFlag2 |= 134217728;
        } else {
            int accountFlag3 = accountFlag2 & (-134217729);
            accountFlag2 = accountFlag3;
        }
        if (this.forceEncPref.isChecked()) {
            accountFlag2 |= 268435456;
        } else {
            int accountFlag4 = accountFlag2 & (-268435457);
            accountFlag2 = accountFlag4;
        }
        this.mAccount.setFlags(accountFlag2);
        ContentValues cv = new ContentValues();
        cv.put("flags", Integer.valueOf(this.mAccount.flags));
        if (this.mIsSignCertChange) {
            cv.put("signCertAlias", this.mAccount.getSignCertAlias());
        }
        if (this.mIsEncCertChange) {
            cv.put("encryptCertAlias", this.mAccount.getEncryptCertAlias());
        }
        cv.put("signingAlgorithm", this.mAccount.getSigningAlgorithm());
        cv.put("encryptionAlgorithm", this.mAccount.getEncryptionAlgorithm());
        LogUtils.d(TAG, "onPause mIsSignCertChange: " + this.mIsSignCertChange + ", mIsEncCertChange: " + this.mIsEncCertChange);
        this.mIsSignCertChange = false;
        this.mIsEncCertChange = false;
        this.mAccount.update(getActivity(), cv);
    }

    /**
     * A value missing from the list falls back to index 0, so the first entry is selected and
     * shown instead. This covers a policy or default algorithm name that the list does not offer.
     */
    private void setListPreferenceValue(ListPreference listPreference, String currentValue, CharSequence[] entryValues, CharSequence[] entries, boolean isEnabled) {
        listPreference.setEnabled(isEnabled);
        int index = listPreference.findIndexOfValue(currentValue);
        if (index < 0) {
            LogUtils.w(TAG, "the algorithm(%s) is not exist", currentValue);
            index = 0;
        }
        listPreference.setValue(entryValues[index].toString());
        listPreference.setSummary(entries[index].toString());
    }

    /**
     * Either credential preference is disabled when its flag bit is set, and the summaries are
     * reloaded each time.
     */
    private void updateCertPreferenceState() {
        this.signCredentialPref.setEnabled((this.mAccount.flags & 16777216) == 0);
        this.encryptCredentialPref.setEnabled((this.mAccount.flags & 33554432) == 0);
        loadCertificateSummaries();
    }

    private void setSwitchState(SwitchPreference preference, boolean checked, boolean enabled) {
        preference.setChecked(checked);
        preference.setEnabled(enabled);
    }

    /**
     * Does nothing until mAccount is loaded, as on the first onResume before LoadAccountTask
     * finishes. Null aliases get the unsupported summary at once, and only set aliases are sent to
     * LoadCertTask; with both set, certTarget is 1 | 2 = 3.
     */
    private void loadCertificateSummaries() {
        Account account = this.mAccount;
        if (account != null) {
            // bit 1: check the signing certificate, bit 2: check the encryption certificate
            int certTarget = 0;
            if (account.getSignCertAlias() == null) {
                this.signCredentialPref.setSummary(R.string.account_settings_unsupported_summary);
            } else {
                certTarget = 0 | 1;
            }
            if (this.mAccount.getEncryptCertAlias() == null) {
                this.encryptCredentialPref.setSummary(R.string.account_settings_unsupported_summary);
            } else {
                certTarget |= 2;
            }
            if (certTarget > 0) {
                this.loadCertTask = new SecurityPreferenceFragment$LoadCertTask(this);
                this.loadCertTask.execute(Integer.valueOf(certTarget));
            }
        }
    }

    private void showAddressMismatchToast(Context context) {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, R.string.cert_not_matching_addr, 0).show();
    }

    @Override // android.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority over the arguments, since a recreated fragment stores its id
        // under its own key in onSaveInstanceState. -1 means no id was found, and the screen is
        // then closed.
        this.mAccountId = -1L;
        if (savedInstanceState != null) {
            this.mAccountId = savedInstanceState.getLong("SecurityPreferenceFragment.account", -1L);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                this.mAccountId = args.getLong("account", -1L);
                LogUtils.d(TAG, "args not null");
            }
        }
        if (this.mAccountId != -1) {
            new SecurityPreferenceFragment$LoadAccountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Long.valueOf(this.mAccountId));
        } else {
            LogUtils.e(TAG, "can't get accountId");
            getActivity().finish();
        }
    }

    @Override // android.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK result whose request code equals the pending certificate type reopens the
        // alias chooser for that type, and any other result is only logged.
        if (requestCode == this.mPendingCertType && resultCode == -1) {
            requestCertificate(requestCode);
        } else {
            LogUtils.i(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        }
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.security_preferences);
        setHasOptionsMenu(true);
        // Starts with no certificate request pending.
        this.mPendingCertType = 0;
    }

    @Override // android.app.Fragment
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        SecurityPreferenceFragment$LoadCertTask loadCertTask = this.loadCertTask;
        if (loadCertTask != null) {
            // Cancelling stops the pending onPostExecute from updating preferences whose view is
            // gone.
            loadCertTask.cancel(true);
            this.loadCertTask = null;
        }
    }

    @Override // android.app.Fragment
    public void onPause() {
        LogUtils.d(TAG, "onPause mIsSaveSettings: " + this.mIsSaveSettings);
        // Saving happens before super.onPause, and only when something was marked dirty.
        if (this.mIsSaveSettings) {
            saveSettings();
        }
        super.onPause();
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("encrypt_email".equals(key)) {
            EmailBigDataReport.reportFormatted(1110, "{ENCRYPT_ALL_EMAIL:%d}", 1);
        } else if ("sign_email".equals(key)) {
            EmailBigDataReport.reportFormatted(1103, "{SIGN_ALL_EMAIL:%d}", 1);
        } else if ("force_enc".equals(key)) {
            EmailBigDataReport.reportFormatted(1110, "{ENCRYPT_ALL_EMAIL:%d}", -2);
        } else if ("encrypt_algorithm".equals(key)) {
            String value = newValue.toString();
            int index = this.encryptAlgorithmPref.findIndexOfValue(value);
            CharSequence[] entries = this.encryptAlgorithmPref.getEntries();
            if (entries != null && entries.length > 0) {
                if (index < 0 || index >= entries.length) {
                    index = 0;
                }
                ListPreference listPreference = this.encryptAlgorithmPref;
                listPreference.setSummary(entries[index]);
            }
            this.encryptAlgorithmPref.setValue(value);
            EmailBigDataReport.reportFormatted(1104, "{SELECT_ENCRYPT_CERT_ARITHMETIC:%d}", 1);
        } else if ("sign_algorithm".equals(key)) {
            String value2 = newValue.toString();
            int index2 = this.signAlgorithmPref.findIndexOfValue(value2);
            CharSequence[] entries2 = this.signAlgorithmPref.getEntries();
            if (entries2 != null && entries2.length > 0) {
                if (index2 < 0 || index2 >= entries2.length) {
                    index2 = 0;
                }
                ListPreference listPreference2 = this.signAlgorithmPref;
                listPreference2.setSummary(entries2[index2]);
            }
            this.signAlgorithmPref.setValue(value2);
            EmailBigDataReport.reportFormatted(1105, "{SELECT_SIGN_CERT_ARITHMETIC:%d}", 1);
        } else {
            LogUtils.w(TAG, "unhandled preference %s", key);
            return false;
        }
        this.mIsSaveSettings = true;
        return true;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Type 2 requests the encryption certificate and type 1 the signing certificate, matching
        // saveCertAlias.
        if ("encrypt_credential".equals(key)) {
            requestCertificate(2);
            EmailBigDataReport.reportFormatted(1104, "{SELECT_ENCRYPT_CERT_ARITHMETIC:%d}", 1);
            EmailBigDataReport.reportFormatted(1107, "{ADD_CERTIFICATE:%d}", 1);
        } else if ("sign_credential".equals(key)) {
            requestCertificate(1);
            EmailBigDataReport.reportFormatted(1105, "{SELECT_SIGN_CERT_ARITHMETIC:%d}", 1);
            EmailBigDataReport.reportFormatted(1107, "{ADD_CERTIFICATE:%d}", 1);
        } else {
            LogUtils.w(TAG, "unhandled preference %s", key);
            return false;
        }
        return true;
    }

    @Override // android.app.Fragment
    public void onResume() {
        // The flag is reset after the check, so the skip set by requestCertificate applies to one
        // resume only.
        if (this.mReloadOnResume) {
            loadCertificateSummaries();
        }
        this.mReloadOnResume = true;
        super.onResume();
    }

    @Override // android.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("SecurityPreferenceFragment.account", this.mAccountId);
    }

    @Override // android.preference.PreferenceFragment, android.app.Fragment
    public void onViewCreated(View layout, Bundle savedInstanceState) {
        // Makes the list selector transparent, then applies panel padding and the shared list
        // style and layout.
        PanelPaddingController controller = new PanelPaddingController(getActivity());
        ListView listView = (ListView) layout.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setSelector(layout.getContext().getDrawable(android.R.color.transparent));
        }
        controller.applyPadding(layout);
        ListViewHelper.initListViewStyle(layout.getContext(), listView);
        ListViewHelper.initListViewLayout(getActivity(), listView);
    }

    @Override // android.security.KeyChainAliasCallback
    public void alias(@Nullable final String keyAlias) {
        if (TextUtils.isEmpty(keyAlias)) {
            LogUtils.w(TAG, "alias is empty");
            CertificateUtil.startCertificateInstall(this, this.mPendingCertType);
            return;
        }
        final Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            LogUtils.w(TAG, "activity is null or destroyed");
            return;
        }
        String errorDesp = "alias-> assert error";
        try {
            X509Certificate[] certs = KeyChain.getCertificateChain(activity.getApplicationContext(), keyAlias);
            if (certs != null && certs.length > 0) {
                X509Certificate x509certificate = certs[0];
                if (x509certificate != null) {
                    final String email = SmimeUtilities.getAddressFromCertificate(x509certificate);
                    checkCertAddress(activity, keyAlias, email);
                }
            }
            return;
        } catch (KeyChainException e) {
            errorDesp = "failed to get certificate chain, reason: KeyChainException";
        } catch (InterruptedException e2) {
            errorDesp = "Exception is " + e2;
        } catch (AssertionError e3) {
            errorDesp = "alias-> assert error";
        }
        LogUtils.e(TAG, errorDesp);
    }
}
