/*
 * Default, disabled behaviour: both lookups return the given string unchanged, and isCustEnable
 * reports false.
 */
package com.android.email.activity.setup;

import android.content.Context;

public class HnCustAccountSetupNames {
	public String getMailIdBasedOnMncMcc(Context context, String str) {
        return str;
    }

    public boolean isCustEnable() {
        return false;
    }

	public String getDescriptionBasedOnMncMcc(Context context, String str) {
        return str;
    }
}
