package com.hihonor.emailcommon;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.emailcommon.provider.EmailContent;

/**
 * Keeps a reply in the chat (conversation) of the message it answers: the reply takes the
 * original's chat id, and the original's Message-ID is added to the reply's references.
 */
public final class AggregationStrategy {
    private AggregationStrategy() {
    }

    /** Fills the chat fields of a reply that is being built. */
    public static void aggregateReply(Context context, EmailContent.Message reply,
            EmailContent.Message original) {
        if (reply == null || original == null) {
            return;
        }
        if (!TextUtils.isEmpty(original.chatId)) {
            reply.chatId = original.chatId;
        }
        reply.referencesIds = appendReference(original.referencesIds, original.messageId);
    }

    /** Same for a draft replying to source; a draft already saved is updated in the provider. */
    public static void updateAggregationFromReply(Context context, EmailContent.Message draft,
            EmailContent.Message source) {
        if (draft == null || source == null) {
            return;
        }
        aggregateReply(context, draft, source);
        if (draft.isSaved() && context != null) {
            ContentValues values = new ContentValues();
            values.put(EmailContent.MessageColumns.CHAT_ID, draft.chatId);
            values.put(EmailContent.MessageColumns.REFERENCES_IDS, draft.referencesIds);
            EmailContent.update(context, EmailContent.Message.CONTENT_URI, draft.id, values);
        }
    }

    /** The references list with the id added at the end, unless it is empty or already there. */
    private static String appendReference(String references, String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return references;
        }
        if (TextUtils.isEmpty(references)) {
            return messageId;
        }
        return references.contains(messageId) ? references : references + " " + messageId;
    }
}
