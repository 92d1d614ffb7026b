/*
 * Opens the system KeyChain certificate-install screen by handing its intent, the fragment and the
 * request code to Utils.safeStartFragmentForResult.
 */
package com.hihonor.email.utils;

import android.app.Fragment;
import android.content.Intent;
import android.security.KeyChain;

import com.android.mail.utils.Utils;

public class CertificateUtil {
    public static void startCertificateInstall(Fragment fragment, int requestCode) {
        Intent intent = KeyChain.createInstallIntent();
        Utils.safeStartFragmentForResult(fragment, intent, requestCode);
    }
}
