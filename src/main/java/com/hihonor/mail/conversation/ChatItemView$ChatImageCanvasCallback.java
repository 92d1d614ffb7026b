/*
 * Redraws the owning item's contact icon whenever its divided image canvas asks to be invalidated.
 */
package com.hihonor.mail.conversation;

import com.android.mail.ui.DividedImageCanvas;

class ChatItemView$ChatImageCanvasCallback implements DividedImageCanvas.InvalidateCallback {
    final ChatItemView chatItemView;

    ChatItemView$ChatImageCanvasCallback(ChatItemView chatItemView) {
        this.chatItemView = chatItemView;
    }

    @Override
    public void invalidate() {
        // The icon is refreshed by copying the canvas bitmap, which refreshContactBitmap skips
        // when that bitmap is null.
        this.chatItemView.refreshContactBitmap();
    }
}
