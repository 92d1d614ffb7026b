/*
 * Callback that EmailRecipientAdapter invokes whenever it builds a non-empty suggestion list.
 */
package com.hihonor.mail.chips;

public interface EmailRecipientAdapter$Callback {
    void onRecipientsReady();
}
