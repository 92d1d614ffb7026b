/*
 * Only the exact string "pop3" with a non-null context and conversation yields a
 * PopLoadMoreController. Every other case returns null, which callers must handle.
 */
package com.hihonor.mail.ui;

import android.content.Context;

import com.android.mail.providers.Conversation;

public class LoadMoreControllerFactory {
    private LoadMoreControllerFactory() {

    }

    public static AbstractLoadMoreController create(Context context, Conversation conversation,
                                                    String protocol) {
        if ("pop3".equals(protocol)
                && context != null
                && conversation != null) {
            return new PopLoadMoreController(context, conversation);
        }

        return null;
    }
}
