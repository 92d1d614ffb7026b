/*
 * Handles a click on a global search result. It accepts only the GLOBAL_SEARCH_CLICKED action,
 * reads the message, mailbox and account ids through parseConversationFromIntent, and loads the
 * account and the conversation. It then forwards to the conversation view, compose or the main
 * screen, and finish runs on every path that reaches the try block.
 */
package com.android.email.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.Utils;
import com.hihonor.work.activity.AllInOneActivity;

/**
 * Class used to process detail page of search result.
 */
public class GlobalSearchDetail extends BaseSearchDetail {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        LogUtils.d("GlobalSearchDetail", "onCreate->start; -globalsearch-");
        //CHECKSTYLE:OFF IllegalCatchCheck
        Intent intent = getIntent();
        if (intent == null) {
            LogUtils.w("GlobalSearchDetail", "intent is null. onCreate call finish and return.");
            finish();
            return;
        }
        try{
            // Any other action is refused before the data URI is read.
            if (!"com.android.email.GLOBAL_SEARCH_CLICKED".equals(intent.getAction())) {
                LogUtils.w("GlobalSearchDetail", "onCreate->illegal action:" + intent.getAction() +
                        ";-globalsearch-");
                finish();
                return;
            }
            if (!parseConversationFromIntent(intent)){
                LogUtils.w("GlobalSearchDetail", "onCreate->parse conversation failed.;-globalsearch-");
                finish();
                return;
            }
            // The conversation view needs a folder URI, which is built from the mailbox id parsed
            // above.
            final Uri folderUri = Uri.parse("content://com.android.email.provider/uifolder/" + mailboxId);
            final Account account = getAccount(accountId);
            final Conversation conversation = getConversation(messageId, mailboxId);
            // Both found opens the conversation; a missing conversation with a known account opens
            // compose; a missing account, whatever the conversation, opens the main screen.
            if (conversation != null && account != null){
                Intent targetIntent = Utils.createConversationViewIntent(this, conversation, folderUri,
                        account);
                // NO_ANIMATION together with setAnimationDisabled suppresses the transition
                // animation when handing off to the conversation view.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(targetIntent);
                Utils.setAnimationDisabled(true);
                LogUtils.d("GlobalSearchDetail", "onCreate->start jump to mailactivity.;-globalsearch-");
                return;
            } else if(conversation == null && account != null){
                ComposeActivity.launchCompose(GlobalSearchDetail.this,
                        account.isVirtualAccount() ? null : account);
                LogUtils.d("GlobalSearchDetail", "onCreate->start jump to MessageCompose.;-globalsearch-");
                return;
            } else {
                LogUtils.w("GlobalSearchDetail", "onCreate->account is null.;-globalsearch-");
                Intent targetIntent = new Intent(this, AllInOneActivity.class);
                targetIntent.putExtra("display_home_as_up", true);
                // NEW_TASK together with CLEAR_TASK starts the main screen in a fresh task.
                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.safeStartActivity(this, targetIntent);
                return;
            }
        } catch (BadParcelableException e) {
            String exceptionMessage = "onCreate, BadParcelableException ";
            LogUtils.e("GlobalSearchDetail", exceptionMessage, e);
        } catch (Exception e) {
            String exceptionMessage = "onCreate Unkown exception ";
            LogUtils.e("GlobalSearchDetail", exceptionMessage, e);
        } finally {
            // finally also runs after each return inside try, so every branch and every caught
            // exception ends this activity.
            finish();
        }
        //CHECKSTYLE:ON
    }
}
