/*
 * Rewrites a provisioning status to "3" based on a system property read once when the class loads.
 * With the value "13", any non-empty status other than "1" becomes "3". With "123", status "2"
 * becomes "3" when count is above 0 and the policy applies none of the checked requirements. In
 * every other case, including an empty or null status, the status is returned unchanged.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.Policy;
import com.android.mail.utils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.SDCardEncryptionHelper;

public class HnCustEasProvisionImpl extends HnCustEasProvision {
    private static final Object EAS_POLICY_RESPONSE = HnUtility.invokeSystemProperties("ro.config.eas_policy_response", "", "get");
    private static final String PROVISION_STATUS_NOT_APPLY = "3";
    private static final String STATUS_123_FLAG = "123";
    private static final String STATUS_13_FLAG = "13";
    private static final String TAG = "HnCustEasProvisionImpl";
    private static final int ZERO = 0;

    private boolean anySupportedPolicyApplied(Context context, Policy policy) {
        // True if any listed password, lock, attachment, roaming, lookback or restriction field is
        // set.
        if (policy.passwordMode == 1 || policy.passwordMode == 2 || policy.passwordMinLength != 0 || policy.maxScreenLockTime != 0 || policy.passwordMaxFails != 0 || policy.passwordHistory != 0 || policy.passwordExpirationDays != 0 || policy.dontAllowCamera || policy.hasCustomRestriction || policy.dontAllowAttachments || policy.requireEncryption || policy.requireManualSyncWhenRoaming || policy.passwordRecoveryEnabled || policy.maxAttachmentSize > ZERO || policy.passwordComplexChars != 0 || policy.maxCalendarLookback != 0 || policy.maxEmailLookback != 0) {
            return true;
        }
        // External-storage encryption counts only when deviceSupportsSdCardEncryption also holds.
        return policy.requireEncryptionExternal && deviceSupportsSdCardEncryption(context);
    }

    private boolean deviceSupportsSdCardEncryption(Context context) {
        boolean supported = SDCardEncryptionHelper.deviceSupportsSDCardEncryption();
        if (context == null) {
            return supported;
        }
        // Also true when no external SD card is mounted. A null context skips that check and uses
        // only the support flag.
        return supported || !SDCardEncryptionHelper.isExternalSdCardMounted(context);
    }

    public static boolean enabledPolicyResponse123() {
        return STATUS_123_FLAG.equals(EAS_POLICY_RESPONSE);
    }

    public static boolean enabledPolicyResponse13() {
        return STATUS_13_FLAG.equals(EAS_POLICY_RESPONSE);
    }

    @Override // com.android.exchange.eas.HnCustEasProvision
    public String getStatus(Context context, String status, Policy policy, int count) {
        String message;
        if (TextUtils.isEmpty(status)) {
            return status;
        }
        if (enabledPolicyResponse13() && !"1".equals(status)) {
            message = "changing policy response to 3 over '13' flag";
        } else if (!enabledPolicyResponse123() || policy == null) {
            return status;
        } else {
            boolean anySupportedPolicyApplied = anySupportedPolicyApplied(context, policy);
            // Example: status "2" with count 1 and no policy applied becomes "3". With count 0, or
            // any status but "2", the status is returned as is.
            if (!"2".equals(status) || count <= 0 || anySupportedPolicyApplied) {
                return status;
            }
            message = "changing policy response to status 3 over '123' flag";
        }
        LogUtils.warn(TAG, message);
        return PROVISION_STATUS_NOT_APPLY;
    }
}
