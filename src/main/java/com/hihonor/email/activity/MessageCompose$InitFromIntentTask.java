/*
 * Builds the initial compose text from an incoming intent in the background and hands it, together
 * with the intent, to initFromIntent when the task completes. HTML from HnNotpadUtils takes
 * priority and is always sanitized. Otherwise the intent's own text is used, and it is sanitized
 * only when the intent type is text/html.
 */
package com.hihonor.email.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.utils.HtmlSanitizer;
import com.hihonor.email.utils.HnNotpadUtils;

/**
 * 调用解析分享笔记内容
 */
class MessageCompose$InitFromIntentTask extends EmailAsyncTask<Void, Void, CharSequence> {
    final MessageCompose messageCompose;

    /** 需要初始化的intent */
    Intent intent;

    MessageCompose$InitFromIntentTask(MessageCompose compose, Intent intent) {
        super(compose.asyncHandler);
        this.messageCompose = compose;
        this.intent = intent;
    }

    @Override
    protected CharSequence doInBackground(Void... params) {
        CharSequence result;
        CharSequence extraHtmlText = HnNotpadUtils.getNotepadHtmlContent(intent);
        // 判断notepad传过来的HTML内容是否有值
        if (!TextUtils.isEmpty(extraHtmlText)) {
            result = HtmlSanitizer.sanitizeHtml(extraHtmlText.toString());
        } else {
            result = messageCompose.getIntentText(intent);
            // Calling equalsIgnoreCase on the literal returns false for a null type, so an intent
            // without a type keeps its text as returned by getIntentText.
            if ("text/html".equalsIgnoreCase(intent.getType())) {
                result = HtmlSanitizer.sanitizeHtml((String) result);
            }
        }
        return result;
    }

    @Override
    protected void onCancelled(CharSequence result) {
        // Cancellation only logs a warning.
        super.onCancelled(result);
        LogUtils.w("InitFromIntentTask", "onCancelled");
        return;
    }

    @Override
    protected void onPostExecute(CharSequence result) {
        LogUtils.d("InitFromIntentTask", "text" + result.toString());
        super.onPostExecute(result);
        messageCompose.initFromIntent(intent, result);
        return;
    }
}
