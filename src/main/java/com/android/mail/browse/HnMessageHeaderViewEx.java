package com.android.mail.browse;

import com.hihonor.extemsion.HnExtensionUtils;

/**
 * Extension for MessageHeaderView.
 */
public class HnMessageHeaderViewEx {
    /**
     * Gets the instance from the client-defined extension; without one, this base class, whose
     * methods do nothing, is used.
     */
    public static HnMessageHeaderViewEx getInstance() {
        HnMessageHeaderViewEx impl =
                (HnMessageHeaderViewEx) HnExtensionUtils.createObj(HnMessageHeaderViewEx.class);
        return impl == null ? new HnMessageHeaderViewEx() : impl;
    }

    /** Shows the signature or encryption state of the message in the header. */
    public void showSignOrEncryptIcon(MessageHeaderView headerView, int sigStatus) {
    }
}
