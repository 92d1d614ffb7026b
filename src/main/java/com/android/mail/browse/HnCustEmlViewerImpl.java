/*
 * Adds reply, reply-all and forward actions to the EML viewer when IS_SUPPORT_EML_SETTINGS is set.
 * setMenuOption inflates those menu items. processItemSelection maps the selected id to an action
 * and builds a compose intent through setSubjectAndBody. That intent carries the message's body,
 * addresses, time, attachments and account id. The method then adds a prefixed subject and a
 * boolean extra naming the action, and starts the compose activity. Unrecognized ids do nothing.
 */
package com.android.mail.browse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;

import com.android.mail.providers.Account;
import com.hihonor.email.R;
import com.hihonor.email.activity.HnCustMessageComposeImpl;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustEmlViewerImpl extends HnCustEmlViewer {
    private static final String EMPTY_STRING = "";

    /**
     * The body is the HTML body when that is non-empty and the plain text otherwise. "eml_is_html"
     * tells the composer which one it received. The intent names its target by class and package
     * explicitly.
     */
    private Intent setSubjectAndBody(final ConversationMessage emailMessage,
            final long accountId) {
        Intent msgComposeIntent = new Intent(Intent.ACTION_SEND);
        msgComposeIntent.setClassName("com.android.email",
                "com.android.email.activity.MessageCompose");
        msgComposeIntent.setPackage("com.android.email");
        String body;
        boolean isBodyHtml = false;
        if (TextUtils.isEmpty(emailMessage.htmlBody)) {
            body = emailMessage.text;
        } else {
            body = emailMessage.htmlBody;
            isBodyHtml = true;
        }
        msgComposeIntent.putExtra("eml_is_html", isBodyHtml);
        msgComposeIntent.putExtra(Intent.EXTRA_TEXT, body);
        msgComposeIntent.putExtra("eml_actual_subject", emailMessage.subject);
        msgComposeIntent.putExtra("eml_to", emailMessage.getTo());
        msgComposeIntent.putExtra("eml_cc", emailMessage.getCc());
        msgComposeIntent.putExtra("eml_from", emailMessage.getFrom());
        msgComposeIntent.putExtra("eml_time", emailMessage.timestamp);
        msgComposeIntent.putExtra(Intent.EXTRA_STREAM, emailMessage.attachmentUris);
        msgComposeIntent.putExtra("account_id", accountId);
        return msgComposeIntent;
    }

    @Override
    public void processItemSelection(int id, Account account, ConversationMessage emailMessage,
            Context context) {
        Intent msgComposeIntent;
        String subject;
        // Returns early when the feature is off or there is no message, so no intent is built.
        if (!HnCustMessageComposeImpl.IS_SUPPORT_EML_SETTINGS || null == emailMessage) {
            return;
        }
        // The numeric account id is parsed from the account URI and passed to the composer as
        // "account_id".
        final long accountId = HnUtils.getAccountIdFromUri(account.accountUri);
        switch (id) {
            case R.id.eml_reply:
                msgComposeIntent = setSubjectAndBody(emailMessage, accountId);
                // Subject is the localized reply prefix followed by the original subject, or the
                // prefix alone when the subject is null or empty. Reply and reply-all build the
                // same subject and differ only in their boolean extra.
                subject = context.getResources().getString(R.string.message_reply_ex) +
                        (!TextUtils.isEmpty(emailMessage.subject) ? emailMessage.subject
                                : EMPTY_STRING);
                msgComposeIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                msgComposeIntent.putExtra("eml_reply", true);
                context.startActivity(msgComposeIntent);
                break;
            case R.id.eml_reply_all:
                msgComposeIntent = setSubjectAndBody(emailMessage, accountId);
                subject = context.getResources().getString(R.string.message_reply_ex) +
                        (!TextUtils.isEmpty(emailMessage.subject) ? emailMessage.subject
                                : EMPTY_STRING);
                msgComposeIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                msgComposeIntent.putExtra("eml_reply_all", true);
                context.startActivity(msgComposeIntent);
                break;
            case R.id.eml_forward:
                msgComposeIntent = setSubjectAndBody(emailMessage, accountId);
                // Forward uses its own prefix string but otherwise follows the same steps as
                // reply.
                subject = context.getResources().getString(R.string.message_forward_ex) +
                        (!TextUtils.isEmpty(emailMessage.subject) ? emailMessage.subject
                                : EMPTY_STRING);
                msgComposeIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                msgComposeIntent.putExtra("eml_forward", true);
                context.startActivity(msgComposeIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void setMenuOption(Menu menu, EmlViewerActivity emlViewerActivity) {
        // When the feature is off, the menu is left unchanged.
        if (HnCustMessageComposeImpl.IS_SUPPORT_EML_SETTINGS) {
            emlViewerActivity.getMenuInflater().inflate(R.menu.eml_options, menu);
        }
    }
}
