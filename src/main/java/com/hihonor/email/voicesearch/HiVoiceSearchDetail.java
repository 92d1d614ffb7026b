/*
 * Handles a voice search detail link. It lets parseConversationFromIntent fill the inherited
 * account, mailbox and message ids, then opens the matching conversation, or a compose screen when
 * only the account resolves, or the main activity when parsing fails. It finishes itself on every
 * path, so it never stays on screen.
 */
package com.hihonor.email.voicesearch;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.activity.BaseSearchDetail;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.Utils;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.work.activity.AllInOneActivity;

public class HiVoiceSearchDetail extends BaseSearchDetail {
    private static final String TAG = "HiVoiceSearchDetail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        Intent intent = getIntent();
        // A null intent is rejected, and a VIEW intent also needs a data string; intents with
        // other actions proceed without one.
        if (intent != null && (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getDataString() != null)) {
            try {
                if (parseConversationFromIntent(intent)) {
                    // mailboxId, accountId and messageId are only meaningful after
                    // parseConversationFromIntent has returned true, so these lookups must follow
                    // it.
                    Uri folderUri = Uri.parse("content://com.android.email.provider/uifolder/" + mailboxId);
                    Account account = getAccount(accountId);
                    Conversation conversation = getConversation(messageId, mailboxId);
                    if (conversation != null && account != null) {
                        Intent conversationIntent = Utils.createConversationViewIntent(this, conversation, folderUri, account);
                        conversationIntent.setFlags(0x10000);
                        Utils.safeStartActivity(this, conversationIntent);
                        HiVoiceSearchManagerImpl.getInstance().setIsEnterFromHiVoiceSearch(true);
                        EmailBigDataReport.reportFormatted(1128, "");
                        LogUtils.d(TAG, "onCreate->start jump to mailactivity.");
                    } else if (conversation == null && account != null) {
                        ComposeActivity.launchCompose(this, account.isVirtualAccount() ? null : account);
                        HiVoiceSearchManagerImpl.getInstance().setIsEnterFromHiVoiceSearch(true);
                        LogUtils.d(TAG, "onCreate->start jump to MessageCompose.");
                    } else {
                        LogUtils.w(TAG, "onCreate->account is null.");
                    }
                } else {
                    LogUtils.w(TAG, "onCreate->parse conversation failed. start jump to mailactivity.");
                    HiVoiceSearchManagerImpl.getInstance().setIsEnterFromHiVoiceSearch(true);
                    Intent hiVoiceIntent = new Intent(this, AllInOneActivity.class);
                    Utils.safeStartActivity(this, hiVoiceIntent);
                    EmailBigDataReport.reportFormatted(1127, "");
                    finish();
                }
            } catch (BadParcelableException e) {
                LogUtils.e(TAG, "onCreate, BadParcelableException ", e);
            } catch (Exception e) {
                LogUtils.e(TAG, "onCreate Unkown exception ", e);
            } finally {
                // finish runs for every outcome inside the try, including exceptions, so a failed
                // parse or lookup still closes this screen.
                finish();
            }
        } else {
            LogUtils.w(TAG, "onCreate->intent == null or intent.getDataString() == null");
            finish();
        }
    }
}
