/*
 * Opens ValidateAccountActivity when MailPrefs reports that validation is needed on next launch,
 * but only when HnCustUtilityImpl.IS_ATT is true. EmailApplication calls it on every activity
 * resume. The preference is only read here, so the activity starts again on each resume until
 * something else clears it.
 */
package com.android.email;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.android.baseutils.LogUtils;
import com.android.mail.preferences.MailPrefs;
import com.hihonor.email.activity.setup.snt.ValidateAccountActivity;

public class HnCustEmailApplicationImpl extends HnCustEmailApplication {
    private static final String TAG = "HnCustEmailApplicationImpl";

    @Override
    public void startAccountsValidationActivityIfNeeded(Context context) {
        if (!HnCustUtilityImpl.IS_ATT) {
            return;
        }
        if (context == null) {
            return;
        }
        // Don't start ValidateAccountActivity from itself.
        if (context instanceof ValidateAccountActivity) {
            return;
        }
        boolean isNeedValidateAccount = MailPrefs.getInstance(
                context).isNeedValidateAccountOnNextLaunch();
        if (isNeedValidateAccount) {
            Intent intent = new Intent(context, ValidateAccountActivity.class);
            try {
                // A missing activity is logged instead of crashing the resumed activity's
                // callback.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG, "Activity not found exception");
            }
        }
    }
}
