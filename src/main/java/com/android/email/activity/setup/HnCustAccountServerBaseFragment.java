/*
 * Base hooks for an unencrypted-port warning: it never warns and ignores the port; the fields are
 * for subclasses.
 */
package com.android.email.activity.setup;

import android.app.Activity;

public class HnCustAccountServerBaseFragment {
    protected boolean mIsUnsecuredProtocol;
    protected int mPortNum;

    public boolean checkUnencryptedPortForAccountSettings(Activity activity, int openType) {
        return false;
    }

    public void setPortAndSecurityType(int port, int security) {
    }
}
