/*
 * Extends the message header view. It shows the invite view for canceled-meeting messages when the
 * calendar-cancel system property is "true". When IS_ATT_OR_CRICKET is set, it also turns web URLs
 * and phone numbers in the subject into links. The property is read once, at construction. The
 * inline match filters apply the same rules as the separate PhoneMatchFilter and WebUrlMatchFilter
 * classes.
 */
package com.android.mail.browse;

import android.content.Context;
import android.text.util.Linkify;
import android.util.Patterns;

import com.android.email.HnCustUtilityImpl;
import com.android.mail.providers.Message;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.ui.HyperLinker;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnCustMessageHeaderViewImpl extends HnCustMessageHeaderView {
    private boolean mIsSupportDeleteCanceledMeeting;

    public HnCustMessageHeaderViewImpl(Context mContext) {
        super(mContext);
        mIsSupportDeleteCanceledMeeting = ("true".equals(HnUtility.invokeSystemProperties(
                "ro.config.calendar_cancel", "false",
                "get")));
    }

    /**
     * Tests bit 0x20 of the message flags, the same bit the conversation list checks.
     */
    private boolean isFlaggedCalendarCancel(Message message) {
        // 0x20 marks a canceled meeting
        return ((message.flags & 0x20L) == 0x20L);
    }

    /**
     * Returns false whenever the property is off, whatever the flags are.
     */
    private boolean isShouldShowInvite(Message message) {
        if (mIsSupportDeleteCanceledMeeting) {
            return isFlaggedCalendarCancel(message);
        }
        return false;
    }

    @Override
    public void linkifySubject(HwTextView subjectTextView) {
        if (HnCustUtilityImpl.IS_ATT_OR_CRICKET && null != subjectTextView) {
            final String subjectText = subjectTextView.getText().toString();
            // Subjects containing unsupported bidi characters are left without links.
            if (HnUtils.containsUnsupportedBidiCharacters(subjectText)) {
                return;
            }
            Linkify.TransformFilter transformFilter = null;
            String[] schemes = {"http://", "rtsp://"};
            Linkify.addLinks(subjectTextView, HyperLinker.WEB_URL_PATTERN, "https://", schemes,
                    new Linkify.MatchFilter() {
                        @Override
                        public boolean acceptMatch(CharSequence s, int start, int end) {
                            return start - 2 < 0 ||
                                    !s.toString().substring(start - 2, end).matches(
                                            Patterns.EMAIL_ADDRESS.toString());
                        }
                    }, transformFilter);
            // Phone numbers are linked after URLs and get the "tel:" prefix.
            Linkify.addLinks(subjectTextView, HyperLinker.PHONE_PATTERN, "tel:",
                    new Linkify.MatchFilter() {
                        @Override
                        public boolean acceptMatch(CharSequence s, int start, int end) {
                            String phoneNum = s.toString().substring(start, end).replaceAll(
                                    "\\s+", "").replace(".", "").replace("-", "");
                            if (phoneNum.length() > 20 || phoneNum.length() < 7) {
                                return false;
                            }
                            return !HyperLinker.PHONE_EXCLUSION_PATTERN.matcher(s.subSequence(start, end)).find();
                        }
                    }, transformFilter);
        }
    }

    @Override
    public void setMessageDetailsExtend(Message message, MessageHeaderView messageHeaderView) {
        // showInvite is called only when the flag check passes; this method never hides the invite
        // view.
        if (isShouldShowInvite(message)) {
            messageHeaderView.showInvite();
        }
    }
}
