/*
 * Renders a message the user sent. bindConversation sets the send bubble background for the layout
 * direction, binds the send status view when the layout has one, and shows recipient-change tips
 * using the my_tips strings.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.emailcommon.mail.Address;
import com.android.mail.providers.Conversation;
import com.hihonor.email.R;
import com.hihonor.mail.utils.CommonHelper;

import java.util.List;

public class ChatSendItemView extends ChatItemView {
    private ChatSendStatusView sendStatusView;
    public ChatSendItemView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * Covers the same three cases as the receive view: removals only, additions only, or both with
     * added before removed; an empty sender name is passed.
     */
    private void updateTips() {
        if (removedCount == 0 && addedCount == 0) {
            tipsView.setVisibility(View.GONE);
            return;
        }

        List<Address> firstTipsList;
        List<Address> secondTipsList = null;
        int id;

        if (removedCount > 0 && addedCount == 0) {
            id = R.string.easymail_conversation_my_tips2;
            firstTipsList = removedAddresses;
        } else if (removedCount == 0) {
            id = R.string.easymail_conversation_my_tips1;
            firstTipsList = addedAddresses;
        } else {
            id = R.string.easymail_conversation_my_tips3;
            firstTipsList = addedAddresses;
            secondTipsList = removedAddresses;
        }

        showRecipientTips(firstTipsList, secondTipsList, id, "");
    }

    /**
     * Does nothing, so contact changes do not update a sent item.
     */
    @Override
    protected void onContactDataChanged() {

    }

    @Override
    public void bindConversation(final ChatCallback callback, Conversation conversation, Conversation last, int pos,
            View which) {
        super.bindConversation(callback, conversation, last, pos, which);
        if (CommonHelper.isDeviceUsingRtlLanguage(context)) {
            bubbleLayout.setBackground(context.getDrawable(R.drawable.msg_send_bubble_bg_selector));
        } else {
            bubbleLayout.setBackground(context.getDrawable(R.drawable.chat_msg_send_bubble_bg_selector));
        }
        // findViewById returns null when the layout has no send_status view, and binding the
        // status is then skipped.
        if (sendStatusView != null) {
            sendStatusView.bind(callback, conversation);
        }
        updateTips();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sendStatusView = findViewById(R.id.send_status);
    }
}
