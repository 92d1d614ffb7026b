/*
 * Base set of customization hooks, reached through one lazily created shared instance. getInstance
 * builds the object once through HnCustUtils.createObj and caches it. Each hook here is a neutral
 * default that returns its input, false, true, an empty string, or nothing. As a result, calling a
 * hook changes no behaviour unless a subclass such as HnCustUtilityImpl overrides it.
 */
package com.android.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.HostAuth;
import com.hihonor.cust.HnCustUtils;

public class HnCustUtility {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile HnCustUtility sInstance;

    public static HnCustUtility getInstance() {

        // The outer check skips the lock once the instance exists, and the inner check inside the
        // lock stops two threads from both creating it. If createObj yields null, sInstance stays
        // null and the next call tries again.
        if (sInstance == null) {
            synchronized (HnCustUtility.class) {
                if (sInstance == null) {
                    sInstance = (HnCustUtility) HnCustUtils.createObj(
                            HnCustUtility.class);
                }
            }
        }
        return sInstance;
    }

    /**
     * Selectors for getMailFlags that choose the message form or the conversation form of its
     * result.
     */
    public static final int MESSAGE_FLAG = 1;
    public static final int CONVERSATION_FLAG = 2;

    public boolean isPhoneNumber(String str){
        // The default treats any string, including null or empty, as a phone number.
        return true;
    }

    public boolean needForceCreatAccout(Context mContext, String emailAddress) {
        return false;
    }

    public boolean isMsgFlagConvert(Message msg) {
        return false;
    }

    public boolean isClearMenu(Resources r) {
        return false;
    }

    public void setAuthSecureFlags(HostAuth mRecvAuth,int flags){}

    public String customLinkBody(String body) {
        return body;
    }

    public String customLinkDate(String body) {
        return body;
    }

    public String getMailFlags(int inFlag) {
        return "";
    }

    public boolean isCancelRespond(int inMethodCode) {
        return false;
    }

    public Intent forceCreateAccount(Intent intent,Context mContext,String emailAddress) {
        return intent;
    }

    public boolean checkRichFormatTextFlagSupported() {
        return false;
    }

    public boolean showInlineAsAtt(boolean flag) {
        return flag;
    }

    public void setDefaultValueToFalse(SharedPreferences mPrefs) { }

    public void setUserSelectFlag(SharedPreferences mPrefs) { }

    public void checkIfneedDoInitialSync(Context context, boolean isAutoRetry, boolean incomplete,
            Account account) { }

    public String getForceAccountAddress(Context context) {
        return "";
    }

    public String getForceAccountPassword(Context context) {
        return "";
    }

    public Intent getCustCreateAccountIntent(Context context, String pkgName, Intent intent) {
        return intent;
    }

    public boolean isActionContainsEmlString(String action, String str) {
        return false;
    }

    public String getActualActionString(String action, String str, boolean isEml) {
        return action;
    }
}
