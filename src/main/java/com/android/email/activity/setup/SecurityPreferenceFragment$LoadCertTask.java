/*
 * Checks on a worker thread whether the fragment's stored signing and encryption certificate
 * aliases still resolve through KeyChain, then sets the two credential summaries on the UI thread.
 * If an alias's certificate can no longer be found, the alias is cleared on mAccount and marked
 * changed, so the fragment's onPause writes the cleared value through saveSettings.
 */
package com.android.email.activity.setup;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.hihonor.email.R;

class SecurityPreferenceFragment$LoadCertTask extends AsyncTask<Integer, Void, Integer> {
    final SecurityPreferenceFragment fragment;

    SecurityPreferenceFragment$LoadCertTask(SecurityPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    // Input bits 1/2 select the sign/encrypt certificate to check; result bits 4/8 mark them as present
    @Override // android.os.AsyncTask
    protected Integer doInBackground(Integer... args) {
        if (args == null || args.length == 0 || args[0] == null) {
            return 0;
        }
        int queryTarget = args[0].intValue();
        int validCert = 0;
        // hasCertificate calls KeyChain.getCertificateChain, which blocks and is not allowed on
        // the main thread, so the lookup runs here.
        if ((queryTarget & 1) != 0 && this.fragment.hasCertificate(this.fragment.mAccount.getSignCertAlias())) {
            validCert = 0 | 4;
        }
        if ((queryTarget & 2) != 0 && this.fragment.hasCertificate(this.fragment.mAccount.getEncryptCertAlias())) {
            validCert |= 8;
        }
        return Integer.valueOf(validCert);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Integer result) {
        // AsyncTask calls onCancelled instead of this method after cancel, so the onDestroyView
        // cancel keeps this from touching released preferences.
        if (result == null) {
            return;
        }
        int validCert = result.intValue();
        // A bit that is clear covers both a missing certificate and one never queried. With input
        // 1 and a valid signing certificate the result is 4, so the encrypt branch below still
        // shows the unsupported summary and sets mIsSaveSettings, but clears nothing because that
        // alias is already null.
        if ((validCert & 4) != 0) {
            this.fragment.signCredentialPref.setSummary(this.fragment.mAccount.getSignCertAlias());
        } else {
            this.fragment.signCredentialPref.setSummary(R.string.account_settings_unsupported_summary);
            if (!TextUtils.isEmpty(this.fragment.mAccount.getSignCertAlias())) {
                this.fragment.mAccount.setSignCertAlias(null);
                this.fragment.mIsSignCertChange = true;
            }
            this.fragment.mIsSaveSettings = true;
        }
        if ((validCert & 8) != 0) {
            this.fragment.encryptCredentialPref.setSummary(this.fragment.mAccount.getEncryptCertAlias());
            return;
        }
        this.fragment.encryptCredentialPref.setSummary(R.string.account_settings_unsupported_summary);
        if (!TextUtils.isEmpty(this.fragment.mAccount.getEncryptCertAlias())) {
            this.fragment.mAccount.setEncryptCertAlias(null);
            this.fragment.mIsEncCertChange = true;
        }
        this.fragment.mIsSaveSettings = true;
    }
}
