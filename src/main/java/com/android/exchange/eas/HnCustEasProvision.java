/*
 * Default provisioning hook that returns the status it is given, unchanged.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Policy;

public class HnCustEasProvision {
    public String getStatus(Context context, String status, Policy policy, int count) {
        return status;
    }
}
