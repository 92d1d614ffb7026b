package com.android.emailcommon.service;

import android.content.Context;

import com.android.email.SecurityPolicy;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

/**
 * The security policy operations that the Exchange code asks of the app; they run in this
 * process through SecurityPolicy.
 */
public final class PolicyServiceProxy {
    private PolicyServiceProxy() {
    }

    /** Whether the device currently meets the policy; a null policy is met by any device. */
    public static boolean isActive(Context context, Policy policy) {
        return SecurityPolicy.getInstance(context).isActive(policy);
    }

    /** Stores the policy the server sent for the account together with its policy key. */
    public static void setAccountPolicy(Context context, long accountId, Policy policy,
            String securityKey) {
        SecurityPolicy.getInstance(context).setAccountPolicy(accountId, policy, securityKey);
    }

    /** The same as setAccountPolicy, with the key before the policy. */
    public static void setAccountPolicyEx(Context context, long accountId, String securityKey,
            Policy policy) {
        setAccountPolicy(context, accountId, policy, securityKey);
    }

    /** Holds or releases the account's sync until the device meets its policy. */
    public static void setAccountHoldFlag(Context context, Account account, boolean hold) {
        SecurityPolicy.getInstance(context).setAccountHoldFlag(account.id, hold);
    }

    /** Carries out a wipe the server ordered. */
    public static void remoteWipe(Context context) {
        SecurityPolicy.getInstance(context).remoteWipe();
    }
}
