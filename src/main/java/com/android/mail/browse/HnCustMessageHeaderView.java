package com.android.mail.browse;

import android.content.Context;

import com.android.mail.providers.Message;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

/**
 * Default hooks all do nothing and the context is ignored. HnCustMessageHeaderViewImpl overrides
 * linkifySubject and setMessageDetailsExtend.
 */
public class HnCustMessageHeaderView {
    public HnCustMessageHeaderView(Context mContext) {
    }

    /**
     * Set address for email group
     *
     * @param message (Message)
     */
    public void setAddressForEmailGroup(Message message) {
    }

    /**
     * Add the group button
     *
     * @param messageHeaderView (MessageHeaderView)
     */
    public void addCreateEmailGroupView(MessageHeaderView messageHeaderView) {
    }

    /**
     * Set button visibility
     *
     * @param visible (boolean)
     */
    public void setGroupButtonVisibility(boolean visible) {
    }

    /**
     * Set message details (Extend)
     *
     * @param message           (Message)
     * @param messageHeaderView (MessageHeaderView)
     */
    public void setMessageDetailsExtend(Message message, MessageHeaderView messageHeaderView) {
    }

    /**
     * Linkify the subject
     *
     * @param subjectTextView (HwTextView)
     */
    public void linkifySubject(HwTextView subjectTextView) {
    }
}
