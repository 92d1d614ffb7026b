/*
 * Load-more view for the chat list that keeps the parent's visibility handling and also shows its
 * icon in one visibility state only, hiding it with GONE in all others.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.util.AttributeSet;

import com.hihonor.mail.ui.PopLoadMoreView;

public class ChatLoadMoreView extends PopLoadMoreView {
    public ChatLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewVisibility(int viewVisibility) {
        super.setViewVisibility(viewVisibility);
        // the icon is only shown in state 3
        boolean visible = viewVisibility == 3;
        setIconVisibility(visible ? VISIBLE : GONE);
    }
}
