/*
 * Removes the no-matches placeholder when its timeout message arrives. It acts only for message 1
 * while the placeholder (contact id -9999) is still the sole entry, so real results that arrived
 * meanwhile are kept.
 */
package com.hihonor.mail.chips;

import android.os.Handler;
import android.os.Message;

class HnCustBaseRecipientAdapterImpl$TimeoutHandler extends Handler {
    final HnCustBaseRecipientAdapterImpl outer;

    HnCustBaseRecipientAdapterImpl$TimeoutHandler(HnCustBaseRecipientAdapterImpl impl) {
        this.outer = impl;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && this.outer.mBaseRecipientAdapter.getEntries().size() == 1 && ((RecipientEntry) this.outer.mBaseRecipientAdapter.getEntries().get(0)).getContactId() == -9999) {
            this.outer.mBaseRecipientAdapter.getEntries().remove(0);
            // The shortened list is passed back to updateEntries so the shown suggestions are
            // refreshed.
            this.outer.mBaseRecipientAdapter.updateEntries(this.outer.mBaseRecipientAdapter.getEntries());
        }
    }
}
