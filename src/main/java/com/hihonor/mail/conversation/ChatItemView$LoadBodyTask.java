/*
 * Loads a message's stored body off the main thread, turns it into compact plain text and puts it
 * into the chat bubble. The background step reads the body row for the conversation id and prefers
 * the HTML part, with quoted text stripped, over the plain part. The result is stored on the
 * conversation and shown through bindPreview.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.TextUtilities;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.NotificationUtils;
import com.hihonor.email.R;

class ChatItemView$LoadBodyTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private Conversation conversation;
    final ChatItemView chatItemView;

    ChatItemView$LoadBodyTask(ChatItemView chatItemView, Context context, Conversation conversation) {
        super();
        this.chatItemView = chatItemView;
        this.context = context;
        this.conversation = conversation;
    }

    @Override
    protected String doInBackground(Void... voidArr) {
        // The conversation id is used as the message id for the body lookup.
        EmailContent.Body body = EmailContent.Body.restoreBodyWithMessageId(this.context, this.conversation.id);
        if (body == null) {
            return null;
        }
        String str = !TextUtils.isEmpty(body.htmlContent) ? NotificationUtils.htmlToPlainText(TextUtilities.stripQuotedText(body.htmlContent, this.context.getString(R.string.quoted_message_info))) : body.textContent;
        // Whitespace that follows or precedes line breaks is folded into blank-line pairs, e.g.
        // "a\n   b" becomes "a\n\nb". An empty result becomes "", which keeps null reserved for a
        // missing body row.
        return !TextUtils.isEmpty(str) ? str.replaceAll("\\n\\s+", "\n\n").replaceAll("\\s\\n+", "\n\n").trim() : "";
    }

    @Override
    protected void onPostExecute(String str) {
        super.onPostExecute(str);
        if (str == null) {
            LogUtils.i("ChatItemView", "body is null");
            // With no body row the conversation is left untouched, so the bubble keeps showing the
            // snippet.
            return;
        }
        LogUtils.i("ChatItemView", "onPostExecute " + this.conversation.id);
        // Even an empty string is stored; a non-null body text stops loadBodyIfNeeded from
        // starting another load for this conversation.
        this.conversation.setBodyText(str);
        this.chatItemView.bindPreview(this.conversation, true);
    }
}
