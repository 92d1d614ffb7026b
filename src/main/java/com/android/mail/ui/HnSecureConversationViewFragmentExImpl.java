/*
 * Runs S/MIME decryption and signature checking for a secure conversation view, and keeps the
 * view's progress, toasts and status layouts in step with it. When updateMessage sees a message
 * that needs a secure load, it starts a LoadMessageTask. That task restores the message in the
 * background, removes its attachments, has the SmimeController decode it and saves the decoded
 * result back to the provider. Controller callbacks move mVerifyStatus between DECRYPTING,
 * VERIFYING and COMPLETED, and post UI changes through the activity, gated by isSameMsgId so only
 * the displayed message is affected. On destroy, the decoded body of the last encrypted message is
 * blanked again on a separate thread.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.SparseArrayCompat;

import com.android.baseutils.LogUtils;
import com.android.email.provider.Utilities;
import com.android.email.security.SmimeController;
import com.android.email.security.SmimeControllerFactory;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.CertTrust;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.browse.ConversationPager;
import com.android.mail.browse.ConversationPagerAdapter;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Message;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * secure conversation view Ex fragment
 */
public class HnSecureConversationViewFragmentExImpl extends HnSecureConversationViewFragmentEx {
    /**
     * Invalid encrypted message Id.
     */
    private static final long ENCRYPTED_INITIAL_ID = -1L;
    /**
     * Shared -1 sentinel for mSecutiy and mVerifyStatus, and the message id that
     * clearEncryptMessage refuses.
     */
    private static final int INITIAL = -1;
    private static final String LOG_TAG = "HnSecureConversationViewFragmentExImpl";
    /**
     * notification show time
     */
    private static final int PROGRESS_SHOW_TIME = 4000;
    /**
     * Set by setController; several methods below use it without a null check, so it must be set
     * before they run.
     */
    SecureConversationViewController mViewController;
    /**
     * Id of the message last given to updateMessage; a change triggers resetSecurity, and
     * isSameMsgId compares task results against it.
     */
    private long mMessageId;
    /**
     * Set by saveSecurity when the message has security bit 0x10, and reset to -1 after
     * clearEncryptMessage blanks that message on destroy.
     */
    long mEncryptedId = ENCRYPTED_INITIAL_ID;
    private boolean mIsUserVisible;
    /**
     * Security bits copied by saveSecurity; clearEncryptMessage reads and may rewrite them.
     */
    private int mSecutiy = INITIAL;
    /**
     * Is first time start to load smime message
     */
    private boolean mIsFirtLoadSmimeTask = true;
    /**
     * Set true in decodeMessage's finally block, including on exception or cancel;
     * showLoadingStatus keeps reporting loading until it is true.
     */
    boolean mIsSmimeLoadComplete = false;

    /**
     * All smime functionalities is supported in current project
     */
    private boolean mIsSmimeEnabled = SmimeUtilities.isHnSmimeEnabled();
    /**
     * Holds one of the ATTACH_ constants; reset to ATTACH_ORIG at the start of each task and moved
     * to success by onDecryptSuccess or to failure in decodeMessage.
     */
    int mShowSmimeAttach = 0;
    private final static int ATTACH_ORIG = 0;
    private final static int ATTACH_SMIME_SUCESS = 1;
    private final static int ATTACH_SMIME_FAIL = 2;
    /**
     * Radix used to turn a certificate serial number into the string matched against CertTrust
     * rows; a serial of 255 becomes "ff".
     */
    private final static int HEX_INDEX = 16;
    /**
     * Message restored by the most recent LoadMessageTask, written on its background thread and
     * read by UI runnables.
     */
    EmailContent.Message mMessageInTask;
    /**
     * Set by onDestroy; every posted UI runnable returns early once it is true.
     */
    boolean mIsDestroy = false;
    /**
     * Bound to the looper of the thread that constructs this object; the delayed runnable in
     * decodeMessage runs there.
     */
    Handler mHandler = new Handler();

    /**
     * Show Decipher/check ceritification status
     */
    private final static int DECRYPTING = 1;
    private final static int VERIFYING = 2;
    private final static int COMPLETED = 3;
    /**
     * Moves from INITIAL to DECRYPTING or VERIFYING in updateMessage or the callbacks, and to
     * COMPLETED when decoding ends; smimeHandleClick and updateMessage branch on it.
     */
    int mVerifyStatus = INITIAL;
    /**
     * Becomes true once verifyAndTrust runs and is cleared by resetSecurity.
     */
    boolean mIsLocalTrust = false;

    /**
     * Last started task, kept so cancelTask can stop it.
     */
    private LoadMessageTask mLoadMessageTask;

    /**
     * A negative mEncryptedId means saveSecurity never recorded an encrypted message, so there is
     * nothing to clear. The provider work runs on a new thread, and the id is reset to -1
     * afterwards so a second call does nothing.
     */
    private void clearEncryptMessage(final Context context) {
        if (mEncryptedId < 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearEncryptMessage(context, mEncryptedId);
                mEncryptedId = -1;
            }
        }).start();
    }

    /**
     * Blanks all body text columns of an encrypted message so its decoded content does not stay
     * stored, and deletes attachment rows when loadState is 1. It returns without change for the
     * INITIAL id, a null context, an unknown or unencrypted message, or low storage.
     */
    final void clearEncryptMessage(Context context, long messageId) {
        LogUtils.i(LOG_TAG, "ClearEncryptMessage message.mId:" + messageId);
        if (messageId == INITIAL || context == null) {
            LogUtils.w(LOG_TAG, "messageId not valid or context is null");
            return;
        }
        EmailContent.Message localMessage = EmailContent.Message.restoreMessageWithId(context, messageId);
        if (localMessage == null || !localMessage.isEncrypted()) {
            LogUtils.d(LOG_TAG, "message is null or is not Encrypted ,so return");
            return;
        }
        // Leave the message untouched while storage is low.
        if (HnUtils.isStorageLow()) {
            LogUtils.w(LOG_TAG, "clearEncryptMessage failed because Storage is low. ");
            return;
        }
        // Attachment rows are removed only for loadState 1; any other load state leaves them in
        // place.
        if (localMessage.loadState == 1) {
            context.getContentResolver().delete(EmailContent.Attachment.CONTENT_URI,
                    "messageKey=?", new String[]{Long.toString(messageId)});
        }
        ContentValues localContentValues = new ContentValues();

        // update Body content of message
        localContentValues.put("htmlContent", "");
        localContentValues.put("textContent", "");
        localContentValues.put("htmlReply", "");
        localContentValues.put("textReply", "");
        localContentValues.put("introText", "");
        // The body row is matched by its messageKey, not by its own id.
        context.getContentResolver().update(EmailContent.Body.CONTENT_URI,
                localContentValues, "messageKey = ?",
                new String[]{Long.toString(messageId)});
        // Example: if mSecutiy is 0x13, bit 2 is set, so it becomes 17 (0x11), keeping bits 0x10
        // and 0x01, and that value is written to the message's security column. Without bit 2, the
        // security column is not touched.
        if ((mSecutiy & 2) != 0) {
            mSecutiy = 17;
            localContentValues = new ContentValues();
            localContentValues.put("security", mSecutiy);
            Uri localUri = ContentUris.withAppendedId(
                    EmailContent.Message.CONTENT_URI, messageId);
            context.getContentResolver().update(localUri, localContentValues, null, null);
        }
    }

    /**
     * True only when a task has restored a message and that message is still the one updateMessage
     * last showed. Stale tasks use this to skip UI changes.
     */
    final boolean isSameMsgId() {
        if (mMessageInTask == null) {
            LogUtils.e(LOG_TAG, "message is null");
            return false;
        }
        if (mMessageInTask.id != mMessageId) {
            LogUtils.i(LOG_TAG, "messageId is not same, mMessageIdInTask = "
                    + mMessageInTask.id + " mMessageId = " + mMessageId);
            return false;
        }
        return true;
    }

    /**
     * Reloads only when the web view container sits directly inside a ConversationPager; otherwise
     * it does nothing.
     */
    private void reLoadMessage(Activity activity) {
        if (mViewController.getWebViewContainer().getParent() instanceof ConversationPager) {
            reloadMessagePager(activity, (ConversationPager) mViewController.getWebViewContainer()
                    .getParent());
        }
    }

    /**
     * Walks every fragment held by the pager adapter, not just this one, and reloads each secure
     * fragment whose conversation has flag bit 0x10.
     */
    private void reloadFragment(Activity activity, SparseArrayCompat<Fragment> array) {
        int count = array.size();
        for (int i = 0; i < count; ++i) {
            if (array.valueAt(i) instanceof SecureConversationViewFragment) {
                SecureConversationViewFragment conversationViewFragment =
                        (SecureConversationViewFragment) array.valueAt(i);
                Conversation conversation = conversationViewFragment.getConversation();
                if (conversation != null && (conversation.flags & 0x10) != 0) {
                    conversationViewFragment.reloadEncryptedMessage(activity, conversation);
                }
            }
        }
    }

    /**
     * Adapters of any other type are ignored, so no fragment is reloaded.
     */
    private void reloadMessagePager(Activity activity, ConversationPager pager) {
        Object adapter = pager.getAdapter();
        if (adapter instanceof ConversationPagerAdapter) {
            SparseArrayCompat<Fragment> array = ((ConversationPagerAdapter) adapter).getFragments();
            reloadFragment(activity, array);
        }
    }

    /**
     * Runs when updateMessage gets a new message id. Clearing mIsFirtLoadSmimeTask to true lets
     * the next secure message start its own task, and all status layouts are hidden until that
     * task reports.
     */
    private void resetSecurity() {
        mIsFirtLoadSmimeTask = true;
        mIsSmimeLoadComplete = false;
        mVerifyStatus = INITIAL;
        mIsLocalTrust = false;
        setViewVisibility(mViewController.getLinearLayout(false), View.GONE);
        setViewVisibility(mViewController.getLinearLayout(true), View.GONE);
        setViewVisibility(mViewController.getSecurityStatusView(), View.GONE);
        mViewController.setSyncNotComViewVisible(false);
    }

    /**
     * Null views are skipped, so callers may pass layouts the controller has not created.
     */
    final void setViewVisibility(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * Shows the decrypt failure state on the UI thread.
     *
     * @param activity activity whose UI thread is used
     */
    final void showDecryptFailed(final Activity activity) {
        // Without an activity there is no UI thread to post to, so nothing is shown.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may be destroyed between posting and running; the flag check stops
                // late UI updates.
                if (mIsDestroy || mViewController == null) {
                    return;
                }
                // only show the toast when the message is visible to the user
                if (isUserVisible()) {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.decipher_fail_toast,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // The failure layout (getLinearLayout(false)) shows only if the restored message
                // is encrypted and is still the displayed one.
                if (mMessageInTask != null && mMessageInTask.isEncrypted() && isSameMsgId()) {
                    setViewVisibility(mViewController.getLinearLayout(false), View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the security status view that uiUpdateEmailSecurity showed while decryption ran.
     */
    final void showDecryptOk(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy || mViewController == null) {
                    return;
                }
                setViewVisibility(mViewController.getSecurityStatusView(), View.GONE);
            }
        });
    }

    /**
     * The certificate info layout is hidden while decrypting.
     */
    final void showDecryptToast(Activity activity) {
        showToast(activity, R.string.deciphering, View.GONE);
    }

    /**
     * Shows a toast and updates the certificate info view on the UI thread.
     *
     * @param activity activity whose UI thread is used
     * @param dec string resource of the toast
     * @param view visibility of the certificate info layout
     */
    private void showToast(final Activity activity, final int dec, final int view) {
        // isSameMsgId is checked on the calling thread before posting, so a task for an earlier
        // message shows no toast and changes no layout.
        if (activity == null || !isSameMsgId()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isUserVisible() && !mIsDestroy && activity != null) {
                    Toast.makeText(activity, dec, Toast.LENGTH_SHORT).show();
                }
                if (mIsDestroy || mViewController == null
                        || mViewController.getLinearLayout(true) == null) {
                    return;
                }

                // showVerifyFailToast and showVerifyUntrustToast pass VISIBLE; every other caller
                // hides the layout and returns before its text is set.
                setViewVisibility(mViewController.getLinearLayout(true), view);
                if (view != View.VISIBLE) {
                    return;
                }
                TextView certView = (HwTextView)
                        (mViewController.getLinearLayout(true)).findViewById(R.id.cert_info);
                if (certView != null) {
                    // The verify-failure toast shows its own short string, while the layout shows
                    // the longer sigature_verify_fail text; the untrusted string is used as is.
                    certView.setText((dec == R.string.verify_fail_toast)
                            ? R.string.sigature_verify_fail : dec);
                }
            }
        });
    }

    /**
     * Failure keeps the certificate info layout visible so the user sees the reason.
     */
    final void showVerifyFailToast(Activity activity) {
        showToast(activity, R.string.verify_fail_toast, View.VISIBLE);
    }

    final void showVerifyOkToast(Activity activity) {
        showToast(activity, R.string.signature_success_certification_trust, View.GONE);
    }

    final void showVerifyUntrustToast(Activity activity) {
        showToast(activity, R.string.signature_success_certification_untrust, View.VISIBLE);
    }

    final void showVerifyingToast(Activity activity) {
        showToast(activity, R.string.checking_certification, View.GONE);
    }

    /**
     * Shows the security status view and hides the web view while an encrypted message is decoded,
     * but only if the task's message is still displayed.
     */
    final void uiUpdateEmailSecurity(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsDestroy || mViewController == null) {
                    return;
                }
                if (!isSameMsgId()) {
                    return;
                }
                setViewVisibility(mViewController.getSecurityStatusView(), View.VISIBLE);
                mViewController.setWebViewVisible(false);
            }
        });
    }

    /**
     * markCanceled sets the flag that checkCanceled and decodeMessage test, and cancel(true) also
     * asks the task to stop. Clearing the field does not reset mIsFirtLoadSmimeTask, so
     * updateMessage will not restart the task for the same message.
     */
    @Override
    public void cancelTask() {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (mLoadMessageTask != null) {
            mLoadMessageTask.markCanceled();
            mLoadMessageTask.cancel(true);
            mLoadMessageTask = null;
        }
    }

    /**
     * Passes the menu event to the controller's certificate check when S/MIME is enabled.
     */
    @Override
    public void doCheckMenuEvent(SecureConversationViewController viewCon) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (viewCon != null) {
            viewCon.checkCertEvent();
        }
    }

    /**
     * Always false when S/MIME is disabled, whatever verifyAndTrust set.
     */
    @Override
    public boolean isLocalTrust() {
        return mIsSmimeEnabled ? mIsLocalTrust : false;
    }

    @Override
    public boolean isUserVisible() {
        return mIsSmimeEnabled ? mIsUserVisible : false;
    }

    /**
     * Request 1 returns a trustStatus extra: the certificate layout is hidden only when trusted
     * and the message has security bit 4. With trust true, security 0x14 hides it and 0x10 shows
     * it. Request 2 reloads encrypted pager fragments when resultCode is -1 (Activity.RESULT_OK).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            Activity activity, Conversation conversation) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (requestCode == 1) {
            if (resultCode != 1 || data == null) {
                return;
            }
            boolean trust = data.getBooleanExtra("trustStatus", false);
            if (mViewController == null) {
                return;
            }
            boolean visible = mViewController.getMessage() != null
                    && (mViewController.getMessage().security & 4) != 0;
            setViewVisibility(mViewController.getLinearLayout(true),
                    (trust && visible) ? View.GONE : View.VISIBLE);
        } else if (requestCode == 2) {
            if (resultCode == -1) {
                reLoadMessage(activity);
            }
        } else {
            LogUtils.w(LOG_TAG, "unknown requestCode " + requestCode);
        }
    }

    /**
     * The blanking thread starts before mIsDestroy is set, and it reads mEncryptedId itself.
     * Setting the flag turns any pending UI runnables into no-ops. A message with security above 0
     * is also dropped from HnUtils' secure id set.
     */
    @Override
    public void onDestroy(Context activity) {
        if (!mIsSmimeEnabled) {
            return;
        }
        clearEncryptMessage(activity);
        mIsDestroy = true;
        if (mViewController == null || mViewController.getMessage() == null
                || mViewController.getMessage().security <= 0) {
            return;
        }
        HnUtils.getSecureMessageIds().remove(Long.valueOf(mViewController.getMessage().id));
    }

    /**
     * Starts a fresh task directly, without going through updateMessage; only conversations with
     * flag bit 0x10 qualify. mIsFirtLoadSmimeTask is set false so updateMessage does not start a
     * second one.
     */
    @Override
    public void reLoadEncryptedMessage(Activity activity, Conversation conversation) {
        if (!mIsSmimeEnabled) {
            return;
        }
        if (activity != null
                && conversation != null
                && (conversation.flags & 0x10) != 0) {
            setViewVisibility(mViewController.getLinearLayout(false), View.GONE);
            setViewVisibility(mViewController.getLinearLayout(true), View.GONE);
            mIsFirtLoadSmimeTask = false;
            mIsSmimeLoadComplete = false;
            mLoadMessageTask = new LoadMessageTask(activity, conversation.id);
            mLoadMessageTask.execute(new Void[0]);
        }
    }

    /**
     * Only messages with security bit 0x10 are recorded, and the last recorded one is blanked by
     * onDestroy.
     */
    @Override
    public void saveSecurity(ConversationMessage message) {
        if (message != null && mIsSmimeEnabled) {
            if ((message.security & 0x10) != 0) {
                mEncryptedId = message.getId();
                mSecutiy = message.security;
            }
        }
    }

    @Override
    public void setController(SecureConversationViewController viewController) {
        mViewController = viewController;
    }

    @Override
    public void setUserVisible(boolean value) {
        if (mIsSmimeEnabled) {
            mIsUserVisible = value;
        }
    }

    /**
     * Hides the web view when bit 0x10 is set and bit 0x20 is clear; for example, security 0x11
     * hides it and 0x31 leaves it as it is.
     */
    @Override
    public void shouldHideWebView(ConversationMessage message) {
        if (message == null || !mIsSmimeEnabled) {
            return;
        }
        if ((message.security & 0x10) != 0) {
            if ((message.security & 0x20) == 0) {
                mViewController.setWebViewVisible(false);
            }
        }
    }

    /**
     * The account id is the last path segment of accountUri, or -1 if it does not parse, and it is
     * used to look up the protocol. POP3 accounts and messages with security 0 never show loading.
     */
    @Override
    public boolean showLoadingStatus(final Context context,
            final SecureConversationViewController conview) {
        if (!mIsSmimeEnabled ||
                conview == null || conview.getMessage() == null) {
            return false;
        }
        long rawId = HnUtils.parseLongOrDefault(conview.getMessage().accountUri
                .getLastPathSegment(), -1);
        String protocol = HnUtils.getAccountProtocolById(context, rawId);
        boolean isSMimeDisabled =
                conview.getMessage() != null && conview.getMessage().security != 0 ? false : true;
        // The ternary applies to the whole && chain. Example: an IMAP message with security 0x10,
        // handleResult 1 and a finished load returns false, while the same message mid-load
        // returns true.
        return !"pop3".equals(protocol) &&
                !isSMimeDisabled && (conview.getMessage().handleResult != 1 ||
                        !mIsSmimeLoadComplete) ? true : false;
    }

    /**
     * Returns true, consuming the click, only while decrypting or verifying, after showing the
     * matching toast. Messages without security, a visible load-more control, and the INITIAL or
     * COMPLETED states fall through as false.
     */
    @Override
    public boolean smimeHandleClick(Activity activity) {
        if (!mIsSmimeEnabled) {
            return false;
        }
        if (mViewController == null) {
            return false;
        }
        Message message = mViewController.getMessage();
        if (message == null || message.security <= 0) {
            return false;
        }
        if (mViewController.isLoadMoreVisible()) {
            return false;
        }
        LogUtils.i(LOG_TAG, "smimeHandleClick mVerifyStatus: " + mVerifyStatus);
        switch (mVerifyStatus) {
            case VERIFYING:
                showVerifyingToast(activity);
                break;

            case DECRYPTING:
                showDecryptToast(activity);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Called for each message shown. It resets state on a new id, starts at most one task per
     * message, and strips attachment data from secure non-POP3 messages until verification
     * completes.
     */
    @Override
    public void updateMessage(final Activity activity, ConversationMessage message) {
        if (activity == null || message == null || !mIsSmimeEnabled) {
            return;
        }
        long messageId = message.getId();
        // A different id means the earlier task's state no longer applies, so flags and layouts
        // are reset before deciding whether to load.
        if (mMessageId != messageId) {
            resetSecurity();
        }
        // Load and update message
        if (message.security > 0 && message.needsSecureLoad()) {
            // Status is chosen only once per message, so a later updateMessage call does not
            // overwrite progress reported by the callbacks; bit 0x10 selects DECRYPTING.
            if (mVerifyStatus == INITIAL) {
                mVerifyStatus = (message.security & 0x10) != 0 ? DECRYPTING : VERIFYING;
                LogUtils.i(LOG_TAG, "update VerifyStatus to " + mVerifyStatus);
            }
            if (mIsFirtLoadSmimeTask) {
                mIsFirtLoadSmimeTask = false;
                mLoadMessageTask = new LoadMessageTask(activity, messageId);
                // The task's toasts show only for mMessageId (isSameMsgId), which its thread may
                // check before mMessageId is set below.
                mMessageId = messageId;
                mLoadMessageTask.execute(new Void[0]);
            }
        }
        // Also assigned here so messages that start no task still update the current id.
        mMessageId = messageId;
        // hide the attachment hint when the S/MIME attachments could not be shown
        if (mShowSmimeAttach == ATTACH_SMIME_FAIL) {
            message.hasAttachments = false;
        }
        long rawId = HnUtils.parseLongOrDefault(message.accountUri
                .getLastPathSegment(), -1);
        String protocol = HnUtils.getAccountProtocolById(activity, rawId);
        // Until mVerifyStatus is COMPLETED, secure non-POP3 messages show no attachment flag, JSON
        // or names, so undecoded attachments are not offered.
        if (!"pop3".equals(protocol) && mVerifyStatus != COMPLETED && message.security > 0) {
            message.hasAttachments = false;
            message.attachmentsJson = "";
            message.attachmentNames = "";
        }
    }

    /**
     * handle smime tasks
     */
    class LoadMessageTask extends EmailAsyncTask<Void, Void, EmailContent.Message> {
        /**
         * Id of the message to restore, also used in log lines.
         */
        long messageId;
        private Activity activity;

        /**
         * Called with a null argument to the base constructor; the activity is kept for provider
         * access and UI posting.
         */
        LoadMessageTask(Activity activity, long messageId) {
            super(null);
            this.messageId = messageId;
            this.activity = activity;
        }

        /**
         * flag which indicating whether thread is canceled
         */
        boolean canceled;

        /**
         * Clears the message's attachments, then decodes it, with controller callbacks reporting
         * progress. Only a non-null result from an uncanceled task is saved. The finally block
         * marks loading complete and schedules the web view to reappear.
         */
        private void decodeMessage(final Activity activity, EmailContent.Message localMessage,
                                   final SmimeController localSmimeController) {
            try {
                // Attachment files and rows are removed before decoding so the save below can
                // write the decoded attachments in their place.
                AttachmentUtilities.deleteAllAttachmentFiles(activity,
                        localMessage.accountKey, localMessage.id);
                localMessage.flagAttachment = false;
                if (localMessage.isEncrypted()) {
                    uiUpdateEmailSecurity(activity);
                }
                Uri localUri = ContentUris.withAppendedId(
                        EmailContent.Attachment.MESSAGE_ID_URI, localMessage.id);
                activity.getContentResolver().delete(localUri, null, null);
                // Masks security to bits 0x13 before decoding; for example, 0x37 becomes 0x13,
                // dropping bits 0x04 and 0x20 for the controller to set again.
                localMessage.security = (localMessage.security & 0x13);
                // Callbacks fire during this call, and checkCanceled can throw
                // InterruptedException, which is caught below.
                MimeMessage decodedMimeMessage =
                        localSmimeController.loadDecodedMessage(activity, localMessage,
                                createCallback(activity, localMessage, localSmimeController));
                // Enveloped data whose decryption never reported success is marked
                // ATTACH_SMIME_FAIL, which updateMessage uses to hide the attachment hint.
                if (decodedMimeMessage != null && !canceled) {
                    if (SmimeUtilities.isEnvelopedData(decodedMimeMessage)
                            && mShowSmimeAttach != ATTACH_SMIME_SUCESS) {
                        mShowSmimeAttach = ATTACH_SMIME_FAIL;
                    }
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(activity, localMessage.mailboxKey);
                    Utilities.saveMessageToProvider(activity, decodedMimeMessage, localMessage,
                            1, mailbox, true);
                }
            } catch (MessagingException localException) {
                LogUtils.e(LOG_TAG, "Exception while decoding message", localException);
            } catch (InterruptedException interruptedException) {
                LogUtils.e(LOG_TAG, "LoadMessageTask is canceled", interruptedException);
            } finally {
                // Runs on success, decode error and cancel alike, so the status always ends at
                // COMPLETED and the loading state clears.
                mIsSmimeLoadComplete = true;
                mVerifyStatus = COMPLETED;
                LogUtils.i(LOG_TAG, "Verify Completed:" + messageId);
                if (localMessage != null) {
                    // Keeps the progress up for PROGRESS_SHOW_TIME (4000 ms) after completion,
                    // then shows the web view, unless it stays encrypted (shouldHideWebView). It
                    // runs on the looper of the thread that created mHandler.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mViewController != null) {
                                mViewController.hideProgress();
                                mViewController.setWebViewVisible(true);
                                shouldHideWebView(mViewController.getMessage());
                            }
                        }
                    }, PROGRESS_SHOW_TIME);
                }

            }
        }

        /**
         * Creates the callback that reports decrypt and verify progress to the UI.
         *
         * @param activity activity used for toasts and queries
         * @param message message being decoded
         * @param controller S/MIME controller
         * @return the callback
         */
        private SmimeController.SmimeCallback createCallback(final Activity activity,
                final EmailContent.Message message, final SmimeController controller) {
            // The sender address is worked out once and shared by both trust callbacks.
            final String address = Address.getAddressString(message.from);
            return new SmimeController.SmimeCallback() {

                @Override
                public void onDecryptSuccess() {
                    // Decryption success means any enveloped data has visible attachments, so
                    // decodeMessage will not mark a failure.
                    mShowSmimeAttach = ATTACH_SMIME_SUCESS;
                    showDecryptOk(activity);
                    LogUtils.i(LOG_TAG, "Decrypt Successful:" + messageId);
                }

                @Override
                public void onVerifyError() {
                    showVerifyFailToast(activity);
                    LogUtils.i(LOG_TAG, "Verify Error:" + messageId);
                }

                @Override
                public void onVerifyStart() {
                    showVerifyingToast(activity);
                    // Status is set after the toast is posted; smimeHandleClick reads it to repeat
                    // the toast on tap.
                    mVerifyStatus = VERIFYING;
                    LogUtils.i(LOG_TAG, "Verify start:" + messageId);
                }

                @Override
                public void onDecryptStart() {
                    showDecryptToast(activity);
                    // From here smimeHandleClick shows the deciphering toast again on tap.
                    mVerifyStatus = DECRYPTING;
                    LogUtils.i(LOG_TAG, "Decrypt start:" + messageId);
                }

                @Override
                public void onDecryptFailed() {
                    showDecryptFailed(activity);
                    LogUtils.i(LOG_TAG, "Decrypt Failed:" + messageId);
                }

                @Override
                public void onVerifySuccess() {
                    verifyAndTrust(activity, message, controller, address);
                }

                // Lets the controller abort decoding once markCanceled has run.
                @Override
                public void checkCanceled() throws InterruptedException {
                    if (canceled) {
                        throw new InterruptedException("the thread is canceled");
                    }
                }

                @Override
                public void onVerifyTrust() {
                    // Unlike onVerifySuccess, this path checks whether the certificate is already
                    // locally trusted before storing it.
                    verifyCertTrust(activity, message, controller, address);
                }
            };
        }

        /**
         * Trusts the signing certificate locally and stores it for the sender.
         *
         * @param activity activity
         * @param mess message to view
         * @param controller SmimeController
         * @param address the address
         */
        final void verifyAndTrust(Activity activity, EmailContent.Message mess,
                SmimeController controller, String address) {
            // mIsLocalTrust becomes true even when no signing certificate can be loaded. When one
            // loads, it replaces any certificates stored for the sender's address in this account.
            // The success toast shows either way.
            mIsLocalTrust = true;
            X509Certificate signCert = SmimeController.loadCertificate(activity,
                    mess.accountKey, mess.id);
            if (signCert != null) {
                try {
                    // remove in backend
                    X509Certificate[] oldCerts = controller.getCertificates(address, activity,
                            mess.accountKey);
                    if (oldCerts != null) {
                        controller.removeCertificates(address, activity, mess.accountKey);
                    }
                    // save in the system
                    controller.storeCertificates(new X509Certificate[]{signCert}, address,
                            activity, mess.accountKey);
                } catch (CertificateException e) {
                    LogUtils.e(LOG_TAG, "CertificateChain exception", e);
                }
            }
            showVerifyOkToast(activity);
            LogUtils.i(LOG_TAG, "Verify Successful:" + messageId);
        }

        /**
         * verify backgroud cert trust status
         *
         * @param activity activity
         * @param message  message to view
         * @param localSmimeController SmimeController
         * @param address  the address
         */
        final void verifyCertTrust(Activity activity, EmailContent.Message message,
                SmimeController localSmimeController, String address) {
            // Looks up the signing certificate's hex serial in CertTrust. Stored certificates for
            // the address are removed in every case, and the signing certificate is stored back
            // only when a matching trust row exists; otherwise the untrusted layout is shown.
            if (message == null) {
                return;
            }
            boolean inLocalTrust = false;
            Cursor cursor = null;
            X509Certificate signCert = null;
            try {
                // find trust status
                signCert = SmimeController.loadCertificate(activity,
                        message.accountKey, message.id);
                if (signCert != null) {
                    String serialNumber = signCert.getSerialNumber().toString(HEX_INDEX);
                    cursor = activity.getContentResolver().query(
                            CertTrust.CONTENT_URI, null,
                            "serialNumber=?", new String[] {serialNumber}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        inLocalTrust = true;
                    }
                }
            } finally {
                // The cursor is closed even if loading or querying throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // remove in backend
            try {
                X509Certificate[] oldCerts = localSmimeController.getCertificates(address,
                        activity, message.accountKey);
                if (oldCerts != null) {
                    localSmimeController.removeCertificates(address, activity, message.accountKey);
                }
            } catch (CertificateException e) {
                LogUtils.e(LOG_TAG, "remove certificate exception", e);
            }

            if (inLocalTrust) {
                showVerifyOkToast(activity);
                if (signCert != null) {
                    try {
                        localSmimeController.storeCertificates(
                                new X509Certificate[]{signCert}, address, activity, message.accountKey);
                    } catch (CertificateException e) {
                        LogUtils.e(LOG_TAG, "save certificate exception", e);
                    }
                }
            } else {
                showVerifyUntrustToast(activity);
            }
        }

        /**
         * mMessageInTask is set before decoding so isSameMsgId works inside the callbacks. A
         * destroyed activity or a message whose mailbox no longer exists ends the task early with
         * null.
         */
        @Override
        protected EmailContent.Message doInBackground(Void... params) {
            EmailContent.Message resultMessage = null;
            LogUtils.i(LOG_TAG, "start LoadMessageTask");
            mShowSmimeAttach = ATTACH_ORIG;
            String errorMessage = null;
            if (activity == null || activity.isDestroyed()) {
                errorMessage = "activity null";
            } else {
                resultMessage = EmailContent.Message.restoreMessageWithId(activity, messageId);
                mMessageInTask = resultMessage;
                if (mMessageInTask != null
                        && Mailbox.findMailboxById(activity, mMessageInTask.mailboxKey) == null) {
                    errorMessage = "mailbox removed ?";
                }
            }

            // The error path returns before any decoding, so mVerifyStatus and
            // mIsSmimeLoadComplete stay unchanged.
            if (errorMessage != null) {
                LogUtils.w(LOG_TAG, errorMessage);
                return null;
            }

            // Only S/MIME messages are decoded, and only if the factory returns a controller;
            // other messages are returned without change.
            if (resultMessage != null && resultMessage.isSmimeMessage()) {
                SmimeController controller =
                        SmimeControllerFactory.getController();
                if (controller != null) {
                    decodeMessage(activity, resultMessage, controller);
                }
            }
            return resultMessage;
        }

        @Override
        protected void onSuccess(EmailContent.Message message) {

        }

        /**
         * Only sets the flag; decodeMessage and checkCanceled read it on the task's thread.
         */
        public void markCanceled() {
            canceled = true;
        }
    }

}
