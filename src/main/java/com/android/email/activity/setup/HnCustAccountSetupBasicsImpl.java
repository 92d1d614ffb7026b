/*
 * Applies device- and carrier-level customizations to account setup, reading each decision from
 * global settings or system properties through HnUtility. It can mark accounts in configured
 * domains as default, show the username as a hint or as text, prefill or lock login fields, and
 * clear the username on request. It also picks a default sync interval. That interval comes from a
 * domain list that forces 30 when ro.domainbased.sync.interval is "true"; otherwise it comes from
 * a protocol-specific setting refined by a table keyed by SIM operator.
 */
package com.android.email.activity.setup;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.android.emailcommon.provider.Account;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.widget.EmailAutoCompleteTextView;
import com.hihonor.uikit.hwedittext.widget.HwEditText;

public class HnCustAccountSetupBasicsImpl extends HnCustAccountSetupBasics {

    private static final String TAG = "HnCustAccountSetupBasicsImpl";
    private static final String BOOLEAN_STRING_TRUE = "true";
    private static final String SPLIT_CHAR_COMMA = ",";
    private static final int SYNC_INTERVAL_VALUES_LENGTH = 3;
    private static final int SYNC_INTERVAL_THIRTY = 30;
    /**
     * Read once when the class loads, so later changes to the property do not affect this process.
     */
    private static final boolean IS_ALLOW_DOMAIN_SYNC_INTERVAL =
            BOOLEAN_STRING_TRUE.equals(HnUtility
            .invokeSystemProperties("ro.domainbased.sync.interval", "false", "get"));

    @Override
    public void setHintdomainUsername(Context context, HwEditText domain, HwEditText username) {
        if (context == null) {
            return;
        }
        if (isCustHint(context)) {
            if (domain != null) {
                domain.setHint(context.getResources().getString(R.string.hint_domain));

            }
            if (username != null) {
                username.setHint(context.getResources().getString(R.string.hint_username));

            }
        }
    }

    @Override
    public void custDefaultsForProtocol(Context context, SetupDataFragment setupDataFragment) {

        Account account = setupDataFragment.getAccount();
        String defaultList = HnUtility.getSettingString(
                context, "hn_email_default_domain");


        if (!TextUtils.isEmpty(defaultList)) {
            String[] defaultDomainList = defaultList.split(SPLIT_CHAR_COMMA);

            for (String item : defaultDomainList) {
                if (account.getEmailAddress().endsWith(item)) {
                    account.isDefault = true;
                    return;
                }
            }
        }
    }

    @Override
    public void custForEUDemoVersion(Context context, View view,boolean newAccount) {
        // For a new account, setting not_show_Exchange_account to 1 locks the email field.
        // Otherwise, show_default_account set to 1 disables the password eye and fills address and
        // password from the default_account_address and default_account_password settings.
        if (newAccount) {
            if (HnUtility.getSettingInt(context, "not_show_Exchange_account",
                    0) == 1) {
                EmailAutoCompleteTextView userName = (EmailAutoCompleteTextView) view
                        .findViewById(R.id.account_email);
                userName.setEnabled(false);
            }
        } else {
            if (HnUtility.getSettingInt(context, "show_default_account", 0) == 1) {
                view.findViewById(R.id.password_eye).setClickable(false);
                EmailAutoCompleteTextView account_email_address = (EmailAutoCompleteTextView) view
                        .findViewById(R.id.account_email);
                if (account_email_address != null) {
                    String email_address = HnUtility.getSettingString(context,
                            "default_account_address");
                    account_email_address.setText(email_address);
                }
                HwEditText account_email_password = (HwEditText) view
                        .findViewById(R.id.account_password);
                if (account_email_password != null) {
                    String email_password = HnUtility.getSettingString(context,
                            "default_account_password");
                    account_email_password.setText(email_password);

                }
            }
        }
    }

    @Override
    public int getCustBasedDefaultSyncInterval(Context context, String protocol,
                                               String emailAddress, int value) {
        // When the property is on, the domain-based choice replaces the protocol and operator
        // settings entirely.
        if (IS_ALLOW_DOMAIN_SYNC_INTERVAL) {
            return getDomainBasedSynchInterval(context, emailAddress, value);
        }
        return getCustomizedDefaultSyncInterval(context, protocol, value);

    }


    @Override
    public boolean getCustEmailConfig() {
        // True only when msc.config.show_email_hint reads "true"; the "false" default covers an
        // unset property.
        boolean isOperater = BOOLEAN_STRING_TRUE.equals(HnUtility.
                        invokeSystemProperties("msc.config.show_email_hint", "false", "get"));
        return isOperater;

    }

    @Override
    public boolean isCustEnable() {
        return true;
    }

    @Override
    public void modifyCustUserNameView(Context context, EmailAutoCompleteTextView userName, String hintText) {
        if (TextUtils.isEmpty(hintText)) {
            return;
        }
        String hitDomain = HnUtility.getSettingString(context, "hn_email_hit_domain");
        // hitDomain is empty, not cust
        boolean isCust = false;

        if (!TextUtils.isEmpty(hitDomain)) {
            String[] tmpHitDomain = hitDomain.split(",");
            for (String item : tmpHitDomain) {
                if (hintText.endsWith(item)) {
                    isCust = true;
                    break;
                }
            }
        }

        if (isCust) {
            userName.setHint(hintText);
        } else {
            userName.setText(hintText);
        }
    }

    @Override
    public void setEditTextViewEmpty(HwEditText userName, boolean isChanged,
                                     boolean isEdittextEnable,
                                     boolean isNotNameError) {
        // The field is cleared only when hn_em_clearsettings is "true", the field is unchanged and
        // editable, and isNotNameError is false.
        if (userName == null) {
            return;
        }
        if (BOOLEAN_STRING_TRUE.equals(HnUtility.
                getSettingString(HnUtils.getAppContext(), "hn_em_clearsettings"))) {
            if (!isChanged && isEdittextEnable && !isNotNameError) {
                userName.setText("");
            }
        }
    }

    private boolean isCustHint(Context context) {
        boolean ret = BOOLEAN_STRING_TRUE.equals(HnUtility.getSettingString(context, "hn_szlTextView_hint"));
        return ret;
    }


    private int getCustomizedDefaultSyncInterval(Context context, String protocolType,
                                                 int defaultSyncInterval) {
        // The steps run in order: the protocol setting (eas_default_check_interval for "eas" in
        // any case, hndefault_CheckIntervalt otherwise) replaces the caller's value, then a
        // matching operator entry in custSyncIntervalByMccMnc replaces that result.
        int syncInterval = defaultSyncInterval;

        // customizes the default sync interval
        String name = null;
        if ("eas".equalsIgnoreCase(protocolType)) {
            name = "eas_default_check_interval";
        } else {
            name = "hndefault_CheckIntervalt";
        }

        syncInterval = HnUtility.getSettingInt(context, name, syncInterval);

        syncInterval = getCustomizedDefaultSyncIntervalByMccMnc(context,
                "custSyncIntervalByMccMnc", protocolType, syncInterval);

        return syncInterval;
    }

    /**
     * customized defaultSyncInterval by MCCMNC. The setting holds entries separated by ';',
     * each in the form mccmnc:easInterval:otherInterval.
     * @param context android context
     * @param keyInXml key of the setting
     * @param protocolType protocolType
     * @param defaultSyncInterval defaultSyncInterval
     * @return syncInterval
     */
    public int getCustomizedDefaultSyncIntervalByMccMnc(Context context, String keyInXml,
                                                        String protocolType, int defaultSyncInterval) {
        if (context == null || TextUtils.isEmpty(keyInXml)) {
            return defaultSyncInterval;
        }

        if (TextUtils.isEmpty(protocolType)) {
            return defaultSyncInterval;
        }

        String syncIntervalsValue = HnUtility.getSettingString(context, keyInXml);
        if (TextUtils.isEmpty(syncIntervalsValue)) {
            return defaultSyncInterval;
        }

        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return defaultSyncInterval;
        }

        String mccMnc = tm.getSimOperator();
        if (TextUtils.isEmpty(mccMnc)){
            return defaultSyncInterval;
        }


        // With the setting "12345:15:60;67890:5:10" and SIM operator "12345", eas gets "15" and
        // any other protocol gets "60". Entries without exactly three colon-separated parts, or
        // for another operator, are skipped, and the first matching entry decides.
        String[] syncIntervalsList = syncIntervalsValue.split(";");
        for (String item : syncIntervalsList) {
            String[] syncIntervals = item.split(":");
            if (syncIntervals.length != SYNC_INTERVAL_VALUES_LENGTH) {
                continue;
            }
            if (!mccMnc.equals(syncIntervals[0])) {
                continue;
            }
            String defaultSyncIntervalByMcc = null;
            // An empty field for this protocol returns the incoming default without looking at
            // later entries. Because split drops trailing empty strings, "12345:15:" has only two
            // parts and is skipped instead.
            if ("eas".equalsIgnoreCase(protocolType)) {
                if (TextUtils.isEmpty(syncIntervals[1])) {
                    return defaultSyncInterval;
                } else {
                    defaultSyncIntervalByMcc = syncIntervals[1];
                }
            } else {
                if (TextUtils.isEmpty(syncIntervals[SYNC_INTERVAL_VALUES_LENGTH - 1])) {
                    return defaultSyncInterval;
                } else {
                    defaultSyncIntervalByMcc = syncIntervals[SYNC_INTERVAL_VALUES_LENGTH - 1];
                }
            }

            // The field is parsed with HnUtils.parseIntOrDefault, with the incoming default passed
            // as the fallback.
            defaultSyncInterval = HnUtils.parseIntOrDefault(
                    defaultSyncIntervalByMcc, defaultSyncInterval);
            return defaultSyncInterval;
        }

        return defaultSyncInterval;
    }




    private int getDomainBasedSynchInterval(Context context, String from, int defaultSyncInterval) {
        if (TextUtils.isEmpty(from)) {
            return defaultSyncInterval;
        }

        String fromDomain = from.substring(from.indexOf("@"), from.length());

        String until = HnUtility.getSettingString(context, "domain_for_30min_check");

        if (!(TextUtils.isEmpty(until))) {
            String[] untilDomainList = until.split(SPLIT_CHAR_COMMA);
            for (String eachUntilDomain : untilDomainList) {
                if (fromDomain.equals(eachUntilDomain)) {
                    return SYNC_INTERVAL_THIRTY;
                }
            }
        }

        return defaultSyncInterval;
    }
}
