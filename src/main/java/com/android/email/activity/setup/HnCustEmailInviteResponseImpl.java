/*
 * Enables the invite-response customization and checks, on each call, whether the
 * "hn_show_calendar_invite_dialog" setting is "true". When it is, a response with non-empty body
 * text goes through updateMailboxName with that text, and the toast names the chosen reply.
 * Otherwise responses fall back to setSyncFrequency and a single generic confirmation toast.
 */
package com.android.email.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.service.EmailServiceProxy;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

/* HnCustEmailInviteResponseImpl,
 * which override HnCustEmailInviteResponse
 */
public class HnCustEmailInviteResponseImpl extends HnCustEmailInviteResponse {
    public static final String ACTION_MEETING_RESPONSE_WITH_COMMENT =
            "com.android.email.intent.action.MEETING_RESPONSE_WITH_COMMENT";
    private static final String TAG = "HnCustEmailInviteResponseImpl";
    /**
     * Read once at class load from a system property, so later changes to the property are not
     * seen.
     */
    private static boolean sIsSkipCalInviteMsgDelete =
            "true".equals(HnUtility.invokeSystemProperties("ro.config.skip_cal_inv_msg_del", "false", "get"));
    private Context mContext;

    public HnCustEmailInviteResponseImpl(Context context) {
        super(context);
        mContext = context;
    }

    /* judge this cust value is true or false */
    @Override
    public boolean isCustEnable() {
        return true;
    }

    public boolean isEmailInviteResponseCustomized(Context context) {
        // Read on every call, so a change to the setting takes effect without recreating this
        // object.
        return "true".equals(HnUtility.getSettingString(context, "hn_show_calendar_invite_dialog"));
    }

    @Override
    public boolean isEqualMeetingAction(String action) {
        return ACTION_MEETING_RESPONSE_WITH_COMMENT.equals(action) ? true : false;
    }

    public boolean isSkipCalInviteMsgDelete() {
        return sIsSkipCalInviteMsgDelete ? true : false;
    }

    @Override
    public void sendEditedMeetingResponseIfEdited(Context context,
            ContentValues bodyContent, long messageId, int id, EmailServiceProxy serviceProxy) {
        if (context == null || serviceProxy == null) {
            return;
        }

        // Body text is read from the "bodyText" key. A null ContentValues or empty text takes the
        // same path as the non-customized case.
        if (isEmailInviteResponseCustomized(context) && bodyContent != null) {
            String body = bodyContent.getAsString("bodyText");
            if (!TextUtils.isEmpty(body)) {
                serviceProxy.updateMailboxName(messageId, id, body);
            } else {
                serviceProxy.setSyncFrequency(messageId, id);
            }
        } else {
            serviceProxy.setSyncFrequency(messageId, id);
        }
    }

    @Override
    public void showToastTip(int flag) {
        if (isEmailInviteResponseCustomized(mContext)) {
            int resId = -1;
            // Example: flag 2 shows the maybe toast, while flag 4 or any other unlisted value
            // shows nothing.
            switch (flag) {
                case 1:
                    resId = R.string.message_view_invite_toast_yes;
                    break;
                case 3:
                    resId = R.string.message_view_invite_toast_no;
                    break;
                case 2:
                    resId = R.string.message_view_invite_toast_maybe;
                    break;
                default:
                    return;
            }
            HnUtils.showLongToastFromRes(mContext, resId);
        } else {
            // Without the customization, every flag except 4 shows the same confirmation toast.
            if (flag == 4) {
                return;
            }
            HnUtils.showLongToastFromRes(mContext, R.string.confirm_response);
        }
    }
}
