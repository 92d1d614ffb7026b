/*
 * Base account-setup customization hooks whose methods all do nothing. The sync interval passes
 * through unchanged and both flags return false, so callers keep their default behavior unless a
 * subclass overrides these methods.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.view.View;

import com.hihonor.mail.ui.widget.EmailAutoCompleteTextView;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

public class HnCustAccountSetupBasics {
    /**
     * Returns currentSyncInterval as given; an override may replace it.
     */
    public int getCustBasedDefaultSyncInterval(Context context, String protocol,
                                               String emailAddress, int currentSyncInterval) {
        return currentSyncInterval;
    }

    public void modifyCustUserNameView(Context context, EmailAutoCompleteTextView userName,
                                       String hintText) {


    }

    public void custDefaultsForProtocol(Context context, SetupDataFragment setupDataFragment) {


    }

    public void setEditTextViewEmpty(HwEditText userName, boolean isChanged,
                                     boolean isEdittextEnable,
                                     boolean isNotNameError) {


    }


    /**
     * False reports no customized email config.
     */
    public boolean getCustEmailConfig() {
        return false;


    }

    /**
     * False means customization is off; HnCustAccountSetupBasicsImpl returns true.
     */
    public boolean isCustEnable() {
        return false;

    }

    public void setBaseView(View view) {
    }


    public void setHintdomainUsername(Context context, HwEditText domain, HwEditText username) {

    }

    public void custForEUDemoVersion(Context context, View view,boolean newAccount){

    }
}
