/*
 * Default security policy hooks that do nothing: each method returns its input unchanged, returns
 * false, or returns nothing, and the constructor ignores its context. HnCustSecurityPolicyImpl
 * overrides some of them, so callers can call any hook without checking which class they hold.
 */
package com.android.email;

import android.content.ComponentName;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

public class HnCustSecurityPolicy {
    public HnCustSecurityPolicy(Context context) {
    }

    public int updateInactiveReasons(Policy policy, ComponentName adminInfo, int inactiveReasons) {
        return inactiveReasons;
    }

    public boolean setRoamingSettingToManualForAll(Context context) {
        return false;
    }

    public void setActivePoliciesExtend() {
    }

    public String[] checkAndUpdateContentProjection(String[] projection) {
        return projection;
    }

    public void showSecurityNotification(Context mContext, Account account) {
    }

    public void updateAggregatePolicy(Policy aggregatePolicy, Policy accountPolicy) {
    }

    public void setActivePolicyAllowSimplePassword(ComponentName adminName, Policy accountPolicy) {
    }
}
