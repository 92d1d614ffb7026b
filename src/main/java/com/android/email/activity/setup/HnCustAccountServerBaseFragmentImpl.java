/*
 * Warns when account settings use an unencrypted port. setPortAndSecurityType must run first to
 * record the port and whether security is 0. The check then shows a dialog carrying openType and
 * returns true so the caller can stop. Both methods act only when the feature is supported;
 * otherwise nothing is recorded and the check returns false.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;

import com.android.email.HnCustUtilityImpl;

public class HnCustAccountServerBaseFragmentImpl extends HnCustAccountServerBaseFragment {
    @Override
    public boolean checkUnencryptedPortForAccountSettings(Activity activity, int openType) {
        if (HnCustUtilityImpl.isUnencryptedPortCheckSupported() && activity != null) {
            if (HnCustUtilityImpl.isUnencryptedPort(mPortNum, mIsUnsecuredProtocol)) {
                FragmentManager fm = activity.getFragmentManager();
                HnCustEncryptedPortDialogFragment dialogFragment = HnCustEncryptedPortDialogFragment.
                        newInstance(openType);
                dialogFragment.show(fm, "HnCustEncryptedPortDialogFragment");
                // Only AccountSetupFinal is told the dialog is up; other activities just get the
                // true result.
                if (activity instanceof AccountSetupFinal) {
                    ((AccountSetupFinal) activity).setPortDialogShown(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setPortAndSecurityType(int port, int security) {
        if (HnCustUtilityImpl.isUnencryptedPortCheckSupported()) {
            // Security value 0 is taken as an unsecured protocol; any other value is secured.
            mIsUnsecuredProtocol = (security == 0);
            mPortNum = port;
        }
    }
}
