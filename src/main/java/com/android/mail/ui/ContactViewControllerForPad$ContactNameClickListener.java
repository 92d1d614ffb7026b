/*
 * Click handler for the contact name in the pad conversation header, which opens a contact dialog
 * for the first message's sender. It picks the address and display name to show, and switches to a
 * chat-style name for chat conversations when chat mode is available. In Sent or Drafts folders it
 * rebuilds both from the message's sender fields instead. The dialog is anchored in the
 * controller's parentView, so bindViews must have run first.
 */
package com.android.mail.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.MessageInfo;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.mail.conversation.RecipientAddressUtils;
import com.hihonor.mail.utils.CommonHelper;

class ContactViewControllerForPad$ContactNameClickListener implements View.OnClickListener {
    final ContactViewControllerForPad viewController;
    final MessageInfo messageInfo;
    final ConversationMessage message;
    final Context context;

    ContactViewControllerForPad$ContactNameClickListener(ContactViewControllerForPad viewController, MessageInfo messageInfo,
            ConversationMessage message, Context context) {
        this.viewController = viewController;
        this.messageInfo = messageInfo;
        this.message = message;
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            String emailAddress = this.messageInfo.email;
            String ciData = this.messageInfo.name;
            Conversation conversation = this.message.getConversation();
            // Chat conversations show the name resolved from the address rather than the stored
            // message name, but only while chat mode is on and a chat-enabled account exists.
            if ((this.viewController.isChatAvailable(this.context)) && (conversation != null)
                    && (ChatUtils.isChat(conversation.chatType))) {
                ciData = RecipientAddressUtils.getDisplayName(emailAddress, null);
            }
            boolean isCheckAdd = true;
            // In Sent and Drafts the dialog shows the address built from the sender fields, and
            // isCheckAdd is cleared; if those fields cannot be parsed, the click stops with a
            // warning.
            if (this.viewController.isSentOrDrafts())
            {
                Address address = Address.create(this.messageInfo.sender, this.messageInfo.senderAddress,
                        this.messageInfo.senderPersonal, ciData, emailAddress);
                if (address == null)
                {
                    LogUtils.w("ContactViewControllerForPad", "ContactNameForPad setOnClickListener address illegal");
                    return;
                }
                emailAddress = address.getAddress();
                ciData = address.getPersonal();
                isCheckAdd = false;
            }
            Uri photoUri = this.message.uri;
            CommonHelper.showContactDialogWithType(this.context, this.viewController.parentView, emailAddress, ciData,
                    photoUri, isCheckAdd, 0);
        }
        catch (RuntimeException ex)
        {
            // Any runtime failure while building or showing the dialog is logged, and the click is
            // dropped.
            LogUtils.w("ContactViewControllerForPad", "getContactPhotoView->Exception ex: ", ex);
        }
    }
}
