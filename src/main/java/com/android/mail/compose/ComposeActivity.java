/*
 * Builds and starts intents that open this compose screen for a new message, a reply, reply all, a
 * forward, a draft edit or dropped content. Each public launcher maps its case to an integer
 * action code and a message id. The launchers pass through launchWithMessage or launch into
 * createActionIntent, which stores the code, account and an origin flag on the intent.
 * applyActionExtras then adds the id extras and picks the intent action from the code. The same
 * code also chooses between reply and reply all in createReplyIntent.
 */
package com.android.mail.compose;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Message;
import com.android.mail.utils.Utils;
import com.google.common.annotations.VisibleForTesting;
import com.hihonor.emailcommon.utility.HnUtils;

public class ComposeActivity extends Activity {
    @VisibleForTesting
    protected static final String EXTRA_TO = "to";

    /**
     * Action code for this screen; -1 is the plain-compose code, which applyActionExtras maps to
     * no intent action.
     */
    protected int action = -1;

    @VisibleForTesting
    protected Message mRefMessage;

    private static Intent createActionIntent(Context context, Account account, long j, int i) {
        Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra("fromemail", true);
        intent.putExtra("action", i);
        intent.putExtra("account", account);
        // With no account the id is -1, and applyActionExtras then leaves out the account_id extra
        // because it only writes positive ids.
        long accountId = account != null ? HnUtils.getAccountIdFromUri(account.uri).longValue() : -1;
        LogUtils.d("ComposeActivity", "createActionIntent-> action " + i + ";accountId:" + accountId + ";messageId:" + j);
        applyActionExtras(intent, accountId, j, i);
        // On any display other than the primary one, the intent's flags are replaced by a fixed
        // flag set.
        if (!Utils.isPrimaryDisplay(context)) {
            intent.setFlags(134742016);
        }
        return intent;
    }

    private static Intent createActionIntentFromUri(Context context, Account account, Uri uri, int i) {
        String lastPathSegment;
        // The message id stays 0 when the uri is null or its last segment is not a number, such as
        // ".../abc". The failure is only logged, and 0 is later treated as no message id.
        long j = 0;
        if (uri != null) {
            try {
                lastPathSegment = uri.getLastPathSegment();
                j = Long.parseLong(lastPathSegment);
            } catch (Exception e) {
                LogUtils.w("ComposeActivity", "createActionIntent->ex", e);
            }
        }
        return createActionIntent(context, account, j, i);
    }

    public static Intent createReplyIntent(Context context, Account account, Uri uri, boolean z) {
        // z true gives code 1 (reply all) and false gives code 0 (reply).
        return createActionIntentFromUri(context, account, uri, z ? 1 : 0);
    }

    public static void launchCompose(Context context, Account account) {
        // A null message gives id 0 and code -1, so the intent carries neither a message id nor an
        // action.
        launchWithMessage(context, account, null, -1);
    }

    public static void launchEditDraft(Context context, Account account, long j) {
        launch(context, account, j, 3, false);
    }

    public static void launchForward(Context context, Account account, Message message) {
        launchWithMessage(context, account, message, 2);
    }

    public static void launchFromDrop(Context context, Account account, ClipData clipData) {
        // Id 0 and code -1 add no message id and no action; the dropped content travels only as
        // clip data plus the fromdrop flag.
        Intent createActionIntent = createActionIntent(context, account, 0, -1);
        createActionIntent.setClipData(clipData);
        createActionIntent.putExtra("fromdrop", true);
        Utils.safeStartActivity(context, createActionIntent);
    }

    public static void launchQuickForward(Context context, Account account, long j) {
        launch(context, account, j, 2, true);
    }

    public static void launchQuickReply(Context context, Account account, long j) {
        launch(context, account, j, 0, true);
    }

    public static void launchQuickReplyAll(Context context, Account account, long j) {
        launch(context, account, j, 1, true);
    }

    public static void launchReply(Context context, Account account, Message message) {
        launchWithMessage(context, account, message, 0);
    }

    public static void launchReplyAll(Context context, Account account, Message message) {
        launchWithMessage(context, account, message, 1);
    }

    public static void launchReplyAllWithAttachment(Context context, Account account, Message message) {
        launchWithMessage(context, account, message, 6);
    }

    public static void launchReplyWithAttachment(Context context, Account account, Message message) {
        launchWithMessage(context, account, message, 5);
    }

    /**
     * Shared by every launcher except the drop one: a null context is logged and nothing starts.
     * The quick variants pass z as true, and it is stored as the quick-reply-from-chat extra.
     */
    private static void launch(Context context, Account account, long j, int i, boolean z) {
        if (context == null) {
            LogUtils.w("ComposeActivity", "cannot launch compose activity");
            return;
        }
        Intent createActionIntent = createActionIntent(context, account, j, i);
        createActionIntent.putExtra("is_quickly_replay_from_chat", z);
        Utils.safeStartActivity(context, createActionIntent);
    }

    /**
     * j is the account id and j2 the message id; each is added only when positive, so 0 and -1
     * mean absent.
     */
    private static void applyActionExtras(Intent intent, long j, long j2, int i) {
        if (j > 0) {
            intent.putExtra("account_id", j);
        }
        if (j2 > 0) {
            intent.putExtra("message_id", j2);
        }
        switch (i) {
            case 0:
                intent.setAction("com.android.email.intent.action.REPLY");
                return;
            case 1:
                intent.setAction("com.android.email.intent.action.REPLY_ALL");
                return;
            case 2:
                intent.setAction("com.android.email.intent.action.FORWARD");
                return;
            case 3:
                intent.setAction("com.android.email.intent.action.EDIT_DRAFT");
                return;
            case 4:
                intent.setAction("android.intent.action.SENDTO");
                return;
            // Codes 5 and 6 reuse the reply and reply-all actions and add with_attachment; for
            // example, launchReplyWithAttachment passes 5 and gets REPLY plus with_attachment
            // true.
            case 5:
                intent.setAction("com.android.email.intent.action.REPLY");
                intent.putExtra("with_attachment", true);
                return;
            case 6:
                intent.setAction("com.android.email.intent.action.REPLY_ALL");
                intent.putExtra("with_attachment", true);
                return;
            // -1 and any unlisted code leave the intent action unset.
            default:
                return;
        }
    }

    private static void launchWithMessage(Context context, Account account, Message message, int i) {
        // A null message becomes id 0, so no message_id extra is written.
        launch(context, account, message != null ? message.id : 0, i, false);
    }
}
