package com.hihonor.mail.utils;

import com.android.emailcommon.mail.MessagingException;
import com.android.mail.ui.HnCustMailActionBarViewImpl;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustMessagingExceptionStringsImpl extends HnCustMessagingExceptionStrings {

    /**
     * Maps send failures (218: too large, 219: retry failed) to a message
     * resource; other errors map to the network error string.
     *
     * @param exception message exception
     * @return resource id
     */
    @Override
    public int getMessagingExceptionStrings(MessagingException exception) {
        int errorCode = exception.getExceptionType();
        switch (errorCode) {
            case 218:
                return R.string.send_too_large_fail_please_edit_the_message;
            case 219:
                // For 219 the string depends on the static flag IS_RESTRICT_DRAFT_MOVE of
                // HnCustMailActionBarViewImpl.
                return HnCustMailActionBarViewImpl.IS_RESTRICT_DRAFT_MOVE
                        ? R.string.notification_failed_title : R.string.send_retry_fail_message;
            default:
                return R.string.status_network_error;
        }
    }

    public boolean isEnableSendRetryFail() {
        // send retry fail error enabel :true; disable false;
        String enableState =
                HnUtility.getSettingString(HnUtils.getAppContext(), "email_send_retry");
        return "true".equals(enableState);
    }

    public boolean isEnableSendTooLarge() {
        // send too large error enabel :true; disable false;
        String enableState =
                HnUtility.getSettingString(HnUtils.getAppContext(), "showSendMailfailToast");
        return "true".equals(enableState);
    }

    @Override
    public boolean isEnableSendTooLargeOrSendRetryFail() {
        // Both settings are read again on every call. The retry setting is read only when the
        // too-large setting is not "true".
        return isEnableSendTooLarge() || isEnableSendRetryFail();
    }

    @Override
    public boolean isSendTooLargeOrSendRetryFailException(MessagingException exception) {
        // Keep these codes the same as the ones mapped in getMessagingExceptionStrings.
        return exception.getExceptionType() == 218
                || exception.getExceptionType() == 219;
    }
}
