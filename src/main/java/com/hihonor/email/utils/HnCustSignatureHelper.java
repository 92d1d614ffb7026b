/*
 * Default signature customisation in which every check answers no (false or 0) and every setter or
 * update does nothing; HnCustSignatureHelperImpl overrides these with behaviour driven by device
 * settings.
 */
package com.hihonor.email.utils;

import android.content.Context;

import com.android.emailcommon.provider.Account;

/**
 * email signature helper
 *
 */
public class HnCustSignatureHelper {
    public boolean isCustSignatureByMccMnc() {
        return false;
    }

    public boolean isCustSignatureWithProductName() {
        return false;
    }

    public boolean isSignatureWithGlobalCustom() {
        return false;
    }

    /**
     * The context is accepted but not stored at this level.
     */
    public HnCustSignatureHelper(Context context) {

    }

    public int isEmailSignatureWithLanguage() {
        return 0;
    }

    public void setSignatureWithCanada(Account account) {
    }

    public void setSignatureWithGlobalCustom(Account account) {
    }

    public void setSignatureWithProductName(Account account) {
    }

    public void updateGlobalSignature(Context context, Account account, String newSign,
            boolean isDefault) {
    }

    public void removeSignatureFlag(Context context, long accountId, String emailAddress) {
    }
}
