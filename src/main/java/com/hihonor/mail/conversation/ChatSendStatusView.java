/*
 * Shows the send status of a chat conversation: a progress bar while sending, a tappable failure
 * icon that opens a resend dialog, and a success icon that hides itself after a short delay. bind
 * stores the callback and conversation, then updateState picks one of the three show methods from
 * the conversation's mailbox type and send status. sendState is shared by those methods and the
 * delayed hide runnable, and it decides whether a success is shown at all. Child views are found
 * in onFinishInflate, so binding must come after inflation.
 */
package com.hihonor.mail.conversation;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.mail.providers.Conversation;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.utils.SyncUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;

public class ChatSendStatusView extends FrameLayout implements View.OnClickListener {

    HwImageView statusIcon;

    private HwProgressBar progressBar;

    private ChatCallback callback;

    private Conversation conversation;

    /**
     * Local display state kept in sendState, separate from the conversation's sendStatus values
     * below. SEND_NONE means no progress was shown for the current binding, so a later success
     * hides the view at once instead of showing the success icon.
     */
    private static final int SEND_NONE = 0;

    private static final int SEND_SENDING = 1;

    private static final int SEND_SUCCEED = 2;

    // send status values of a conversation
    private static final int CHAT_SEND_FAILED = -1;

    private static final int CHAT_SEND_SUCCEED = 3;

    // mailbox types of a conversation
    private static final int MAILBOX_TYPE_OUTBOX = 4;

    private static final int MAILBOX_TYPE_SENT = 5;

    /**
     * Milliseconds the success icon stays visible before the posted runnable hides the view.
     */
    private static final long DEFAULT_MAX_DELAY_TIME = 2000;

    private static final String TAG = "ChatSendStatusView";

    int sendState;

    AlertDialog dialog;

    /**
     * The pending hide of the success icon. Binding another conversation removes it, so it cannot
     * hide that conversation's status.
     */
    private Runnable dismissRunnable;

    public ChatSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns early when already SEND_SUCCEED, so repeated binds of a sent conversation do not
     * post a second hide. The runnable resets sendState to SEND_NONE, hides the icon and the whole
     * view, and drops the click listener.
     */
    private void scheduleSuccessDismiss() {
        if (sendState == SEND_SUCCEED) {
            return;
        }
        sendState = SEND_SUCCEED;
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "dismissSendSuccessStatus");
                sendState = SEND_NONE;
                statusIcon.setVisibility(GONE);
                setVisibility(GONE);
                setOnClickListener(null);
            }
        };
        postDelayed(dismissRunnable, DEFAULT_MAX_DELAY_TIME);
    }

    /**
     * Used for both dialog buttons: only the positive button triggers a resend, and either button
     * closes the shared dialog.
     */
    private DialogInterface.OnClickListener createResendListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    resendConversation();
                }
                dialog.dismiss();

            }
        };
    }

    private boolean isFailedState(int flag) {
        return CHAT_SEND_FAILED == flag;
    }

    private boolean isSucceededState(int flag) {
        return CHAT_SEND_SUCCEED == flag;
    }

    /**
     * Acts only while the conversation is still marked failed and sits in the outbox, and
     * otherwise does nothing. It requests a sync of that outbox mailbox with extras naming the
     * account and message. The mailbox id is read from the last path segment of the folder URI,
     * with 0 passed as the fallback.
     */
    final void resendConversation() {
        LogUtils.i(TAG, "resendConversation");
        if (isFailedState(conversation.sendStatus)) {
            if (conversation.mailboxType == MAILBOX_TYPE_OUTBOX) {
                Bundle args = Message.buildSyncExtras(
                        conversation.accountKey,
                        conversation.id);
                long mailboxKey = HnUtils.parseLongOrDefault(
                        conversation.folderUri.getLastPathSegment(), 0);
                Account account = callback.getAccount().getAccountManagerAccount();
                if (SyncUtils.startSync(getContext(),
                        account, mailboxKey,
                        callback.getAccount().syncAuthority, args)) {
                    LogUtils.i(TAG, "start sync end");
                }
            }

        }
    }

    /**
     * Disables the view and clears the click listener, so the resend dialog cannot open while
     * progress is shown.
     */
    private void showSending() {
        LogUtils.d(TAG, "setSendProgress");
        setEnabled(false);
        setVisibility(VISIBLE);
        sendState = SEND_SENDING;
        statusIcon.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        setOnClickListener(null);
    }

    /**
     * Failure resets sendState to SEND_NONE, so a later success that does not pass through sending
     * again hides the view straight away. Only this state makes the view clickable to open the
     * resend dialog.
     */
    private void showFailed() {
        LogUtils.i(TAG, "setSentFailed");
        sendState = SEND_NONE;
        setEnabled(true);
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        statusIcon.setVisibility(VISIBLE);
        setOnClickListener(this);
        statusIcon.setImageDrawable(getContext()
                .getDrawable(R.drawable.ic_tips_send_fail));
    }

    private void showSucceeded() {
        LogUtils.d(TAG, "setSentSucceed");
        setOnClickListener(null);
        setEnabled(true);
        progressBar.setVisibility(GONE);
        // Only a view that showed progress for this binding shows the success icon. For example,
        // binding an already-sent conversation leaves sendState at SEND_NONE and takes the else
        // branch.
        if (sendState != SEND_NONE) {
            statusIcon.setVisibility(VISIBLE);
            statusIcon.setImageDrawable(getContext()
                    .getDrawable(R.drawable.ic_tips_send_success));
            scheduleSuccessDismiss();
        } else {
            // no send state, gone immediately
            setVisibility(GONE);
            statusIcon.setVisibility(GONE);
        }
    }

    /**
     * The dialog is built once from the activity context and reused. onDetachedFromWindow clears
     * it, so the next call builds a new one. With no activity context, nothing is shown.
     */
    private void showResendDialog() {
        Context context = callback.getModuleController().getActivityContext();
        if (context == null) {
            return;
        }
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.easymail_resend_dialog_text_body))
                    .setPositiveButton(R.string.easymail_resend_dialog_button,
                            createResendListener())
                    .setNegativeButton(R.string.cancel, createResendListener());
            dialog = builder.create();
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Order matters: a conversation in the sent mailbox counts as succeeded even when its
     * sendStatus is -1, because that check comes first. Any other status that is neither failed
     * nor succeeded, such as 0, is treated as sending. Leaving the failed state closes an open
     * resend dialog.
     */
    private void updateState(Conversation thread) {
        if (thread.mailboxType == MAILBOX_TYPE_SENT
                || isSucceededState(thread.sendStatus)) {
            showSucceeded();
            // dismiss dialog if showing
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (isFailedState(thread.sendStatus)) {
            showFailed();
        } else {
            showSending();
            // dismiss dialog if showing
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * sendState and a pending hide are dropped only when a different conversation is bound.
     * Rebinding the same one keeps the sending state, so the sending-to-sent transition shows the
     * success icon.
     */
    public void bind(ChatCallback callback, Conversation thread) {
        this.callback = callback;
        // Compared with Conversation.equals. Resetting sendState makes a view bound to a new
        // conversation start from SEND_NONE. Removing the pending runnable stops it from hiding
        // the new conversation's status.
        if (this.conversation == null || !this.conversation.equals(thread)) {
            sendState = SEND_NONE;
            removeCallbacks(dismissRunnable);
        }
        this.conversation = thread;
        updateState(thread);
    }

    @Override
    public void onClick(View v) {
        showResendDialog();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismissing and dropping the dialog on detach means a later showResendDialog builds a
        // fresh one from the current activity context.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind and the show methods use these fields without null checks. setEnabled checks
        // statusIcon for null because it may run before this point.
        statusIcon = (HwImageView) findViewById(R.id.send_result);
        progressBar = (HwProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (statusIcon != null) {
            statusIcon.setEnabled(enabled);
        }
    }
}
