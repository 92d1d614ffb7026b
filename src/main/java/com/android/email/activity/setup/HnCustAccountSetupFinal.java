package com.android.email.activity.setup;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;

import com.android.emailcommon.VendorPolicyLoader.Provider;

/**
 * Base behaviour: no customized domains, ports treated as encrypted, and the roaming, protocol and
 * template hooks do nothing.
 */
public class HnCustAccountSetupFinal {
    /**
     * Never changed here; setCustIsUnencryptedPortFlag in this class ignores its argument.
     */
    protected boolean mIsUnencryptedPortFlag = false;

    /**
     * return whether is cust domain.
     *
     * @param context
     * @param email
     * @return boolean
     */
    public boolean isCustDomain(Context context, String email) {
        return false;
    }

    /**
     * set the cust unencrypted port flag.
     *
     * @param ssl
     */
    public void setCustIsUnencryptedPortFlag(boolean ssl) {

    }

    /**
     * check and update manual In Roaming Setting.
     *
     * @param context
     * @param setupData
     */
    public void checkAndUpdateManualInRoamingSetting(Context context, SetupDataFragment setupData) {
    }

    /**
     * return Encrypted Port.
     */
    public boolean isEncryptedPort() {
        // Every port counts as encrypted unless a subclass decides otherwise.
        return true;
    }

    /**
     * get ProtocolType.
     *
     * @param intent
     */
    public void getProtocolType(Intent intent) {

    }

    /**
     * check cust UnencryptedPort For PreConfig TheAutoSetup.
     *
     * @param context
     * @param fm
     * @param provider
     * @param setupData
     * @param protocolLabel
     */
    public boolean checkUnencryptedPortForPreConfigAutoSetup(Context context,
                                                             FragmentManager fm, Provider provider,
                                                             SetupDataFragment setupData, int protocolLabel) {
        return false;
    }

    /**
     * restore template.
     *
     * @param mProvider
     */
    public boolean restoreTemplate(Provider mProvider) {
        return false;
    }
}
