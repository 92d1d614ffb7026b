/*
 * Default customization hook whose validation method does nothing.
 */
package com.android.email;

import android.content.Context;

public class HnCustEmailApplication {
    public void startAccountsValidationActivityIfNeeded(Context context) {
    }
}
