/*
 * Quick-reply compose panel shown under a conversation. It holds the reply text and attached
 * files, and shows either the soft keyboard or an attachment-type pager. It also pads the host's
 * content view so the panel sits above whichever of the two is showing. The host must call
 * setCallback before the panel does any work, because the account, fragment, content view and
 * latest conversation all come from that Callback. Picked files come back through
 * handleActivityResult and become entries in attachments plus preview chips. The send, save and
 * full-compose paths hand the text and that list to ReplyOrSaveMessageTask or ComposeActivity, and
 * keyboard heights measured from the window are stored per orientation in Preferences.
 */
package com.hihonor.mail.conversation.composepanel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.Preferences;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.utils.AttachmentUtils;
import com.android.mail.utils.CurvedSideAdaptUtils;
import com.android.mail.utils.HnMultiWindowHelper;
import com.android.mail.utils.Utils;
import com.google.common.base.Joiner;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.android.view.ExtDisplaySizeUtilEx;
import com.hihonor.android.view.inputmethod.InputMethodManagerEx;
import com.hihonor.email.R;
import com.hihonor.email.activity.CaptureImage;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.QuotedTextOperations;
import com.hihonor.mail.conversation.AttachmentHelper;
import com.hihonor.mail.conversation.PreviewAttachmentView;
import com.hihonor.mail.conversation.RecipientAddressUtils;
import com.hihonor.mail.utils.DoubleClickUtil;
import com.hihonor.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.hihonor.uikit.hwedittext.widget.HwEditText;
import com.hihonor.uikit.hwhorizontalscrollview.widget.HwHorizontalScrollView;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.List;

public class ChatListComposePanel extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
        AttachmentPanelAdapter.Callback {

    /**
     * Context the panel was inflated with; getActivity3 uses it directly when it is an Activity.
     */
    Context context;

    /**
     * True while the soft keyboard is the active input. showInput sets it and showAttachmentPanel
     * clears it, so it and attachmentPanelShowing are never set true together by those two
     * methods.
     */
    boolean keyboardShowing = false;

    /**
     * Gates saveDraft. It is cleared while an attachment picker or the full compose screen is
     * opened, and set back to true by setCallback and hideKeyboardAndPanel.
     */
    private boolean needsSave;

    /** Replies sent from the panel whose task has not finished yet. */
    private int sendingReplies;

    /**
     * Guards onAttachmentTypeSelected against a second pick before the first returns.
     * handleActivityResult, hideKeyboardAndPanel and setPreviewEnabled set it back to true.
     */
    private boolean previewEnabled;

    /**
     * The panel's own draft attachments, which are counted by canSend, sent, saved and rebuilt
     * into chips after a deletion.
     */
    ArrayList<EmailContent.Attachment> attachments = new ArrayList<>();

    /**
     * Set whenever the attachment list gains or loses an entry; saveDraft runs only while this and
     * needsSave are both true, and clears it once its task starts.
     */
    boolean attachmentsChanged;

    /**
     * Filled by updateColumnCount: 2 in portrait, 1 otherwise. getRowCount hands this value to the
     * adapter, and computeExtraHeight multiplies the item height by it.
     */
    private int columnCount = 2;

    private String senderName;

    /**
     * Hint shown in the empty reply field while the recipient row is hidden; updateRecipients
     * fills it.
     */
    private String hintText = "";

    /**
     * Set from the input method's reported visible height, and reset to 0 by
     * saveKeyboardHeight(0).
     */
    int keyboardHeight = 0;

    private boolean attachmentPanelShowing = false;

    private HwEditText replyEditText;

    private HwImageView sendButton;

    private HwImageView quickReplyButton;

    private HwImageView addAttachmentButton;

    private LinearLayout attachmentPanel;

    private HwViewPager attachmentPager;

    /**
     * Orientation seen by the last updateLayoutState that acted; a change of orientation is what
     * lets that method run without keepPanelPosition.
     */
    private int lastOrientation = 0;

    /**
     * Id of the draft message this panel writes to; handed to each ReplyOrSaveMessageTask as the
     * existing message id and set back to -1 by resetDraft.
     */
    long replyMessageId = -1;

    ChatListComposePanel.Callback callback;

    private AttachmentTypeData attachmentTypes;

    InputMethodManager inputMethodManager;

    int heightOffset = 0;

    private HwDotsPageIndicator dotIndicator;

    int windowHeightHint = 0;

    int defaultPanelHeight = 0;

    LinearLayout senderNameLayout;

    HwTextView recipientCountView;

    HwTextView recipientNameView;

    private RelativeLayout recipientLayout;

    private HwHorizontalScrollView attachmentScrollView;

    private LinearLayout attachmentContainer;

    private ChatListComposePanel.PreviewAttachmentCallback previewCallback
            = new ChatListComposePanel.PreviewAttachmentCallback(this);

    /**
     * System-property values read once when the class loads; isNavBarAtBottom compares a dp width
     * against this one.
     */
    private static final int lcdDensity = SystemPropertiesEx.getInt("ro.sf.lcd_density", 600);

    private static final boolean desktopMode = SystemPropertiesEx.getBoolean("msc.config.desktop_mode", false);

    private static final boolean padPcMode = SystemPropertiesEx.getBoolean("msc.config.pad_pc_mode", false);

    /**
     * Only the exact run mode value "factory" makes this true; a missing property falls back to
     * "normal".
     */
    private static final boolean factoryMode = "factory".equals(SystemPropertiesEx.get(
            "ro.runmode", "normal"));

    /**
     * Initial upper size bound for attachments; setCallback replaces it with the account's limit
     * from AttachmentUtilities.
     */
    int maxAttachmentSize = 52428800;

    /**
     * Number of recipient names found by updateRecipients, used as the count in the plural
     * recipient strings.
     */
    private int recipientCount = 1;

    /**
     * Re-evaluates the send button after every edit to the reply text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateSendButton(false);
        }
    };

    /**
     * Runs on every layout pass of the panel. It keeps the panel lifted by the content view's
     * bottom padding and, while the keyboard is up, stores the keyboard height.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Lifts the panel by exactly the padding the content view currently has, so the panel
            // follows setBottomPadding even after a relayout.
            setTranslationY(-callback.getContentView().getPaddingBottom());
            if (keyboardShowing) {
                int newHeight = getRectHeight(getVisibleFrame());
                // The keyboard height is the part of the decor view not visible. For example, a
                // decor height of 2400 with a visible frame 1500 tall saves 900. A zero-height
                // frame is skipped.
                if (getRectHeight(getVisibleFrame()) < getDecorViewHeight() && newHeight != 0) {
                    saveKeyboardHeight(getDecorViewHeight() - newHeight);
                }
            }
        }
    };

    public ChatListComposePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Host activity: the inflating context when it is an Activity, otherwise the callback
     * fragment's activity. The second case needs setCallback to have run.
     */
    final Activity getActivity3() {
        if (context instanceof Activity) {
            return (Activity) context;
        } else {
            return callback.getFragment().getActivity();
        }
    }

    /**
     * Reads the limit for the callback's account type and address, so the callback must already
     * have an account.
     */
    private int getMaxAttachmentSize() {
        Account account = this.callback.getAccount();
        return AttachmentUtilities.getMaxAttachmentSize(account.accountType, account.getEmailAddress());
    }

    /**
     * Appends one preview chip per entry of the given batch only, then reveals the strip and
     * scrolls to its right end so the newest chip is in view. An empty batch changes nothing.
     */
    final void addAttachmentViews(ArrayList<EmailContent.Attachment> attachmentList) {
        if (attachmentList.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final EmailContent.Attachment attachment : attachmentList) {
            View view = createAttachmentView(inflater, attachment, attachmentContainer, previewCallback);
            attachmentContainer.addView(view);
        }
        attachmentScrollView.setVisibility(View.VISIBLE);
        attachmentScrollView.fullScroll(View.FOCUS_RIGHT);
        attachmentScrollView.requestLayout();
        updateSendButton(false);
    }

    /**
     * Every caller in this class passes false; see canSend for how the flag changes the result.
     */
    final void updateSendButton(boolean hasRecipients) {
        sendButton.setEnabled(canSend(hasRecipients));
    }

    /**
     * Adds an attachment to both the caller's batch, which drives the chips, and the panel's draft
     * list. canAddAttachment judges the newcomer against the current list and the size bound; when
     * it refuses, nothing is added.
     */
    final void addAttachment(EmailContent.Attachment attachment, ArrayList<EmailContent.Attachment> attachmentList) {
        if (!AttachmentUtils.canAddAttachment(context, attachment, attachments, false, maxAttachmentSize)) {
            return;
        }
        Long defaultKey = -1L;
        // Ties the attachment to the latest conversation by the numeric last path segment of its
        // uri. A segment that does not parse gives -1, and with no conversation or uri the key is
        // left untouched.
        if (callback.getLatestConversation() != null && callback.getLatestConversation().uri != null) {
            attachment.messageKey = HnUtils.parseLongOrDefault(
                    callback.getLatestConversation().uri.getLastPathSegment(), defaultKey);
        }
        LogUtils.d("ChatListComposePanelView", "start to addAttachment : attachment = " + attachment.toString());
        attachmentList.add(attachment);
        attachments.add(attachment);
        attachmentsChanged = true;
    }

    private void addAttachmentFromUri(Uri uri, ArrayList<EmailContent.Attachment> attachmentList) {
        // Content uris from the email provider's own authority are rejected with a permission
        // toast instead of being attached.
        if ("content".equals(uri.getScheme()) && "com.android.email.provider".equals(uri.getAuthority())) {
            HnUtils.showShortToastFromRes(context, R.string.attachment_permission_denied);
        } else {
            // vCards go through LoadAttachmentTask in the background; every other uri is read on
            // this thread with AttachmentHelper.loadAttachmentInfo.
            boolean vcard = "text/x-vcard".equalsIgnoreCase(context.getContentResolver().getType(uri));
            if (vcard) {
                new LoadAttachmentTask(this, uri).execute();
            } else {
                EmailContent.Attachment attachment =
                        AttachmentHelper.loadAttachmentInfo(context, uri, null, maxAttachmentSize);
                String type = attachment != null ? attachment.mimeType : null;
                // The attachment is kept only when it loaded, has a MIME type, and that type
                // matches one of AttachmentTypeData.allMimeTypes; otherwise it is dropped
                // silently.
                if (!(TextUtils.isEmpty(type)
                        || !MimeUtility.mimeTypeMatches(type, AttachmentTypeData.allMimeTypes))) {
                    addAttachment(attachment, attachmentList);
                }
            }
        }
    }

    /**
     * Adds each non-null uri of the picker result in order, collecting accepted items in
     * attachmentList. A null or empty selection only logs.
     */
    private void addAttachmentsFromUris(ArrayList<Uri> selectedItemList,
                                        ArrayList<EmailContent.Attachment> attachmentList) {
        if (selectedItemList == null || selectedItemList.isEmpty()) {
            LogUtils.w("ChatListComposePanelView",
                    "addUpdatedAttachmentList->selectedItemList is null.");
            return;
        }
        int size = selectedItemList.size();
        for (int index = 0; index < size; index++) {
            Uri uri = selectedItemList.get(index);
            if (uri != null) {
                addAttachmentFromUri(uri, attachmentList);
            }
        }
    }

    /**
     * Called from both the success and failure callbacks of a send, so sendingReplies drops once
     * per send started in onClick and the sent attachments leave the sending state either way.
     */
    private void onReplySent(ArrayList<EmailContent.Attachment> sent) {
        sendingReplies--;
        AttachmentUtils.setSendingState(sent, false);
    }

    /**
     * Whether a reply sent from the panel is still on its way to the outbox; with attachmentsOnly,
     * only one that carries attachments counts.
     */
    public boolean isSending(boolean attachmentsOnly) {
        return attachmentsOnly ? AttachmentUtils.hasSendingAttachments() : sendingReplies > 0;
    }

    /** A HiCall member lookup started: the attachment panel and the keyboard make way for the call. */
    public void setHiCallLoading(boolean loading) {
        if (loading) {
            attachmentPanel.setVisibility(GONE);
            HnUtils.hideSoftInput(context, replyEditText);
        }
    }

    /**
     * Clears the panel back to an empty reply: recipient row, chip strip and attachment panel are
     * hidden, chips removed, text emptied and the draft id forgotten. The attachment list itself
     * is cleared only when deleteItems is true.
     */
    private void resetDraft(boolean deleteItems) {
        setRecipientVisible(false);
        attachmentScrollView.setVisibility(GONE);
        attachmentPanel.setVisibility(GONE);
        attachmentContainer.removeAllViews();
        addAttachmentButton.setImageResource(R.drawable.ic_easymail_attachments);
        replyEditText.setText("");
        if (deleteItems) {
            attachments.clear();
        }
        updateSendButton(false);
        replyMessageId = -1;
        attachmentsChanged = false;
    }

    /**
     * Builds the reply-all intent for ComposeActivity with the panel's text and attachments. The
     * account id and reference message id are added only when positive, so a missing account or -1
     * id leaves those extras out.
     */
    private Intent buildReplyIntent(Account account, long refMessageId,
                                    String replyText, ArrayList<EmailContent.Attachment> attachmentList) {
        Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra("fromemail", true);
        intent.putExtra("action", 0);
        intent.putExtra("account", account);
        intent.putExtra("input_text", replyText);
        intent.putParcelableArrayListExtra("attachment", attachmentList);
        intent.putExtra("is_quickly_replay_from_chat", true);
        long accountId = account != null ? HnUtils.getAccountId(account.uri) : -1;
        if (accountId > 0) {
            intent.putExtra("account_id", accountId);
        }
        if (refMessageId > 0) {
            intent.putExtra("message_id", refMessageId);
        }
        intent.setAction("com.android.email.intent.action.REPLY_ALL");
        // In multi-window mode the compose screen opens as a separate document task.
        if (Utils.isInMultiWindow(context)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        return intent;
    }

    private void sendQuickReply(Account account, long refMessageId,
                                String replyText, ArrayList<EmailContent.Attachment> attachmentList) {
        Intent intent = buildReplyIntent(account, refMessageId, replyText, attachmentList);
        // Request code 5 is the one handleActivityResult treats as the compose result, on which it
        // resets the draft.
        Utils.safeStartFragmentForResult(callback.getFragment(), intent, 5);
    }

    private View createAttachmentView(LayoutInflater inflater,
                                      EmailContent.Attachment attachment,
                                      ViewGroup parentView,
                                      PreviewAttachmentView.Callback callback) {
        // The chip layout is chosen from the attachment's MIME type, and the chip is bound to the
        // preview callback so it can open or remove its attachment.
        int layoutId = PreviewAttachmentView.getAttachmentLayout(attachment.mimeType);
        PreviewAttachmentView attachmentView =
                (PreviewAttachmentView) inflater.inflate(layoutId, parentView, false);
        attachmentView.bind(callback, attachment);
        return attachmentView;
    }

    /**
     * Acts only when the orientation differs from the last one handled, or when keepPanelPosition
     * forces it. With the keyboard up it re-pads and refocuses the field, unless the attachment
     * panel is flagged. With only the attachment panel up it rebuilds the pager. With neither it
     * drops the padding, and in every acting case the host is then notified.
     */
    final void updateLayoutState(int configOrientation, boolean keepPanelPosition) {
        if ((lastOrientation != configOrientation) || keepPanelPosition) {
            lastOrientation = configOrientation;
            if (keyboardShowing) {
                if (!attachmentPanelShowing) {
                    updatePanelPadding();
                    replyEditText.requestFocus();
                }
            } else if (attachmentPanelShowing) {
                updateAttachmentPager();
            } else {
                setBottomPadding(0);
            }
            callback.onPanelStateChanged();
        }
    }

    /**
     * Padding is 0 without the keyboard. In multi-window mode it is left as it is. Otherwise it
     * equals the stored keyboard height, except that with the attachment panel flagged or in
     * picture-in-picture it becomes 0.
     */
    private void updatePanelPadding() {
        if (!keyboardShowing) {
            setBottomPadding(0);
        } else {
            Activity activity = getActivity3();
            if (activity.isInMultiWindowMode()) {
                return;
            }
            int bottomPadding = 0;
            boolean isInPictureInPictureMode = activity.isInPictureInPictureMode();
            if (!attachmentPanelShowing && !isInPictureInPictureMode) {
                bottomPadding = getKeyboardHeight();
            }
            setBottomPadding(bottomPadding);
        }
    }

    /**
     * Applies padding to the host's content view and lifts the panel by the same amount. On
     * curved-side screens in landscape, the left safe inset is taken off: for example, 900 with an
     * inset of 110 becomes 790.
     */
    final void setBottomPadding(int bottomPadding) {
        if (CurvedSideAdaptUtils.isCurvedSideEnabled()) {
            Rect rect = ExtDisplaySizeUtilEx.getDisplaySafeInsets();
            if (rect != null && bottomPadding > rect.left && isLandscape()) {
                bottomPadding -= rect.left;
            }
        }
        // Skips the work when the content view already has this bottom padding; note that
        // setPadding also zeroes its left, top and right padding.
        if (bottomPadding != callback.getContentView().getPaddingBottom()) {
            callback.getContentView().setPadding(0, 0, 0, bottomPadding);
            setTranslationY(-bottomPadding);
        }
    }

    /**
     * Orientation check. While the fragment is added, a split multi-window (not free-form) uses
     * the multi-window helper's answer, and otherwise the fragment's configuration. When not
     * added, the application configuration decides.
     */
    private boolean isLandscape() {
        Fragment fragment = callback.getFragment();
        boolean isAdded = fragment.isAdded();
        boolean isLandscape = true;
        if (isAdded) {
            if (getActivity3().isInMultiWindowMode() && !HnMultiWindowHelper
                    .isInFreeFormMode(getActivity3())) {
                return HnMultiWindowHelper.isLandscapeInMultiWindow(getActivity3());
            }
            if (fragment.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = false;
            }
            return isLandscape;
        } else {
            Configuration configuration = EmailApplication.getInstance().getApplicationContext().getResources()
                    .getConfiguration();
            if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = false;
            }
            return isLandscape;
        }
    }

    /**
     * A zero visible height from the input method means no keyboard; otherwise the keyboard counts
     * as shown when the visible frame is shorter than the decor view.
     */
    private boolean isKeyboardShown(int keyboardVisibleHeight) {
        if (keyboardVisibleHeight == 0) {
            return false;
        }
        return getRectHeight(getVisibleFrame()) < getDecorViewHeight();
    }

    /**
     * Stored keyboard height for the current orientation, falling back to the
     * default_keyboard_height dimension while none has been saved (stored value 0).
     */
    private int getKeyboardHeight() {
        int keyboardHeight;
        if (isLandscape()) {
            keyboardHeight = Preferences.getInstance(context).getKeyboardLandscapeHeight();
        } else {
            keyboardHeight = Preferences.getInstance(context).getKeyboardHeight();
        }
        if (keyboardHeight == 0) {
            keyboardHeight
                    = context.getResources().getDimensionPixelOffset(R.dimen.default_keyboard_height);
        }
        return keyboardHeight;
    }

    /**
     * In plain portrait (not multi-window, not picture-in-picture), with a nonzero keyboard
     * height, the pager fills the keyboard's space. For example, 800 minus a 24 margin minus a 30
     * indicator gives 746. Otherwise the height comes from the adapter's item height.
     */
    private int computePagerHeight(AttachmentPanelAdapter adapter, int indicatorHeight) {
        boolean isLandscape = HnUtils.isOrientationLandscape(context.getResources());
        boolean isInMultiWindowMode = getActivity3().isInMultiWindowMode();
        boolean isInPictureInPictureMode = getActivity3().isInPictureInPictureMode();
        int keyboardShowingHeight = getKeyboardHeight();
        if (!isLandscape && !isInMultiWindowMode
                && !isInPictureInPictureMode && keyboardShowingHeight != 0) {
            return keyboardShowingHeight - indicatorHeight - getIndicatorHeight();
        }
        return computeExtraHeight(adapter.measureItemHeight());
    }

    /**
     * Height for columnCount rows of items with vertical spacing between them. For example, an
     * item height of 200, spacing 16 and columnCount 2 give 200 + 1 × (200 + 16) = 416; with
     * columnCount 1 the item height is returned as is.
     */
    private int computeExtraHeight(int indicatorHeight) {
        int expendHeight = indicatorHeight;
        if (columnCount > 1) {
            int interNum = columnCount - 1;
            int verSpacing = context.getResources().getDimensionPixelSize(R.dimen.chat_attach_verticalSpacing);
            expendHeight = expendHeight + interNum * (expendHeight + verSpacing);
        }
        return expendHeight;
    }

    /**
     * Space the dot indicator takes, 0 when it is gone. Before its first layout its height reads
     * 0, so the selected-dot size is used instead, and vertical margins are added.
     */
    private int getIndicatorHeight() {
        if (dotIndicator.getVisibility() == GONE) {
            return 0;
        }
        int indicatorHeight = dotIndicator.getHeight();
        if (indicatorHeight == 0) {
            indicatorHeight =
                    context.getResources().getDimensionPixelSize(R.dimen.hwdotspageindicator_default_selected_dot_size);
        }
        ViewGroup.LayoutParams params = dotIndicator.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            indicatorHeight +=
                    (marginLayoutParams.topMargin + marginLayoutParams.bottomMargin);
        }
        return indicatorHeight;
    }

    final void updateColumnCount(int configOrientation) {
        if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.columnCount = 2;
        } else {
            this.columnCount = 1;
        }
    }

    /**
     * Builds a fresh adapter on every call. Dots show only with more than one page, and the
     * pager's bottom margin is set before its height because computePagerHeight subtracts that
     * margin.
     */
    private void updateAttachmentPager() {
        AttachmentPanelAdapter attachAdapter =
                new AttachmentPanelAdapter(this.context, this, attachmentTypes.getItems());
        dotIndicator.setVisibility(attachAdapter.getCount() > 1 ? VISIBLE : GONE);
        ViewGroup.LayoutParams attachLayoutParams = attachmentPager.getLayoutParams();
        if (attachLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) attachLayoutParams;
            params.bottomMargin = context.getResources().getDimensionPixelOffset(
                    R.dimen.attachment_pager_margin_bottom);
            params.height = computePagerHeight(attachAdapter, params.bottomMargin);
            attachmentPager.setLayoutParams(params);
        }
        attachmentPager.setAdapter(attachAdapter);
        dotIndicator.setViewPager(attachmentPager);
    }

    /**
     * Chooses between a full and a shortened recipient-count text. The width of the sender name
     * plus " " and the full text is measured with each view's paint and checked once the row has a
     * width.
     */
    private void updateRecipientHint() {
        String senderInfoRecipient = context.getResources().getQuantityString(
                R.plurals.easymail_reply_recipient_many2, recipientCount, recipientCount);
        String ellipsizeSenderInfoRecipient = context.getResources().getQuantityString(
                R.plurals.easymail_reply_recipient_many1, recipientCount, recipientCount);
        int paintWidth = 0;
        if (!TextUtils.isEmpty(senderName)) {
            paintWidth = (int) recipientNameView.getPaint().measureText(senderName);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        builder.append(senderInfoRecipient);
        int ellipsizePaintWidth = (int) recipientCountView.getPaint().measureText(ellipsizeSenderInfoRecipient);
        int allAddressPaintWidth = paintWidth + (int) recipientCountView.getPaint().measureText(builder.toString());
        final int nameWidth = paintWidth;
        // Layout width is only known after the recipient row has been laid out.
        recipientLayout.post(new Runnable() {
            @Override
            public void run() {
                int availableWidth = recipientLayout.getWidth();
                // The short form is used only when the full text overflows but name plus short
                // form fits. For example, a width of 600, name 400 and full text 250 overflow at
                // 650, and a short text of 150 fits at 550. A width of 0 keeps the full form.
                if (availableWidth > 0 && allAddressPaintWidth > availableWidth
                        && nameWidth + ellipsizePaintWidth <= availableWidth) {
                    recipientCountView.setText(ellipsizeSenderInfoRecipient);
                } else {
                    recipientCountView.setText(builder.toString());
                }
            }
        });
    }

    /**
     * True only when both desktop-mode properties are set, the run mode is not factory, and the
     * platform reports PC cast mode.
     */
    private boolean isPcCastMode() {
        boolean isNeedHandle = desktopMode && padPcMode && !factoryMode;
        return isNeedHandle && HwPCUtilsEx.isPcCastMode();
    }

    private boolean isAnchorMode() {
        // The second operand can be true only when HwPCUtilsEx.isPcCastMode() already is, so the
        // result matches that call alone.
        return HwPCUtilsEx.isPcCastMode() || padPcMode && isPcCastMode();
    }

    private int getDecorViewHeight() {
        Window activityWindow = getActivity3().getWindow();
        return activityWindow.getDecorView().getHeight();
    }

    /**
     * Window area not covered by system windows such as the soft keyboard, in screen coordinates.
     */
    final Rect getVisibleFrame() {
        Rect rect = new Rect();
        Window activityWindow = getActivity3().getWindow();
        activityWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    final int getRectHeight(Rect rect) {
        return rect.bottom - rect.top;
    }

    /**
     * Full height that adjustPaddingForKeyboardHeight measures against. It is the decor height in
     * optimized split mode, or in anchor mode when windowHeightHint is nonzero. Otherwise it is
     * defaultPanelHeight, which is also the fallback while the decor height is 0.
     */
    private int computeBaseHeight() {
        boolean isInMultiWindowMode = HnMultiWindowHelper.isMultiWindowOptimizationEnabled() && HnMultiWindowHelper
                .isInSplitFormMode(getActivity3());
        int dstHeight = getDecorViewHeight();
        if (isInMultiWindowMode) {
            return dstHeight == 0 ? defaultPanelHeight : dstHeight;
        } else if (!isAnchorMode() || windowHeightHint == 0) {
            return defaultPanelHeight;
        } else {
            return dstHeight == 0 ? defaultPanelHeight : dstHeight;
        }
    }

    /**
     * A zero height only resets the keyboardHeight field and leaves the stored values alone. Any
     * other value is written to the landscape or portrait preference, and only when it differs
     * from the stored one.
     */
    final void saveKeyboardHeight(int keyboardHeight) {
        if (keyboardHeight == 0) {
            this.keyboardHeight = 0;
            return;
        }
        Preferences pref = Preferences.getInstance(context);
        if (isLandscape()) {
            if (pref.getKeyboardLandscapeHeight() != keyboardHeight) {
                pref.setKeyboardLandscapeHeight(keyboardHeight);
            }
        } else if (pref.getKeyboardHeight() != keyboardHeight) {
            pref.setKeyboardHeight(keyboardHeight);
        }
    }

    /**
     * Free-form windows and PC cast mode get no adjustment. Landscape and the unfolded foldable in
     * display mode 1 pad by the distance from the visible frame's bottom; the rest pad by
     * comparing heights.
     */
    final void adjustPaddingForWindow() {
        boolean isPortraitCurvedSide = FoldableScreenHelper.isFoldable()
                && !FoldableScreenHelper.isFolded()
                && FoldableScreenHelper.getDisplayMode() == 1;
        if (HnMultiWindowHelper.isInFreeFormMode(getActivity3())
                || isPcCastMode()) {
            return;
        }
        if (isLandscape() || isPortraitCurvedSide) {
            adjustPaddingForKeyboard();
        } else {
            adjustPaddingForKeyboardHeight();
        }
    }

    /**
     * Pads by the decor height minus the visible frame's bottom; for example, 1600 minus 900 gives
     * 700. In anchor mode a bottom navigation bar's height is taken off, and results of 0 or less
     * change nothing.
     */
    private void adjustPaddingForKeyboard() {
        int dstHeight = getDecorViewHeight();
        if (dstHeight == 0) {
            return;
        }
        Rect visibleFrame = getVisibleFrame();
        int padding = dstHeight - visibleFrame.bottom;
        Activity activity = getActivity3();
        if (isAnchorMode() && Utils.isNavigationBarShown(activity) && isNavBarAtBottom()) {
            padding -= Utils.getNavigationBarHeight(activity);
        }
        if (padding > 0) {
            setBottomPadding(padding);
        }
    }

    /**
     * In portrait, with no WindowManager, or with a density of 0 (which would divide by zero),
     * this answers true. In landscape the short side in dp is compared with lcdDensity: 1080 px at
     * 480 dpi is 1080 × 160 / 480 = 360, which answers false against 600.
     */
    private boolean isNavBarAtBottom() {
        Context context = EmailApplication.getInstance().getApplicationContext();
        boolean isLandscape = context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            WindowManager windowManager = context.getSystemService(WindowManager.class);
            if (windowManager == null) {
                LogUtils.w("ChatListComposePanelView", "isNavBarAtBottom windowManager is null");
                return true;
            }
            DisplayMetrics appUsableMetrics = new DisplayMetrics();
            Display defaultDisplay = windowManager.getDefaultDisplay();
            defaultDisplay.getRealMetrics(appUsableMetrics);
            int h = appUsableMetrics.heightPixels;
            int w = appUsableMetrics.widthPixels;
            int smallWidth = h < w ? h : w;
            if (appUsableMetrics.densityDpi == 0) {
                return true;
            }
            int dp = (smallWidth * 160) / appUsableMetrics.densityDpi;
            return dp >= lcdDensity;
        }
        return true;
    }

    /**
     * Pads by the base height minus the visible frame's height, never below 0. Outside anchor
     * mode, with the navigation bar shown and windowHeightHint above the screen height, the bar's
     * height is added unless multi-window optimization is enabled.
     */
    private void adjustPaddingForKeyboardHeight() {
        int dstHeight = getRectHeight(getVisibleFrame());
        if (dstHeight == 0) {
            return;
        }
        int baseHeight = computeBaseHeight();
        int padding = baseHeight - dstHeight;
        Activity activity = getActivity3();
        if (!isAnchorMode() && Utils.isNavigationBarShown(activity) && windowHeightHint > Utils.getScreenHeight(activity)) {
            if (!HnMultiWindowHelper.isMultiWindowOptimizationEnabled()) {
                padding += Utils.getNavigationBarHeight(activity);
            }
        }
        setBottomPadding(padding < 0 ? 0 : padding);
    }

    /**
     * Only an empty field is touched. With the recipient row hidden it shows hintText on one
     * ellipsized line; with the row visible it clears the hint and allows several lines.
     */
    private void updateHint() {
        if (TextUtils.isEmpty(replyEditText.getText().toString())) {
            if (recipientLayout.getVisibility() == View.GONE) {
                replyEditText.setHint(hintText);
                replyEditText.setSingleLine(true);
                replyEditText.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                replyEditText.setHint("");
                replyEditText.setSingleLine(false);
            }
        }
    }

    private void setRecipientVisible(boolean needsSenderInfo) {
        if (needsSenderInfo) {
            recipientLayout.setVisibility(View.VISIBLE);
            updateRecipientHint();
        } else {
            recipientLayout.setVisibility(View.GONE);
        }
        updateHint();
    }

    /**
     * Switches to keyboard input. The attachment panel is hidden, the field focused, the keyboard
     * requested and the padding recomputed from the stored keyboard height, and the button gets
     * its normal icon.
     */
    private void showInput() {
        this.attachmentPanel.setVisibility(GONE);
        this.keyboardShowing = true;
        this.attachmentPanelShowing = false;
        this.replyEditText.requestFocus();
        HnUtils.showSoftInput(context, this.replyEditText);
        updatePanelPadding();
        addAttachmentButton.setImageResource(R.drawable.ic_easymail_attachments);
    }

    /**
     * Switches to the attachment pager: the keyboard is dismissed, the pager rebuilt, the padding
     * dropped to 0 by updatePanelPadding because keyboardShowing is now false, and the button gets
     * its light icon.
     */
    private void showAttachmentPanel() {
        this.keyboardShowing = false;
        this.attachmentPanelShowing = true;
        HnUtils.hideSoftInput(this.context, getActivity3().getWindow().getDecorView());
        this.attachmentPanel.setVisibility(VISIBLE);
        updateAttachmentPager();
        updatePanelPadding();
        this.replyEditText.clearFocus();
        addAttachmentButton.setImageResource(R.drawable.ic_easymail_attachments_light);
    }

    /**
     * Decides by the attachment panel's visibility rather than the flags, then tells the host and
     * shows the recipient row in both cases.
     */
    private void toggleAttachmentPanel() {
        if (this.attachmentPanel.getVisibility() == GONE) {
            this.showAttachmentPanel();
        } else {
            this.showInput();
        }

        callback.onPanelStateChanged();
        this.setRecipientVisible(true);
    }

    /**
     * The recipient row follows whether either input is up at once. The column count and layout
     * are updated 300 ms later on a handler for the calling thread's looper.
     */
    public void onConfigurationUpdated(int configOrientation, boolean keepPanelPosition) {
        setRecipientVisible(keyboardShowing || attachmentPanelShowing);
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        updateColumnCount(configOrientation);
                        updateLayoutState(configOrientation, keepPanelPosition);
                    }
                }, 300L);
    }

    public long getTotalAttachmentSize() {
        return AttachmentUtils.getTotalSize(attachments);
    }

    /**
     * Columns that fit across the panel's measured width inside the pager's padding. For example,
     * a width of 1080, paddings of 24 and 24, and 240 + 16 per item give 1032 / 256 = 4. Before
     * measurement the width is 0, giving 0.
     */
    @Override
    public int getColumnCount() {
        int parentWidth = getMeasuredWidth();
        Resources res = context.getResources();
        int itemWidth = res.getDimensionPixelSize(R.dimen.column_width);
        int horizontalSpacing = res.getDimensionPixelSize(R.dimen.horizontal_spacing);
        return (parentWidth - attachmentPager.getPaddingStart() - attachmentPager.getPaddingEnd())
                / (itemWidth + horizontalSpacing);
    }

    @Override
    public int getRowCount() {
        return this.columnCount;
    }

    @Override
    public void onAttachmentTypeSelected(final int type) {
        if (!previewEnabled) {
            LogUtils.w("ChatListComposePanelView", "the item cannot be clicked, please try again later");
            return;
        }
        previewEnabled = false;
        needsSave = false;
        attachmentTypes.checkPermissionsAndDispatch(getActivity3(), type);
    }

    public void handleActivityResult(int requestCode, int resultCode, final Intent data) {
        LogUtils.i("ChatListComposePanelView", "handleActivityResult-->requestCode =" + requestCode + " resultCode " + resultCode);
        // Any result re-enables picking, even a cancelled one; only RESULT_OK goes on to read
        // attachments.
        previewEnabled = true;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<EmailContent.Attachment> attachmentList = new ArrayList<>();
        // Request code 5 is the full compose screen's result and resets the whole draft. The
        // picker codes read uris from the intent, while 1011 reads them through CaptureImage;
        // other codes add nothing.
        if (requestCode != 5) {
            ArrayList<Uri> selectedItemList;
            switch (requestCode) {
                case 1010:
                case 1012:
                case 1013:
                case 1014:
                case 1015:
                    selectedItemList = AttachmentUtils.getAttachmentUriFromIntent(data);
                    this.addAttachmentsFromUris(selectedItemList, attachmentList);
                    break;
                case 1011:
                    selectedItemList = CaptureImage.getCaptureAttachmentUris(context, data);
                    this.addAttachmentsFromUris(selectedItemList, attachmentList);
                    break;
                default:
                    break;
            }
        } else {
            this.resetDraft(true);
        }
        if (!attachmentList.isEmpty()) {
            this.addAttachmentViews(attachmentList);
        }
    }

    /**
     * True while either the keyboard or the attachment panel is flagged as the active input.
     */
    public boolean isPanelShowing() {
        return this.keyboardShowing || this.attachmentPanelShowing;
    }

    /**
     * Dismisses the keyboard and clears its padding and recipient row only when it was flagged as
     * up. The attachment panel's visibility is left as it is here, and saving and picking are
     * re-enabled.
     */
    public void hideKeyboardAndPanel() {
        if (keyboardShowing) {
            HnUtils.hideSoftInput(context, getActivity3().getWindow().getDecorView());
            keyboardShowing = false;
            updatePanelPadding();
            setRecipientVisible(false);
        }
        replyEditText.clearFocus();
        needsSave = true;
        previewEnabled = true;
    }

    /**
     * Clears whichever inputs are flagged. The keyboard path recomputes padding (to 0) and drops
     * focus, the panel path hides the pager, and in all cases the icon resets and the recipient
     * row hides.
     */
    public void hideAttachmentPanel() {
        if (keyboardShowing) {
            this.keyboardShowing = false;
            this.updatePanelPadding();
            HnUtils.hideSoftInput(context, getActivity3().getWindow().getDecorView());
            this.replyEditText.clearFocus();
        }

        if (attachmentPanelShowing) {
            this.attachmentPanelShowing = false;
            this.attachmentPanel.setVisibility(GONE);
        }
        addAttachmentButton.setImageResource(R.drawable.ic_easymail_attachments);
        this.setRecipientVisible(false);
    }

    /**
     * Builds the recipient row from the latest conversation's addresses, leaving out the account's
     * own address. No conversation leaves the row as it is, while no names found hides it.
     */
    public void updateRecipients(boolean isKeyboardShow) {
        Conversation latestConversation = callback.getLatestConversation();
        if (latestConversation == null) {
            LogUtils.w("ChatListComposePanelView", "latestConversation is null");
            return;
        }

        Account account = callback.getAccount();
        String senderAddress = account == null ? "" : account.getEmailAddress();
        List<String> addressArray = RecipientAddressUtils.getRecipientNames(
                RecipientAddressUtils.getRecipientAddresses(latestConversation, senderAddress),
                latestConversation, senderAddress);
        if (addressArray.size() == 0) {
            this.recipientLayout.setVisibility(View.GONE);
            return;
        }

        // A single reply or a single name shows that name with a plain reply hint. Several names
        // show the count view, a hint with the first name and the count, and all names joined by
        // commas.
        if (latestConversation.isSingleReply() || addressArray.size() == 1) {
            this.hintText = context.getString(R.string.reply);
            this.recipientCountView.setVisibility(GONE);
            this.senderName = (addressArray.size() > 0 ? addressArray.get(0) : "");
        } else {
            this.recipientCountView.setVisibility(VISIBLE);
            recipientCount = addressArray.size();
            String addressName = (addressArray.size() > 0 ? addressArray.get(0) : "");
            this.hintText = context.getString(R.string.easymail_reply_text2, addressName, this.recipientCount);
            this.senderName = Joiner.on(",").join(addressArray);
        }
        // The chosen name text is wrapped in the sender-name format string before it is shown.
        this.senderName = context.getString(R.string.easymail_reply_recipient_sender_name, this.senderName);
        this.recipientNameView.setText(this.senderName);
        if (isKeyboardShow) {
            this.recipientLayout.setVisibility(View.GONE);
        }

        this.updateHint();
    }

    /**
     * Any attachment makes the reply sendable. Without one, the text must be non-empty and
     * hasRecipients false, so passing true disables sending a text-only reply.
     */
    public boolean canSend(boolean hasRecipients) {
        boolean hasAttachments = !this.attachments.isEmpty();
        if (hasAttachments) {
            return true;
        }

        return !hasRecipients && !this.replyEditText.getText().toString().isEmpty();
    }

    /**
     * Saves text and attachments as a draft in the background, but only when attachments changed
     * and saving is allowed, and only when there is text or at least one attachment.
     * attachmentsChanged is cleared as soon as the task starts, before its outcome is known.
     */
    public void saveDraft(boolean isReply) {
        if (this.attachmentsChanged && this.needsSave) {
            if (!TextUtils.isEmpty(replyEditText.getText()) || attachments.size() != 0) {
                ReplyOrSaveMessageTask rmt = new ReplyOrSaveMessageTask(context, callback.getLatestConversation(),
                        this.replyEditText.getText().toString(), this.attachments, false);
                rmt.setCallBack(new ReplyOrSaveMessageTask.CallBack() {
                           @Override
                           public void onReplyComplete(long id) {
                               // A saved draft is reported to the host with this panel; a failed
                               // one marks the host's draft as not saved.
                               callback.onDraftSaved(ChatListComposePanel.this);
                           }

                           @Override
                           public void onReplyFailed() {
                               callback.setDraftSaved(false);
                           }
                       },
                        isReply);
                rmt.setExistingMessageId(replyMessageId);
                rmt.execute();
                this.attachmentsChanged = false;
            } else {
                LogUtils.i("ChatListComposePanelView", "saveMessage: no input data, so return.");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the panel's three buttons: the attachment toggle, send, and the switch to the
        // full compose screen.
        switch (view.getId()) {
            case R.id.add_attachment:
                this.toggleAttachmentPanel();
                break;
            case R.id.btn_send:
                String quickReplyText = this.replyEditText.getText().toString();
                // Nothing is sent when both the text and the attachment list are empty.
                if (TextUtils.isEmpty(quickReplyText) && attachments.size() == 0) {
                    LogUtils.i("ChatListComposePanelView", "relayMessage is null");
                    return;
                }
                ReplyOrSaveMessageTask rmt = new ReplyOrSaveMessageTask(context, callback.getLatestConversation(),
                        this.replyEditText.getText().toString(), this.attachments, true);
                rmt.setExistingMessageId(replyMessageId);
                // A copy of the list as it is now, so onReplySent can still clear the sending
                // state of exactly these attachments after resetDraft has emptied the panel's
                // list.
                final ArrayList<EmailContent.Attachment> sent = new ArrayList<>(this.attachments);
                // Counted before the task starts so isSending already reports the reply when
                // execute returns; onReplySent undoes it on either outcome.
                sendingReplies++;
                rmt.setCallBack(new ReplyOrSaveMessageTask.CallBack() {
                    @Override
                    public void onReplyComplete(long id) {
                        onReplySent(sent);
                    }

                    @Override
                    public void onReplyFailed() {
                        onReplySent(sent);
                    }
                }, false);
                AttachmentUtils.setSendingState(this.attachments, true);
                rmt.execute();
                this.resetDraft(true);
                sendButton.setEnabled(false);

                HnUtils.hideSoftInput(context, getActivity3().getWindow().getDecorView());
                EmailBigDataReport.reportQuickReply(1);
                EmailBigDataReport.reportReplyLength(quickReplyText.length());
                break;
            case R.id.btn_show_quick:
                // A repeated tap on the same button is ignored so the compose screen is not opened
                // twice.
                if (DoubleClickUtil.isDoubleClick(view.getId())) {
                    return;
                }
                Conversation convInfo = callback.getLatestConversation();
                if (convInfo != null) {
                    // Newlines become HTML line breaks for the compose screen, and needsSave is
                    // cleared so the panel does not also save a draft of this text.
                    String text = QuotedTextOperations.convertNewlinesToBr(replyEditText.getText().toString());
                    needsSave = false;
                    this.sendQuickReply(callback.getAccount(), convInfo.id, text, attachments);
                } else {
                    LogUtils.i("ChatListComposePanelView", "onsend quickly reply, but latest conversation is null.");
                }
                EmailBigDataReport.reportEventCode(1166);
                break;

            default:
                break;
        }
    }

    /**
     * Keyboard state follows the input method's visible height. Showing is ignored when the host
     * refuses it; in multi-window with the keyboard already up, padding is first adjusted to the
     * window. Hiding hides the attachment panel too and clears padding, recipient row and focus.
     */
    public void onKeyboardVisibilityChanged() {
        int keyboardVisibileHeight = InputMethodManagerEx.getInputMethodWindowVisibleHeight(inputMethodManager);
        if (this.isKeyboardShown(keyboardVisibileHeight)) {
            if (!callback.canHandleKeyboard()) {
                return;
            }
            if (keyboardShowing && getActivity3().isInMultiWindowMode()) {
                adjustPaddingForWindow();
            }
            this.keyboardShowing = true;
            this.keyboardHeight = keyboardVisibileHeight;
            Handler handler = new Handler();
            // Runs 300 ms later on a handler for the calling thread's looper, passing the
            // lastOrientation value read when the runnable runs.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            updateLayoutState(lastOrientation, false);
                        }
                    },
                    300L
            );
        } else if (this.keyboardShowing) {
            if (this.attachmentPanel.getVisibility() == VISIBLE) {
                this.attachmentPanel.setVisibility(GONE);
            }
            this.keyboardShowing = false;
            this.updatePanelPadding();
            this.setRecipientVisible(false);
            this.replyEditText.clearFocus();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.onConfigurationUpdated(newConfig.orientation, false);
    }

    /**
     * Binds the child views once inflation is done. The send button starts disabled or enabled by
     * canSend with an empty attachment list, and the column count follows the current orientation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.replyEditText = (HwEditText) this.findViewById(R.id.reply_message_edittext);
        this.replyEditText.addTextChangedListener(textWatcher);
        this.replyEditText.setOnFocusChangeListener(this);
        this.replyEditText.setFocusable(true);
        this.replyEditText.setFocusableInTouchMode(true);
        // Text selection in the reply field uses TextActionModeCallBack bound to this panel for
        // its insertion action mode.
        this.replyEditText.setCustomInsertionActionModeCallback(new TextActionModeCallBack(this));
        this.sendButton = (HwImageView) this.findViewById(R.id.btn_send);
        this.sendButton.setOnClickListener(this);
        this.updateSendButton(false);

        this.quickReplyButton = (HwImageView) this.findViewById(R.id.btn_show_quick);
        this.quickReplyButton.setOnClickListener(this);

        this.addAttachmentButton = (HwImageView) this.findViewById(R.id.add_attachment);
        this.addAttachmentButton.setOnClickListener(this);

        this.attachmentScrollView = (HwHorizontalScrollView) findViewById(R.id.attachment_draft_view_scrollview);
        this.attachmentContainer =
                (LinearLayout) this.attachmentScrollView.findViewById(R.id.attachment_content_view);

        this.attachmentPanel = findViewById(R.id.att_panel);
        this.attachmentPager = findViewById(R.id.attachment_pager);
        this.dotIndicator = findViewById(R.id.dot_layout);
        this.recipientCountView = this.findViewById(R.id.recipient_count);
        this.recipientNameView = this.findViewById(R.id.recipient_name);
        this.recipientLayout = findViewById(R.id.rl_recipient);
        this.senderNameLayout = findViewById(R.id.ll_recipient_sender_name);
        this.updateColumnCount(this.context.getResources().getConfiguration().orientation);
        // Installs the listener that keeps the panel's translation matched to the content view
        // padding and records keyboard heights.
        this.addOnLayoutChangeListener(this.layoutChangeListener);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && view.getId() == R.id.reply_message_edittext) {
            showInput();
            callback.onPanelStateChanged();
            setRecipientVisible(true);
        }
    }

    /**
     * Must run before any method that reads callback, since the activity lookup, attachment types,
     * input method manager and size limit all depend on it. It also allows saving again.
     */
    public void setCallback(ChatListComposePanel.Callback callback) {
        this.callback = callback;
        attachmentTypes = new AttachmentTypeData(callback);
        inputMethodManager = getActivity3().getSystemService(InputMethodManager.class);
        needsSave = true;
        maxAttachmentSize = this.getMaxAttachmentSize();
    }

    /** Drafts are saved only while the panel is active, i.e. while its screen is in front. */
    public void setPanelActive(boolean active) {
        needsSave = active;
    }

    /** Id of the draft this panel writes to, or -1 before one is saved. */
    public long getComposeId() {
        return replyMessageId;
    }

    /**
     * Lets the host re-enable or block attachment picking from outside.
     */
    public void setPreviewEnabled(boolean enable) {
        this.previewEnabled = enable;
    }


    /** Opens an attachment of the panel from its preview, or takes it out of the message. */
    /** The screen that hosts the panel: the chat fragment. */
    public interface Callback {
        Fragment getFragment();

        View getContentView();

        Account getAccount();

        Conversation getLatestConversation();

        long getComposeId();

        long getAttachmentsSize();

        boolean isChatListMode();

        boolean canHandleKeyboard();

        void onPanelStateChanged();

        void onDraftSaved(ChatListComposePanel panel);

        void setDraftSaved(boolean saved);

        void onLocationSelected();

        void onHiCallClick();

        void requestScrollToBottom();
    }

    /**
     * Preview chip actions that reach back into the panel's fields; one instance is shared by
     * every chip.
     */
    static class PreviewAttachmentCallback implements PreviewAttachmentView.Callback {
        private final ChatListComposePanel panel;

        PreviewAttachmentCallback(ChatListComposePanel panel) {
            this.panel = panel;
        }

        /**
         * Hands the attachment's content uri and MIME type to any viewer app, granting it read
         * access. Missing attachments or uris are ignored, and the lack of a viewer is only
         * logged.
         */
        @Override
        public void openAttachment(EmailContent.Attachment attachment) {
            if (attachment == null || attachment.contentUri == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(attachment.contentUri), attachment.mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                panel.context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.w("ChatListComposePanelView", "no app opens " + attachment.mimeType);
            }
        }

        /**
         * Removes the attachment from the draft and rebuilds every remaining chip from a copy of
         * the list, because addAttachmentViews only appends. With none left, the strip hides and
         * the send button is re-evaluated.
         */
        @Override
        public void deleteAttachment(EmailContent.Attachment attachment) {
            panel.attachments.remove(attachment);
            panel.attachmentsChanged = true;
            panel.attachmentContainer.removeAllViews();
            if (panel.attachments.isEmpty()) {
                panel.attachmentScrollView.setVisibility(View.GONE);
                panel.updateSendButton(false);
            } else {
                panel.addAttachmentViews(new ArrayList<>(panel.attachments));
            }
        }
    }
}
