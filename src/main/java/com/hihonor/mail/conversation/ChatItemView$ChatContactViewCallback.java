/*
 * Forwards contact-data update notifications from a ContactDataInfo to the owning item view.
 */
package com.hihonor.mail.conversation;

import com.hihonor.mail.ui.ContactDataInfo;

class ChatItemView$ChatContactViewCallback implements ContactDataInfo.ContactDataUpdateCallback {
    final ChatItemView chatItemView;

    ChatItemView$ChatContactViewCallback(ChatItemView chatItemView) {
        this.chatItemView = chatItemView;
    }

    @Override
    public void onContactUpdated(String str) {
        // The updated string argument is ignored, so any update makes the view react through its
        // abstract onContactDataChanged.
        this.chatItemView.onContactDataChanged();
    }
}
