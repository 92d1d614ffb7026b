/*
 * A clickable span that opens or creates a contact for one email address and draws without the
 * usual link underline.
 */
package com.hihonor.mail.conversation;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The address is fixed at construction, so each span in a tip message is bound to its own
 * recipient.
 */
class ChatItemView$AddressClick extends ClickableSpan {
    private String address;
    final ChatItemView chatItemView;

    ChatItemView$AddressClick(ChatItemView chatItemView, String address) {
        super();
        this.chatItemView = chatItemView;
        this.address = address;
    }

    @Override
    public void onClick(View view) {
        this.chatItemView.openContactForAddress(this.address);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // The link colour set by the superclass is kept; only the underline is removed.
        textPaint.setUnderlineText(false);
    }
}
