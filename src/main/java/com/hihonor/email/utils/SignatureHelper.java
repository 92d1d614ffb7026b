/*
 * Decides which signature an account gets and keeps a per-account boolean flag in the
 * "AccountSignatureFlagConfig" shared preferences, keyed by account id and email address.
 * makeDefaultSignature sets a signature from a settings-supplied custom string or a
 * device-dependent default resource, and then lets an optional HnCustSignatureHelper apply further
 * rules. updateSignatureFlag reads the stored flag to decide whether to reset the signature to the
 * default, and then rewrites the flag from the resulting state. initSignatureFlag runs that update
 * for every account on a new background thread, and removeSignatureFlag deletes a removed
 * account's flag.
 */
package com.hihonor.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.mail.utils.Utils;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtility;

import java.util.ArrayList;

/**
 * <BR>
 * [Function]: account signature and signature flag helper <BR>
 *
 */
public class SignatureHelper {

    private SignatureHelper() {
    }

    /**
     * <BR>
     * [Function]: get signature flag of the account<BR>
     * [Parameter]: context, accountId, emailAddress <BR>
     * [Return]: true: has signature flag,false: no signature flag <BR>
     */
    private static boolean hasSignatureFlag(Context context, long accountId, String emailAddress) {
        // A missing key reads as false, so an account with no stored flag is never reset.
        SharedPreferences signatureFlagSP = context.getSharedPreferences(
                "AccountSignatureFlagConfig", Context.MODE_PRIVATE);
        String accountFlag = buildFlagKey(accountId, emailAddress);
        return signatureFlagSP.getBoolean(accountFlag, false);
    }

    /**
     * <BR>
     * [Function]: update signature flag if it has signature<BR>
     * [Parameter]: context, account, hasSignatureFlag <BR>
     */
    public static void updateSignatureFlag(Context context, Account account, boolean hasSignatureFlag) {
        if (context == null) {
            LogUtils.w("SignatureHelper", "updateSignatureFlag->context is null");
        } else if (account == null) {
            LogUtils.w("SignatureHelper", "updateSignatureFlag->account = null");
        } else {
            final long accountId = account.getId();
            final String emailAddress = account.getEmailAddress();
            String defaultSignature = getDefaultSignature(context);
            // reset to the default signature when the flag is set and the signature differs
            boolean needDefaultSignature = hasSignatureFlag(context, account.getId(), emailAddress)
                    && hasSignatureFlag
                    && !TextUtils.equals(account.getSignature(), defaultSignature);
            // A reset needs all three conditions: the stored flag, the caller's argument and a
            // signature different from the default. The new value is set on the object and saved
            // through account.update with only the signature column.
            if (needDefaultSignature) {
                ContentValues mPreValues = new ContentValues();
                account.setSignature(defaultSignature);
                mPreValues.put("signature", defaultSignature);
                account.update(context, mPreValues);
            }
            // The flag is rewritten on every call. It is true only when the signature now equals
            // the default and needsSignatureUpdate holds, that is, when no custom string is set or
            // the signature differs from it. So if a signature was the default at one call and was
            // edited later, the next call with true restores the default.
            boolean hasAccountSignatureFlag = TextUtils.equals(account.getSignature(),
                    defaultSignature) && needsSignatureUpdate(account, context);
            putSignatureFlag(context, accountId, emailAddress, hasAccountSignatureFlag);

            // createObj can return null, and the customization helper runs only when it reports
            // global custom mode.
            HnCustSignatureHelper hnCustSignatureHelper = (HnCustSignatureHelper) HnCustUtils.createObj(
                    HnCustSignatureHelper.class, context);
            if (hnCustSignatureHelper != null && hnCustSignatureHelper.isSignatureWithGlobalCustom()) {
                hnCustSignatureHelper.updateGlobalSignature(context, account, defaultSignature, hasSignatureFlag);
            }
        }

    }

    /**
     * <BR>
     * [Function]: build accountID and emailAddress<BR>
     * [Parameter]: accountID and emailAddress <BR>
     * [Return]: accountID and emailAddress key str<BR>
     */
    private static String buildFlagKey(long accountId, String emailAddress) {
        // Example: account id 7 gives a key of "7_" followed by the address; a null address gives
        // "7_null".
        final String strId = String.valueOf(accountId);
        StringBuilder buff = new StringBuilder();
        buff.append(strId);
        buff.append("_");
        buff.append(emailAddress);
        return buff.toString();
    }

    public static void initSignatureFlag(Context context) {
        if (context == null) {
            LogUtils.w("SignatureHelper", "initSignatureFlag->context is null");
            return;
        }
        // Runs on an unmanaged new thread, so the account query and the preference commits do not
        // block the caller. It passes true, which allows resets.
        new Thread(() -> refreshAllSignatureFlags(context)).start();
    }

    /**
     * <BR>
     * [Function]: whether add config setting<BR>
     * [Parameter]: context<BR>
     * [Return]: true: support setting,false: no support<BR>
     */
    private static boolean isDefaultSignatureEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Reads a build-time boolean resource, unlike isDefaultSignatureAllowed, which reads a
        // setting.
        boolean enable = context.getResources().getBoolean(R.bool.default_signature_enable);
        return enable;
    }

    /**
     * <BR>
     * [Function]: is default signature enable<BR>
     * [Parameter]: context<BR>
     * [Return]: true: support setting,false: no support<BR>
     */
    private static boolean isDefaultSignatureAllowed(Context context) {
        if (context == null) {
            return false;
        }
        String enable = HnUtility.getSettingString(context, "default_signature_enable");
        // Only the exact string "false" disables the default signature; any other value counts as
        // allowed.
        return !"false".equals(enable);
    }

    /**
     * <BR>
     * [Function]: set the customized or default signature on the account<BR>
     * [Parameter]: account, context<BR>
     */
    public static void makeDefaultSignature(Account account, Context context) {
        if (context == null) {
            LogUtils.w("SignatureHelper", "makeDefaultSignature-> context is null!!!");
            return;
        }
        // Order matters: a custom string wins, and the default resource is used only when none is
        // set and the resource flag is on. The helper steps then run in sequence, and each can
        // overwrite the signature set before it.
        if (isDefaultSignatureAllowed(context)) {
            String defaultSignature = getCustomSignature(context);
            // getCustomSignature returns "" rather than null when nothing is set, so this equality
            // test covers the unset case.
            if ("".equals(defaultSignature)) {
                if (isDefaultSignatureEnabled(context)) {
                    defaultSignature = getDefaultSignature(context);
                    account.setSignature(defaultSignature);
                }
            } else {
                account.setSignature(defaultSignature);
            }
            HnCustSignatureHelper hnCustSignatureHelper = (HnCustSignatureHelper) HnCustUtils.createObj(
                    HnCustSignatureHelper.class, context);
            if (hnCustSignatureHelper == null) {
                return;
            }
            if (hnCustSignatureHelper.isCustSignatureWithProductName()) {
                hnCustSignatureHelper.setSignatureWithProductName(account);
            }
            if (hnCustSignatureHelper.isSignatureWithGlobalCustom() &&
                    hnCustSignatureHelper.isEmailSignatureWithLanguage() == 1) {
                hnCustSignatureHelper.setSignatureWithGlobalCustom(account);
            }
            if (hnCustSignatureHelper.isEmailSignatureWithLanguage() == 2) {//Canadian Language Pack
                hnCustSignatureHelper.setSignatureWithCanada(account);
            }
            // In language mode 3, a resource signature replaces the current one, but only for
            // addresses ending in the suffix tested below.
            if (hnCustSignatureHelper.isEmailSignatureWithLanguage() == 3) {
                if (account.emailAddress != null && account.emailAddress.endsWith("189.cn")) {
                    account.setSignature(context.getResources().getString(R.string.default_189_email_signature));
                }
            }
        }
    }

    private static boolean needsSignatureUpdate(Account account, Context context) {
        if (account == null) {
            return false;
        }

        // With no custom string this gives true; otherwise it is true only when the signature
        // differs from the custom string.
        String customizeSign = getCustomSignature(context);
        if (TextUtils.isEmpty(customizeSign)) {
            return true;
        }
        return !TextUtils.equals(account.getSignature(), customizeSign);
    }

    /**
     * <BR>
     * [Function]: get default signature<BR>
     * [Parameter]: context<BR>
     * [Return]: signature<BR>
     */
    public static String getDefaultSignature(Context context) {
        if (context == null || context.getResources() == null) {
            return "";
        }
        // && binds tighter than ||, so the phone string is chosen for phone layout, for a
        // non-tablet that is not a large screen, or for any foldable. Only the remaining cases get
        // the tablet string. For example, a foldable tablet gets the phone string.
        boolean isTablet = Utils.isTabletCharacteristic(context.getResources());
        boolean isPhoneMode = Utils.isPhoneLayout(context.getResources());
        boolean isFoldScreen = FoldableScreenHelper.isFoldable();
        String deviceName = SystemPropertiesEx.get("ro.product.brand");
        boolean isHonor = "HONOR".equalsIgnoreCase(deviceName);
        // Each form factor has a brand variant, chosen by comparing ro.product.brand
        // case-insensitively with a fixed name.
        int tabletResId = isHonor ? R.string.honor_default_email_signature_honor_tablet
                : R.string.honor_default_email_signature_tablet;
        int sigResId;
        if (isPhoneMode || !isTablet && !Utils.isLargeScreen() || isFoldScreen) {
            if (isHonor) {
                sigResId = R.string.honor_default_email_signature_honor_iphone;
            } else {
                sigResId = R.string.honor_default_email_signature_phone;
            }
        } else {
            sigResId = tabletResId;
        }
        return context.getResources().getString(sigResId);
    }

    private static String getCustomSignature(Context context) {
        String signatureCust = "";
        if (context == null) {
            return signatureCust;
        }
        // The setting is read twice, once to test and once to store; an unset or empty setting
        // leaves "".
        if (!TextUtils.isEmpty(HnUtility.getSettingString(context, "email_signature_cust_string"))) {
            signatureCust = HnUtility.getSettingString(context, "email_signature_cust_string");
        }
        return signatureCust;
    }

    /**
     * <BR>
     * [Function]: delete account then remove signature SP<BR>
     * [Parameter]: context, accountId, emailAddress<BR>
     */
    public static void removeSignatureFlag(Context context, long accountId, String emailAddress) {
        if (context == null) {
            LogUtils.w("SignatureHelper", "removeSignatureFlag->context is null");
        } else {
            // An empty address skips both the preference removal and the customization helper.
            if (!TextUtils.isEmpty(emailAddress)) {
                LogUtils.d("SignatureHelper", "removeSignatureFlag->removeSignatureFlag ,accountId : "+accountId);
                SharedPreferences signatureFlagSP = context.getSharedPreferences(
                        "AccountSignatureFlagConfig", Context.MODE_PRIVATE);
                String accountFlag = buildFlagKey(accountId, emailAddress);
                if (signatureFlagSP.contains(accountFlag)) {
                    // commit writes synchronously and is called only when the key exists.
                    signatureFlagSP.edit().remove(accountFlag).commit();
                }

                HnCustSignatureHelper hnCustSignatureHelper =
                        (HnCustSignatureHelper) HnCustUtils.createObj(HnCustSignatureHelper.class, context);
                if (hnCustSignatureHelper != null && hnCustSignatureHelper.isSignatureWithGlobalCustom()) {
                    hnCustSignatureHelper.removeSignatureFlag(context, accountId, emailAddress);
                }
            } else {
                LogUtils.w("SignatureHelper", "removeSignatureFlag->emailAddress isEmpty");
            }

        }
    }

    /**
     * Puts signature flag value into shared preferences.
     */
    private static void putSignatureFlag(Context context, long accountId,
            String address, boolean hasSignatureFlag) {
        SharedPreferences signatureFlagSp = context.getSharedPreferences(
                "AccountSignatureFlagConfig", Context.MODE_PRIVATE);
        String accountFlag = buildFlagKey(accountId, address);
        // commit writes synchronously, so the calling thread waits until the value is stored.
        signatureFlagSp.edit().putBoolean(accountFlag, hasSignatureFlag).commit();
    }

    /**
     * <BR>
     * [Function]: update all account signature flag<BR>
     * [Parameter]: context, hasSignatureFlag<BR>
     */
    public static void updateAllAccountSignatureFlag(Context context,
            boolean hasSignatureFlag) {
        if (context == null) {
            LogUtils.w("SignatureHelper", "updateAllAccountSignatureFlag->context is null");
            return;
        }
        ArrayList<Account> accounts =
                Account.getAllAccounts(context);
        // Updates each account in turn with the same argument, reading and writing preferences for
        // each one.
        for (int i = 0, size = accounts.size(); i < size; i++) {
            updateSignatureFlag(context, accounts.get(i),
                    hasSignatureFlag);
        }

    }

    /**
     * <BR>
     * [Function]: refresh each account signature flag<BR>
     * [Parameter]: context<BR>
     */
    private static void refreshAllSignatureFlags(Context context) {
        // Passing true allows updateSignatureFlag to reset signatures that drifted from the
        // default.
        updateAllAccountSignatureFlag(context, true);
    }
}
