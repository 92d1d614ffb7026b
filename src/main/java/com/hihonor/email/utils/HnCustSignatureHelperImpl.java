/*
 * Builds account signatures from device settings and records, per account, whether the account
 * uses the settings-derived global signature. The email_signature_cust_string setting is used in
 * one of two ways. Either its #mk, #mn, #pn and #bn placeholders are expanded directly, or, when
 * it starts with $STR$, its flag and optional logo prefix are removed and it is wrapped in a
 * localized resource. A SharedPreferences file holds one boolean per accountId*address key.
 * updateGlobalSignature reads and rewrites that flag, and removeSignatureFlag deletes it.
 */
package com.hihonor.email.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.mail.utils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;

/**
 * email signature helper
 *
 */
public class HnCustSignatureHelperImpl extends HnCustSignatureHelper {
    private static final String TAG = "HnCustSignatureHelperImpl";

    /**
     * Prefix marking a custom string for the global, resource-wrapped signature form.
     */
    private static final String SIGNATURE_FLAG_FOLLOW_LANGUAGE = "$STR$";

    /**
     * Optional prefix after the language flag that introduces a logo name, which is matched
     * against the marketing name.
     */
    private static final String SIGNATURE_FLAG_LOGO = "$LOGO$";

    private static final String MK = "#mk";

    private static final String EMAIL_SIGNATURE_CUST_STRING = "email_signature_cust_string";

    private static final String ACCOUNT_SIGNATURE_FLAG_CONFIG = "AccountSignatureFlagConfig";

    private Context mContext;

    /**
     * Read once in the constructor and used as the #mk replacement; when it is empty, #mk is left
     * in place.
     */
    private String mMarketingName;

    public HnCustSignatureHelperImpl(Context context) {
        super(context);
        mContext = context;
        mMarketingName = (String) HnUtility.invokeSystemProperties("ro.config.marketing_name", "", "get");
    }

    /**
     * The key is accountId, '*', then the address: account 7 gives 7*<address>. The same address
     * under another account id therefore gets a separate flag.
     */
    private String constructSignatureGlobalFlagKey(long accountId, String emailAddress) {
        StringBuilder builder = new StringBuilder();
        builder.append(accountId);
        builder.append("*");
        builder.append(emailAddress);
        return builder.toString();
    }

    /**
     * Get Signature Global Switch
     */
    private boolean getGlobalSignatureFlag(Context context, long accountId, String emailAddress) {
        SharedPreferences mailFlag = context.getSharedPreferences(
                ACCOUNT_SIGNATURE_FLAG_CONFIG, 0);
        // A missing key reads as false.
        return mailFlag.getBoolean(constructSignatureGlobalFlagKey(accountId, emailAddress),
                false);
    }

    private String getSignatureWithGlobalCustom(Account account) {
        String custString = HnUtility.getSettingString(mContext,
                EMAIL_SIGNATURE_CUST_STRING);
        if (account == null || TextUtils.isEmpty(custString)) {
            return "";
        }
        // Without the $STR$ prefix the global form is not used and an empty string is returned,
        // which callers treat as nothing to apply.
        if (custString.startsWith(SIGNATURE_FLAG_FOLLOW_LANGUAGE)) {
            // skips the flag and the character after it
            custString = custString.substring(6);
        } else {
            return "";
        }

        // Check if there is LOGO in the current string
        if (custString.startsWith(SIGNATURE_FLAG_LOGO)) {
            custString = custString.substring(SIGNATURE_FLAG_LOGO.length());
            // The logo name ends one character before the first '#': for "AB1 #mk text", index is
            // 3 and logoName is AB1. If the marketing name starts with it and #mk is present, the
            // name and separator are dropped, leaving "#mk text". Otherwise the logo text stays in
            // the signature; with no '#', logoName is empty.
            int index = custString.indexOf("#") - 1;
            String logoName = custString.substring(0, Math.max(index, 0));
            if (index >= 0 && custString.contains(MK) && !TextUtils.isEmpty(mMarketingName)
                    && mMarketingName.startsWith(logoName)) {
                custString = custString.substring(index + 1);
            }
        }

        if (custString.contains(MK) && !TextUtils.isEmpty(mMarketingName)) {
            // Every occurrence of #mk is replaced; as a regex, #mk matches literally.
            custString = custString.replaceAll(MK, mMarketingName);
        }
        // The expanded text is inserted into a localized resource format string to form the final
        // signature.
        custString = mContext.getResources().getString(R.string.email_global_signature_custom,
                custString);
        return custString;
    }

    private void setGlobalSignatureFlag(Context context, long accountId, String emailAddress,
            boolean flag) {
        SharedPreferences mailFlag = context.getSharedPreferences(
                ACCOUNT_SIGNATURE_FLAG_CONFIG, 0);
        // commit writes the change synchronously before returning.
        mailFlag.edit().putBoolean(constructSignatureGlobalFlagKey(accountId, emailAddress),
                flag).commit();
    }

    @Override
    public boolean isCustSignatureByMccMnc() {
        String signStyle = HnUtility.getSettingString(mContext, "email_cust_signature");
        // A non-empty email_cust_signature setting counts as enabled; its value is not otherwise
        // used here.
        return !TextUtils.isEmpty(signStyle);
    }

    @Override
    public boolean isCustSignatureWithProductName() {
        return "true".equals(HnUtility.getSettingString(mContext,
                "email_signature_with_productname"));
    }

    @Override
    public int isEmailSignatureWithLanguage() {
        // Returns the raw setting value, or 0 when it is not set.
        return HnUtility.getSettingInt(mContext, "email_signature_with_language", 0);
    }

    @Override
    public boolean isSignatureWithGlobalCustom() {
        String custString = HnUtility.getSettingString(mContext,
                EMAIL_SIGNATURE_CUST_STRING);
        // This is the same $STR$ prefix test that getSignatureWithGlobalCustom requires before it
        // produces a signature.
        return !TextUtils.isEmpty(custString)
                && custString.startsWith(SIGNATURE_FLAG_FOLLOW_LANGUAGE);
    }

    /**
     * Delete Signature Global Switch
     */
    @Override
    public void removeSignatureFlag(Context context, long accountId, String emailAddress) {
        if (context == null) {
            LogUtils.info(TAG, "removeSignatureFlag->context is null");
        } else if (!TextUtils.isEmpty(emailAddress)) {
            LogUtils.infoIfEnabled(TAG, "removeSignatureFlag->removeSignatureFlag ,accountId : "
                    + accountId);
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    ACCOUNT_SIGNATURE_FLAG_CONFIG,
                    0);
            String key = constructSignatureGlobalFlagKey(accountId, emailAddress);
            // Only an existing key is removed; an empty address or a null context changes nothing.
            if (sharedPrefs.contains(key)) {
                sharedPrefs.edit().remove(key).commit();
            }
        } else {
            LogUtils.info(TAG, "removeSignatureFlag->emailAddress isEmpty");
        }
    }

    @Override
    public void setSignatureWithCanada(Account account) {
        if (account != null) {
            // Canada
            LogUtils.info(TAG, "custSignature- setting bell customized signature");
            account.setSignature(
                    mContext.getResources().getString(R
                            .string.honor_default_email_signature_bell));
        }
    }

    @Override
    public void setSignatureWithGlobalCustom(Account account) {
        String globalCustom = getSignatureWithGlobalCustom(account);
        if (account != null && !TextUtils.isEmpty(globalCustom)) {
            account.setSignature(globalCustom);
        }
    }

    @Override
    public void setSignatureWithProductName(Account account) {
        // Placeholders are replaced in the raw setting without needing the $STR$ flag. #mk becomes
        // the marketing name when there is one, and #mn, #pn and #bn become the build model,
        // product and brand.
        String signature = HnUtility.getSettingString(mContext, EMAIL_SIGNATURE_CUST_STRING);
        // using original signature style , such as #mk #pn and #bn
        if (!TextUtils.isEmpty(signature)) {
            if (!TextUtils.isEmpty(mMarketingName)) {
                signature = signature.replaceAll(MK, mMarketingName);
            }
            signature = signature.replaceAll("#mn", Build.MODEL);
            signature = signature.replaceAll("#pn", Build.PRODUCT);
            signature = signature.replaceAll("#bn", Build.BRAND);
            account.setSignature(signature);
        }
    }

    @Override
    public void updateGlobalSignature(Context context, Account account, String oldSignature,
            boolean isGlobalSwitch) {

        // Computed first; with no account or no global custom signature, nothing changes, not even
        // the flag.
        String newSignature = getSignatureWithGlobalCustom(account);
        if (account == null || TextUtils.isEmpty(newSignature)) {
            return;
        }
        boolean defaultSign = getGlobalSignatureFlag(context, account.getId(),
                account.getEmailAddress());
        // The stored signature is replaced and persisted only when three things hold:
        // isGlobalSwitch is true, the flag saved by an earlier call is true, and the account's
        // current signature differs from oldSignature.
        if (isGlobalSwitch && !TextUtils.equals(account.getSignature(), oldSignature)
                && defaultSign) {
            ContentValues contentValues = new ContentValues();
            account.setSignature(newSignature);
            contentValues.put("signature", newSignature);
            account.update(context, contentValues);
        }
        // The flag is rewritten on every call that reaches this point. It is true when the
        // account's signature now equals the global one, which lets a later call replace it after
        // the global string changes.
        setGlobalSignatureFlag(context, account.getId(), account.getEmailAddress(),
                TextUtils.equals(account.getSignature(), newSignature));
    }
}
