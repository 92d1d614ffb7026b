/*
 * Listener told when a recipient search starts and when it finishes.
 */
package com.hihonor.mail.chips;

public interface HnCustBaseRecipientAdapter$SearchingObserver {
    void onSearchFinish();

    void onSearchStart();
}
