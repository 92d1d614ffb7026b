/*
 * Answers notification feature questions from global settings and passes vibration setup through.
 * Each flag is read fresh from the app context's setting string on every call and is true only for
 * the exact text "true". The combined check is the OR of the two flags, and vibration setup goes
 * straight to HnCustNotificationUtility.
 */
package com.android.email;

import android.content.Context;

import androidx.core.app.NotificationCompat.Builder;

import com.android.mail.utils.HnCustNotificationUtility;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustNotificationControllerImpl extends HnCustNotificationController {

    @Override
    public boolean isEnableSendTooLarge() {
        return "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast"));
    }

    @Override
    public boolean isEnableSendRetryFail() {
        return "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry"));
    }

    @Override
    public boolean isEnableSendTooLargeOrSendRetryFail() {
        return isEnableSendTooLarge() || isEnableSendRetryFail();
    }

    @Override
    public boolean setNotificationVibrate(Context context, Builder builder) {
        return HnCustNotificationUtility.setNotificationVibrate(context, builder);
    }
}
