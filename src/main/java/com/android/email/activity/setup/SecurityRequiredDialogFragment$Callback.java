/*
 * Lets the host activity learn whether the security-policies dialog was accepted.
 */
package com.android.email.activity.setup;

public interface SecurityRequiredDialogFragment$Callback {
    void onSecurityPoliciesResult(boolean z);
}
