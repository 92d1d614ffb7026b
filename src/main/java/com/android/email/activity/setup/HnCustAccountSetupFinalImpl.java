/*
 * Customizes the final account-setup step with checks that system properties or settings switch
 * on. Before a preconfigured auto setup finishes, the outgoing and incoming HostAuth ports are
 * checked, and when one is flagged a warning dialog takes over and the caller is told so.
 * getProtocolType must run before restoreTemplate: the first stores a protocol string from the
 * launching intent, and the second selects the provider field option equal to it. Another step
 * marks the new account for manual sync while roaming, on a background thread. Email domains are
 * matched against a comma-separated list from system settings.
 */
package com.android.email.activity.setup;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.email.HnCustUtilityImpl;
import com.android.emailcommon.VendorPolicyLoader.Provider;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.utils.LogUtils;
import com.hihonor.email.activity.setup.HnCustSyncScheduleActivityImpl;
import com.hihonor.emailcommon.utility.HnUtility;

public class HnCustAccountSetupFinalImpl extends HnCustAccountSetupFinal {
    private static final String TAG = "HnCustAccountSetupFinalImpl";
    /**
     * Read once at class load. When the property is not exactly "true", both protocol-type methods
     * do nothing.
     */
    private static final boolean IS_SUPPORT_PROTOCOL_TYPE =
            "true".equals(HnUtility.invokeSystemProperties("ro.config.em_match_protocol", "false", "get"));
    /**
     * Set by getProtocolType and read by restoreTemplate. It stays null until an intent carries
     * the extra.
     */
    private String mProtocolType = null;

    private void showUnencryptedPortWarningDialog(FragmentManager fragmentManager, final int checkItems) {
        HnCustEncryptedPortDialogFragment dialogFragment =
                HnCustEncryptedPortDialogFragment.newInstance(checkItems);
        dialogFragment.show(fragmentManager, "HnCustEncryptedPortDialogFragment");
    }

    @Override
    public boolean isEncryptedPort() {
        if (!HnCustUtilityImpl.isUnencryptedPortCheckSupported()) {
            return true;
        }
        // A read consumes the flag. After setCustIsUnencryptedPortFlag(true), the first call
        // returns false and resets the flag, so a second call returns true.
        boolean result = !mIsUnencryptedPortFlag;
        if (mIsUnencryptedPortFlag) {
            /* set default value */
            mIsUnencryptedPortFlag = false;
        }
        return result;
    }

    @Override
    public void setCustIsUnencryptedPortFlag(boolean unencryptedPortFlag) {
        if (!HnCustUtilityImpl.isUnencryptedPortCheckSupported()) {
            return;
        }
        mIsUnencryptedPortFlag = unencryptedPortFlag;
    }

    @Override
    public boolean checkUnencryptedPortForPreConfigAutoSetup(Context context, FragmentManager fragmentManager,
            Provider mProvider, SetupDataFragment setupDataFragment, int checkItems) {
        if (!HnCustUtilityImpl.isUnencryptedPortCheckSupported()) {
            return false;
        }

        if (context == null || fragmentManager == null || setupDataFragment == null || mProvider == null) {
            return false;
        }

        Account account = setupDataFragment.getAccount();
        if (account == null) {
            return false;
        }

        if (mProvider.note != null) {
            return false;
        }

        HostAuth senderSetting = account.getHostAuthRecv(context);
        HostAuth outgoingSetting = account.getHostAuthSend(context);
        // Only the two lowest flag bits are tested, and isSecurity is true when neither is set. It
        // is passed only for the outgoing port; the incoming check always passes false.
        boolean isSecurity = outgoingSetting != null
                && ((outgoingSetting.flags & 3) == 0);
        // The outgoing port is checked first and at most one dialog is shown. Returning true tells
        // the caller that the dialog now owns the flow.
        if (outgoingSetting != null
                && HnCustUtilityImpl.isUnencryptedPort(outgoingSetting.port, isSecurity)) {
            showUnencryptedPortWarningDialog(fragmentManager, checkItems);
            return true;
        } else if (senderSetting != null
                && HnCustUtilityImpl.isUnencryptedPort(senderSetting.port, false)) {
            showUnencryptedPortWarningDialog(fragmentManager, checkItems);
            return true;
        }

        return false;
    }

    @Override
    public boolean isCustDomain(Context context, String email) {
        boolean result =  false;
        if (context == null || TextUtils.isEmpty(email)) {
            return result;
        }
        // Because of split("@"), the domain is the second piece: "a@b@c" yields "b". An address
        // with no "@" gives false.
        String[] splitEmail = email.split("@");
        if (splitEmail.length > 1) {
            String domain = splitEmail[1].trim();
            ContentResolver resolver = context.getContentResolver();
            String mailDomain = Settings.System.getString(resolver, "hw_cust_domain");
            if (!TextUtils.isEmpty(mailDomain)) {
                String[] domainArray  = mailDomain.split(",");
                for (String mdomain : domainArray) {
                    if (domain.equalsIgnoreCase(mdomain.trim())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void getProtocolType(final Intent intent) {
        if (!IS_SUPPORT_PROTOCOL_TYPE || (intent == null)) {
            return;
        }
        // A missing extra sets the field back to null, and restoreTemplate then returns false.
        mProtocolType = intent.getStringExtra("protocol_type");
        LogUtils.infoIfEnabled(TAG, "protocol_type = " + mProtocolType);
    }

    @Override
    public boolean restoreTemplate(final Provider mProvider) {
        if (!IS_SUPPORT_PROTOCOL_TYPE || (mProvider == null)) {
            return false;
        }
        final int size = mProvider.fieldOptions.size();
        for (int i = 0; i < size; i++) {
            // The first option equal to the stored protocol is selected, and the comparison is
            // case-sensitive.
            if ((mProtocolType != null) && mProtocolType.equals(mProvider.fieldOptions.get(i))) {
                LogUtils.infoIfEnabled(TAG, "Match field options: protocol = " + mProvider.fieldOptions.get(i));
                mProvider.selectFieldOption(i);
                return true;
            }
        }

        return false;
    }

    @Override
    public void checkAndUpdateManualInRoamingSetting(Context context, final SetupDataFragment setupDataFragment) {
        if (!HnCustSyncScheduleActivityImpl.isSupportManualSyncInRoaming() || (context == null) || (setupDataFragment == null)
                || (setupDataFragment.getAccount() == null)) {
            return;
        }

        final Account account = setupDataFragment.getAccount();
        // The task keeps the application context, so it does not hold the caller's context while
        // it runs.
        final Context applicationContext = context.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            private static final int MANUAL = 1;

            @Override
            protected Void doInBackground(final Void... params) {
                // The policy is checked on the background thread, before any database write.
                if (!HnCustSyncScheduleActivityImpl.isManualInRoamingPolicySet(applicationContext)) {
                    return null;
                }

                if (account == null) {
                    return null;
                }

                final ContentValues cv = new ContentValues();
                cv.put("isManualSyncInRoaming", MANUAL);
                // AccountPreferences is updated only when the database update reports at least one
                // changed row, which keeps the two in step.
                if (account.update(applicationContext, cv) > 0) {
                    final AccountPreferences accountPreferences = AccountPreferences.getInstance(applicationContext,
                            account.getEmailAddress());
                    accountPreferences.setManualSyncWhileRoaming(true);
                }

                return null;
            }
        }.execute();
    }
}
