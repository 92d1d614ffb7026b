/*
 * Customized behaviour for mail rendering, cancelled meetings, account creation and settings
 * defaults. Each feature is gated either by a system property read once at class load or by a
 * global setting read on each call. Message bodies can be rewritten into HTML with a geo: link
 * around a detected street address and with calendar links around date spans from
 * TMRManagerProxy.getTime; spans that look like phone numbers are left as plain text. The meeting
 * flag produces SQL fragments and a method-code check, and the force-create path compares an
 * address with a stored setting before redirecting to AccountSetupFinal. setUserSelectFlag and
 * setDefaultValueToFalse share the user_select_flag preference key.
 */
package com.android.email;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.webkit.WebView;

import com.android.email.activity.setup.AccountSetupFinal;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.Utility;
import com.android.mail.utils.LogUtils;
import com.hihonor.android.tmr.util.TMRManagerProxy;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.HyperLinker;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HnCustUtilityImpl extends HnCustUtility {

    private static final String TAG = "HnCustUtilityImpl";

    private static final String KEY_USER_SELECT_FLAG = "user_select_flag";

    private static final String RO_CONFIG_HW_OPTA = "msc.config.opta";

    private static final String METHOD_NAME_GET = "get";

    private static final String ATT_OPTA = "07";

    private static final String ATT_CRICKET_OPTB = "840";

    private static final String CRICKET_OPTA = "153";

    private static final String BOOLEAN_FALSE_STRING = "false";

    private static final String BOOLEAN_TRUE_STRING = "true";

    /**
     * Same values as the public constants in HnCustUtility, compared against the argument of
     * getMailFlags.
     */
    private static final int MESSAGE_FLAG = 1;

    private static final int CONVERSATION_FLAG = 2;

    /**
     * True when the opta property equals either ATT_OPTA or CRICKET_OPTA and optb equals
     * ATT_CRICKET_OPTB. IS_ATT below requires ATT_OPTA specifically, and both are fixed at class
     * load.
     */
    public static final boolean IS_ATT_OR_CRICKET = (ATT_OPTA.equals(HnUtility.invokeSystemProperties(RO_CONFIG_HW_OPTA,
            "", METHOD_NAME_GET)) || CRICKET_OPTA.equals(
                    HnUtility.invokeSystemProperties(RO_CONFIG_HW_OPTA, "", METHOD_NAME_GET)))
            && ATT_CRICKET_OPTB.equals(HnUtility.invokeSystemProperties("msc.config.optb", "", METHOD_NAME_GET));

    public static final boolean IS_ATT = ATT_OPTA
            .equals(HnUtility.invokeSystemProperties(RO_CONFIG_HW_OPTA, "", METHOD_NAME_GET)) &&
            ATT_CRICKET_OPTB.equals(HnUtility.invokeSystemProperties("msc.config.optb", "", METHOD_NAME_GET));

    public static final boolean IS_SUPPORT_PHYSICAL_ADDRESS = BOOLEAN_TRUE_STRING
            .equals(HnUtility.invokeSystemProperties("suport_physical_address", BOOLEAN_FALSE_STRING, METHOD_NAME_GET));

    /**
     * These property flags are fixed at class load, whereas the setting-based checks in
     * showInlineAsAtt, setAuthSecureFlags and setDefaultValueToFalse read fresh values on each
     * call.
     */
    private static final boolean IS_SUPPORT_DELETE_CANCELED_MEETING = BOOLEAN_TRUE_STRING
            .equals(HnUtility.invokeSystemProperties("ro.config.calendar_cancel", BOOLEAN_FALSE_STRING, METHOD_NAME_GET));

    private static final boolean IS_SUPPORT_FORCE_CREATE_ACCOUNT = BOOLEAN_TRUE_STRING
            .equals(HnUtility.invokeSystemProperties("ro.email.force_create_on", BOOLEAN_FALSE_STRING, METHOD_NAME_GET));

    private static final boolean IS_SUPPORT_CUST_CREATE_ACCOUNT_INTENT = BOOLEAN_TRUE_STRING
            .equals(HnUtility.invokeSystemProperties("ro.email.cust_create_intent", BOOLEAN_FALSE_STRING, METHOD_NAME_GET));

    private static final boolean IS_UNENCRYPTED_PORT_CHECK_FLAG = BOOLEAN_TRUE_STRING
            .equals(HnUtility.invokeSystemProperties("ro.config.chkEmailEncryptPort", BOOLEAN_FALSE_STRING, METHOD_NAME_GET));

    private static final boolean IS_RICH_FORMAT_TEXT = BOOLEAN_TRUE_STRING
            .equals(HnUtility.invokeSystemProperties("ro.config.richFormatTxt", BOOLEAN_FALSE_STRING, METHOD_NAME_GET));

    private static final boolean IS_SUPPORT_DATE_LINKIFY = BOOLEAN_TRUE_STRING
            .equals(HnUtility.invokeSystemProperties("ro.config.email_date_linkify", BOOLEAN_FALSE_STRING, METHOD_NAME_GET));

    /**
     * Inclusive bounds on character count once spaces, dots and hyphens are removed: 7 through 20
     * passes, while 6 or 21 fails.
     */
    public static final int SHORT_PHONE_NO = 7;

    public static final int LONG_PHONE_NO = 20;

    public static boolean isUnencryptedPort(int port, boolean isTls) {
        // Port 587 counts only when isTls is true, the other four listed ports count whatever
        // isTls is, and every other port returns false.
        if ((port == 587 && isTls)){
            return true;
        }
        return port == 110 || port == 25 || port == 143 || port == 80;
    }

    public static boolean isUnencryptedPortCheckSupported() {
        return IS_UNENCRYPTED_PORT_CHECK_FLAG;
    }

    private String gatherMapLinks(String body) {
        String str = body;
        String originalString = body;
        // Angle brackets become spaces so that address detection does not run into markup, but the
        // link is inserted into the untouched original below.
        str = str.replace(">", " ").replace("<", " ");

        String address = null;
        try {
            // findAddress returns the first address it finds, or null. The exception is caught so
            // that the body is returned unchanged where lookup is unsupported.
            address = WebView.findAddress(str);
        } catch (UnsupportedOperationException e) {
            // address lookup unavailable, leave the body unlinked
        }
        if (address == null) {
            return originalString;
        }
        // The address is searched for in the bracket-stripped copy, and if it is not found there
        // the original is returned.
        int loc = str.indexOf(address);
        if (loc < 0) {
            return originalString;
        }
        str.substring(loc + address.length());
        // String.replace wraps every occurrence of the address text in the original, not just the
        // first, so "Meet at X" becomes "Meet at <a href="geo:0,0?q=X">X</a>".
        str = originalString.replace(address,String.format(Locale.ENGLISH,"<a href=\"geo:0,0?q=%s\">%s</a>",  address, address));
        return str;
    }

    private String dateLinkString(String body, int time[]){
        if (time == null || time.length < 3) {
            return body;
        }
        int nums = time[0];
        int bodyLenght = body.length();
        if (nums * 3 + 1 > time.length) {
            return body;
        }
        StringBuffer bodySb = new StringBuffer(body.substring(0, time[2]));
        for (int i = 0; i < nums; i ++) {
            int postStart = time[3 * i + 2];
            int postEnd = time[3 * i + 3];
            if ((postStart >= bodyLenght) || (postEnd + 1 > bodyLenght) || postStart > postEnd + 1) {
                continue;
            }
            String postValue = body.substring(postStart, postEnd + 1);
            if (isStrPhoneNumber(postValue)) {   // phone
                bodySb.append(postValue);
            } else {    // date
                String calString = "content://com.android.calendar/time/" + formatString(postValue);
                bodySb.append(String.format(Locale.ENGLISH,"<a href=\"%s\">%s</a>", calString, postValue));
            }
            int nextStartIndex = 3 * i + 5;
            // Copies the plain text between this span's end and the next span's start, or to the
            // end of the body after the last span.
            bodySb.append(nextStartIndex < time.length? body.substring(postEnd + 1, time[nextStartIndex]): body.substring(postEnd + 1, bodyLenght));
        }
        return bodySb.toString();
    }

    private String formatString(String str) {
        // Every forward slash becomes a backslash, so "3/4" becomes "3\4" before it is put into
        // the calendar URI.
        String result = str;
        if (str.contains("/")) {
            result = str.replace("/", "\\");
        }
        return result;
    }

    private int[] getTimePosition(String body) {
        // NoSuchMethodError is an Error, not an Exception, so it needs its own catch when the
        // library lacks getTime at run time. Both failures return null, which dateLinkString
        // treats as no spans.
        try {
            return TMRManagerProxy.getTime(body);
        } catch (NoSuchMethodError e) {
            LogUtils.error(TAG, "library error >>>");
        } catch (Exception e) {
            LogUtils.error(TAG, "Exception in getTime>>> ");
        }
        return null;
    }

    private boolean isStrPhoneNumber(String str) { // whether str looks like a phone number
        // Null or empty text counts as a phone number. Otherwise the text must contain no match of
        // NOT_PHONE_PATTERN, must have 7 to 20 characters once whitespace, dots and hyphens are
        // stripped, and must fully match PHONE_PATTERN on the unstripped text. "555 123 4567", for
        // example, strips to 10 characters and passes the length test.
        if (!TextUtils.isEmpty(str)) {
            Matcher m = HyperLinker.NOT_PHONE_PATTERN.matcher(str);
            if (m.find()) {
                return false;
            }
            String digits = str.replaceAll("\\s+", "");
            digits = digits.replace(".", "");
            digits = digits.replace("-", "");
            if (digits.length() > LONG_PHONE_NO || digits.length() < SHORT_PHONE_NO) {
                return false;
            }
            Pattern p = HyperLinker.PHONE_PATTERN;
            m = p.matcher(str);
            if (m.matches()) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkRichFormatTextFlagSupported() {
        return IS_RICH_FORMAT_TEXT;
    }

    @Override
    public boolean isPhoneNumber(String str) {
        boolean result = true;
        // Only the length test is applied here, and only when date linkify is on. With it off, or
        // for empty text, every string counts; "12-34" strips to 4 characters and gives false.
        if (IS_SUPPORT_DATE_LINKIFY && !TextUtils.isEmpty(str)) {
            String temp = str.replaceAll("\\s+", "");
            temp = temp.replace(".", "");
            temp = temp.replace("-", "");
            if (temp.length() > LONG_PHONE_NO || temp.length() < SHORT_PHONE_NO) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String customLinkBody(String body) {
        if (IS_SUPPORT_PHYSICAL_ADDRESS && !TextUtils.isEmpty(body)) {
            return gatherMapLinks(body);
        }
        return body;
    }

    @Override
    public String customLinkDate(String body) {
        if (IS_SUPPORT_DATE_LINKIFY && !TextUtils.isEmpty(body)) {
            // A null array from getTimePosition falls through dateLinkString's first guard, so the
            // body comes back unchanged.
            int[] time = getTimePosition(body);
            return dateLinkString(body, time);
        }
        return body;
    }

    @Override
    public String getMailFlags(int inFlag) {
        String result = "";
        // The message form starts with WHEN and is a clause meant to sit inside a CASE expression
        // written elsewhere. The conversation form is a complete CASE expression ending in "+ ",
        // so another term must follow it. Any other inFlag, or the property being off, gives an
        // empty string.
        if (inFlag == MESSAGE_FLAG) {
            if (IS_SUPPORT_DELETE_CANCELED_MEETING) {
                result = " WHEN (flags&8) !=0 THEN 32";
            }
        } else if (inFlag == CONVERSATION_FLAG) {
            if (IS_SUPPORT_DELETE_CANCELED_MEETING) {
                result = "CASE WHEN (flags&8) !=0 THEN 32 ELSE 0 END + ";
            }
        }
        return result;
    }

    @Override
    public boolean isCancelRespond(int inMethodCode) {
        boolean result = false;
        // Only method code 4 counts, and only when the cancelled-meeting property is on.
        if (IS_SUPPORT_DELETE_CANCELED_MEETING
                && inMethodCode == 4) {
            result = true;
        }
        return result;
    }

    public boolean needForceCreatAccout(Context mContext, String emailAddress) {
        // All four conditions must hold: the feature property is on, the address is non-empty, it
        // exactly matches the farceCreateEmailAddr setting, and no account exists for it. The
        // account lookup comes last, so it runs only when the cheaper checks pass.
        if (IS_SUPPORT_FORCE_CREATE_ACCOUNT && !TextUtils.isEmpty(emailAddress)
                && emailAddress.equals(HnUtility.getSettingString(mContext, "farceCreateEmailAddr"))
                && Utility.findExistingAccount(mContext, emailAddress, false) == null) {
            return true;
        }
        return false;
    }

    @Override
    public Intent forceCreateAccount(Intent inIntent, Context mContext, String emailAddress) {
        Intent result = inIntent;
        if (needForceCreatAccout(mContext, emailAddress)) {
            // The incoming intent is dropped entirely; the replacement carries only the
            // AccountSetupFinal target and the force-create action, with none of the original
            // extras.
            result = new Intent(mContext, AccountSetupFinal.class);
            result.setAction("com.android.email.FORCE_CREATE_ACCOUNT");
        }
        return result;
    }

    @Override
    public boolean isMsgFlagConvert(Message msg) {
        // msg is dereferenced only when the property is on, because && stops at a false first
        // operand.
        return IS_SUPPORT_DELETE_CANCELED_MEETING && (msg.flags & 8) != 0;
    }

    @Override
    public boolean showInlineAsAtt(boolean flag) {
        // A setting of exactly "true" forces true, while any other value, or no value, returns the
        // caller's flag.
        if (BOOLEAN_TRUE_STRING.equals(HnUtility.getSettingString(HnUtils.getAppContext(), "inline_as_att"))) {
            return true;
        }
        return flag;
    }

    public boolean isClearMenu(Resources r) {
        // The answer comes from a boolean resource, so it follows the resource qualifiers of the
        // current configuration.
        return r.getBoolean(com.hihonor.email.R.bool.add_account_for_pad);
    }

    @Override
    public void setAuthSecureFlags(HostAuth mRecvAuth, int secureFlags) {
        // secureFlags is ORed into the existing receive flags, which never clears a bit. mRecvAuth
        // must be non-null whenever the setting is "true".
        if (BOOLEAN_TRUE_STRING.equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_ssl_default"))) {
            mRecvAuth.flags |= secureFlags;
        }
    }

    @Override
    public void setDefaultValueToFalse(SharedPreferences mPrefs) {
        String supportAutoDisPic = HnUtility.getSettingString(HnUtils.getAppContext(), "em_display_pictures");
        // The em_display_pictures setting applies only until the user has chosen, which is marked
        // by user_select_flag. The mapping is inverted: "true" stores display_pictures false and
        // "false" stores true, and any other non-empty value only logs a warning.
        if (mPrefs != null && !TextUtils.isEmpty(supportAutoDisPic)
                && mPrefs.getBoolean(KEY_USER_SELECT_FLAG, false) == false) {
            if (BOOLEAN_TRUE_STRING.equals(supportAutoDisPic)) {
                mPrefs.edit().putBoolean("display_pictures", false)
                        .apply();
            } else if (BOOLEAN_FALSE_STRING.equals(supportAutoDisPic)) {
                mPrefs.edit().putBoolean("display_pictures", true)
                        .apply();
            } else {
                LogUtils.warn(TAG, "setDefaultValueToFalse->supportAutoDisplayPictures is not true or false");
                return;
            }
        }
    }

    @Override
    public void setUserSelectFlag(SharedPreferences mPrefs) {
        if (mPrefs == null) {
            return;
        }
        // The flag is written only when it is not already true. Once it is set,
        // setDefaultValueToFalse leaves display_pictures alone.
        boolean userSelect = mPrefs.getBoolean(KEY_USER_SELECT_FLAG, false);
        if (!userSelect) {
            mPrefs.edit().putBoolean(KEY_USER_SELECT_FLAG, true).apply();
        }
    }

    @Override
    public String getForceAccountAddress(Context context) {
        // Returns empty text when the context is null or the feature is off; otherwise it returns
        // the raw setting value.
        if (context == null || !IS_SUPPORT_FORCE_CREATE_ACCOUNT) {
            return "";
        }
        return HnUtility.getSettingString(context, "farceCreateEmailAddr");
    }

    @Override
    public String getForceAccountPassword(Context context) {
        // Same guards as getForceAccountAddress, but reads the stored password setting.
        if (context == null || !IS_SUPPORT_FORCE_CREATE_ACCOUNT) {
            return "";
        }
        return HnUtility.getSettingString(context, "farceCreateEmailPwd");
    }

    @Override
    public Intent getCustCreateAccountIntent(Context context, String pkgName, Intent intent) {
        // Matches only when pkgName equals HnUtils.getCustPackageName(), where TextUtils.equals
        // also treats two nulls as equal. The new intent replaces the caller's intent and keeps
        // none of its content.
        if (IS_SUPPORT_CUST_CREATE_ACCOUNT_INTENT
                && TextUtils.equals(HnUtils.getCustPackageName(), pkgName)) {
            Intent newIntent = new Intent(context, AccountSetupFinal.class);
            newIntent.putExtra("display_home_as_up", false);
            return newIntent;
        }
        return intent;
    }

    @Override
    public boolean isActionContainsEmlString(String action, String str) {
        return !TextUtils.isEmpty(action) && !TextUtils.isEmpty(str) && action.contains(str);
    }

    @Override
    public String getActualActionString(String action, String str, boolean isEml) {
        if (isEml && !TextUtils.isEmpty(action) && !TextUtils.isEmpty(str) && action.contains(str)) {
            // Drops as many characters from the end of action as str has; for example, "a.b.eml"
            // with ".eml" gives "a.b".
            return action.substring(0, action.length() - str.length());
        }
        return action;
    }

}
