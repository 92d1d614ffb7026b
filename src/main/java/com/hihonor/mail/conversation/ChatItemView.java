/*
 * Renders one message of a chat-style conversation view as a bubble: sender photo, subject and
 * body preview, date, star, attachments, a calendar card and a tip naming recipients who were
 * added or removed. bindConversation drives each bind. It fills the text, refreshes the contact
 * photo when the cached contact data is stale, starts or reuses an attachment loader keyed by the
 * message's attachment URI, and syncs selection state. Background results come back through
 * LoadBodyTask, the photo canvas and contact callbacks, and the LoaderCallbacks methods. Each of
 * these reads currentConversation, so results that arrive late are checked against the message
 * bound now. Subclasses supply onContactDataChanged and may override getSenderAddress.
 */
package com.hihonor.mail.conversation;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.TextUtilities;
import com.android.mail.browse.AttachmentLoader;
import com.android.mail.browse.ToggleableItem;
import com.android.mail.photomanager.ContactPhotoManager;
import com.android.mail.photomanager.PhotoManager;
import com.android.mail.providers.Attachment;
import com.android.mail.providers.Conversation;
import com.android.mail.ui.DividedImageCanvas;
import com.android.mail.utils.Utils;
import com.google.common.base.Joiner;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.conversation.attachment.CalendarCardView;
import com.hihonor.mail.ui.AbstractLoadMoreController;
import com.hihonor.mail.ui.ContactDataInfo;
import com.hihonor.mail.ui.LoadMoreControllerFactory;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ChatItemView extends RelativeLayout implements ToggleableItem, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Shared by every item view, so pending photo requests are keyed by each view's
     * ContactDataInfo and cancelled per view.
     */
    private static ContactPhotoManager sContactPhotoManager = ContactPhotoManager.getInstance();
    // Set by a long click so that the click following it does not toggle the selection again.
    private boolean longPressed;
    private ChatController chatController;
    private Uri attachmentUri;
    /**
     * The conversation bound before the current one, compared in isNeedRefreshContactCache to
     * decide whether the photo must be reloaded.
     */
    private Conversation lastBoundConversation;
    protected LinearLayout bubbleLayout;
    protected ContactDataInfo contactDataInfo;
    protected Conversation currentConversation;
    protected LinearLayout contentLayout;
    HwTextView dateView;
    HwImageView starView;
    HwTextView tipsView;
    List<Address> removedAddresses;
    List<Address> addedAddresses;
    ChatCallback chatCallback;
    int position;
    /**
     * Counts of removed and added recipients against the previous message; updateRecipientChanges
     * resets both to 0 on every bind.
     */
    int removedCount;
    int addedCount;
    private HwImageView contactIcon;
    private LinearLayout noContentView;
    private LinearLayout textArea;
    private HwTextView subjectView;
    private ColorStateList defaultSubjectColors;
    private HwTextView contentView;
    private LinearLayout attachmentArea;
    private ChatItemAttachmentsView attachmentsView;
    private CalendarCardView calendarCard;
    private HwCheckBox selectionBox;
    /**
     * The message shown just before this one, used to work out recipient changes; null means there
     * is nothing to compare.
     */
    private Conversation previousConversation;
    private ChatLoadMoreView loadMoreView;
    private AbstractLoadMoreController loadMoreController;
    /**
     * Flipped on each successful selection toggle.
     */
    private boolean toggled = false;
    /**
     * Search cursor into the tip message, so that each recipient's name is looked for after the
     * previous match.
     */
    private int spanEnd = 0;
    /**
     * Id of the attachment loader this view owns, derived from the attachment URI's hash; 0 means
     * no loader is active.
     */
    private int loaderId = 0;
    /**
     * Attachments from the last finished load, reused when a bind does not force a reload; null
     * when none are cached.
     */
    private List<Attachment> attachments = null;
    /**
     * Id of the conversation whose check state the selection box last showed; -1 before any
     * selection-mode bind.
     */
    private long lastCheckedId = -1L;
    protected Context context;

    public void onRecycle() {
    }

    protected abstract void onContactDataChanged();

    public ChatItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    private void bindCalendarCard(ChatCallback chatCallback, Conversation conversation, List<Attachment> list) {
        this.calendarCard.bind(chatCallback, conversation, list, this);
    }

    private void updateSelectionBox() {
        if (isSelectionMode()) {
            // A fresh listener is set on every update. It only toggles when the box disagrees with
            // the selection set, so the setChecked call below does not toggle the selection back.
            this.selectionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked != isConversationSelected()) {
                        toggleSelectedState();
                    }
                }
            });
            Conversation conversation = this.currentConversation;
            if (conversation != null) {
                long id = conversation.id;
                // Only animate the check state while the view stays on the same conversation.
                this.selectionBox.setNoAnimation(id != this.lastCheckedId);
                this.lastCheckedId = id;
            }
            this.selectionBox.setVisibility(View.VISIBLE);
            this.selectionBox.setChecked(isConversationSelected());
            // In selection mode the checkbox shows the selection, so the activated highlight is
            // cleared.
            if (isActivated()) {
                setActivated(false);
            }
        } else {
            this.selectionBox.setVisibility(View.GONE);
        }
    }

    private void bindContactIcon() {
        // The default photo goes in first so a recycled view does not show the previous sender's
        // picture while the new one loads.
        this.contactIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.single_default_photo));
        loadContactPhoto();
        this.contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sender is read when the click happens, so the listener follows whatever
                // conversation is bound at that moment.
                if (TextUtils.isEmpty(currentConversation.getSenderEmail())) {
                    LogUtils.d("ChatItemView", "sender email is null");
                    return;
                }
                openContactForAddress(currentConversation.getSenderEmail());
                EmailBigDataReport.reportEventCode(1173);
            }
        });
    }

    private void updateBubbleStyle() {
        // bindContent resets both text colours before this runs, so only the special-mailbox case
        // needs overriding here.
        if (ChatUtils.isSpecialMailbox(this.currentConversation.mailboxType) && HnUtils.isNightMode(getContext())) {
            this.subjectView.setTextColor(getContext().getColor(R.color.chat_send_item_msg_subject));
            this.contentView.setTextColor(getContext().getColor(R.color.chat_send_item_msg_content));
        }
        if (ChatUtils.isSpecialMailbox(this.currentConversation.mailboxType)) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END;
            // Bubbles for special mailboxes are pushed to the end edge; other bubbles keep their
            // layout params as they are.
            this.bubbleLayout.setLayoutParams(layoutParams);
        }
    }

    private void initLoadMore(ChatCallback chatCallback) {
        // The factory may return null for this conversation and protocol, in which case no
        // load-more control is wired up.
        AbstractLoadMoreController controller = LoadMoreControllerFactory.create(this.context, this.currentConversation, chatCallback.getAccount().protocol);
        this.loadMoreController = controller;
        if (controller != null) {
            controller.initLoader(chatCallback.getLoaderManager());
            this.loadMoreController.bindLoadMoreView(this.loadMoreView);
            // The loader and view are hooked up first, then stopLoading is called on the
            // controller.
            this.loadMoreController.stopLoading();
            return;
        }
        LogUtils.w("ChatItemView", "initLoadMore->mLoadMoreController is null, return!!");
    }

    /**
     * The flag is whether this item's position is selected; it decides both whether the full body
     * is fetched and how many lines may show.
     */
    private void bindContent(Conversation conversation, boolean z, View scrollableView) {
        loadBodyIfNeeded(z, conversation);
        this.contentView.setMaxLines(2);
        this.contentView.setTextColor(getContext().getColor(R.color.primary_text_color));
        this.subjectView.setTextColor(this.defaultSubjectColors);
        if (z || !TextUtils.isEmpty(conversation.getBodyText()) || this.chatCallback.getReadController().isRecorded(conversation.id)) {
            // Without that condition the preview stays at 2 lines; with it, the limit comes from
            // the space left on screen.
            this.contentView.setMaxLines(calcMaxLines(scrollableView, conversation.hasAttachments));
        }
        bindPreview(conversation, z);
    }

    final boolean isConversationSelected() {
        if (this.chatController.getSelectionSet() != null) {
            return this.chatController.getSelectionSet().contains(this.currentConversation);
        }
        return false;
    }

    private boolean isNeedRefreshContactCache(Conversation conversation) {
        // A refresh is needed on the first bind, on a change of message, on an empty sender, or
        // when the photo cache timestamp is -1 or differs from the one recorded in
        // contactDataInfo.
        Conversation lastConversation = this.lastBoundConversation;
        if (lastConversation == null) {
            return true;
        }
        if (lastConversation.id != conversation.id) {
            return true;
        }
        String senderEmail = conversation.getSenderEmail();
        if (TextUtils.isEmpty(senderEmail)) {
            LogUtils.d("ChatItemView", "sender email is null");
            return true;
        }
        long cachedContactTimestamp = PhotoManager.getCachedContactTimestamp(senderEmail);
        if (this.contactDataInfo.getLastUpdateTime(senderEmail) == cachedContactTimestamp && cachedContactTimestamp != -1) {
            LogUtils.i("ChatItemView", "isNeedRefreshContactCache->false, no need to refresh contact cache info");
            return false;
        }
        LogUtils.i("ChatItemView", "isNeedRefreshContactCache->true, timestamp is not same or is default");
        return true;
    }

    private void loadBodyIfNeeded(boolean z, Conversation conversation) {
        if (z && conversation.getBodyText() == null) {
            // The thread pool executor lets bodies for several items load in parallel rather than
            // queuing behind one another.
            new ChatItemView$LoadBodyTask(this, getContext(), conversation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private void loadContactPhoto() {
        // Requests still pending for the previous contents are cancelled before the new ones are
        // issued, so late results cannot overwrite the new photo.
        prepareContactPhotos();
        ArrayList<String> senderEmails = new ArrayList<>();
        ArrayList<String> displayAddresses = new ArrayList<>();
        if (!TextUtils.isEmpty(this.currentConversation.getSenderEmail())) {
            senderEmails.add(this.currentConversation.getSenderEmail());
        }
        if (!TextUtils.isEmpty(getDisplayAddress())) {
            displayAddresses.add(getDisplayAddress());
        }
        // Empty sender or display addresses leave their lists empty rather than passing an empty
        // string.
        sContactPhotoManager.loadContactPhotos(this.contactDataInfo, senderEmails, displayAddresses, true);
    }

    private void prepareContactPhotos() {
        // The division map is read before clear(), and each entry's key and value rebuild the hash
        // of a request to cancel.
        Map<String, Integer> map = this.contactDataInfo.getImageCanvas().getDivisionMap();
        this.contactDataInfo.clear();
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            sContactPhotoManager.cancelRequest(ContactPhotoManager.hashIdentifier(this.contactDataInfo, entry.getValue().intValue(), entry.getKey()));
        }
    }

    final void bindPreview(Conversation conversation, boolean z) {
        String body;
        if (TextUtils.isEmpty(conversation.getBodyText())) {
            // When no full body is stored, the preview falls back to the decoded, trimmed snippet.
            body = TextUtilities.trimSnippet(Utilities.decodeSnippet(conversation.getSnippet()));
        } else {
            body = conversation.getBodyText();
        }
        // A body made only of whitespace counts as empty, e.g. "  \n " shows the no-content
        // placeholder instead of a blank bubble.
        if (TextUtils.isEmpty(body) || TextUtils.isEmpty(body.replaceAll("\\s*", ""))) {
            this.contentView.setVisibility(GONE);
            this.noContentView.setVisibility(VISIBLE);
            EmailBigDataReport.reportChatContent(false, String.valueOf(conversation.id));
            return;
        }
        this.contentView.setVisibility(VISIBLE);
        this.noContentView.setVisibility(GONE);
        this.contentView.setText(body);
        EmailBigDataReport.reportChatContent(true, String.valueOf(conversation.id));
    }

    final void openContactForAddress(String email) {
        // An address already linked to a contact opens that contact for editing through the
        // fragment; otherwise an add-contact flow starts, with the address used both as name and
        // email.
        if (HnUtils.queryContactLookupUri(this.context, email) != null) {
            CommonHelper.changeContact(this.chatCallback.getFragment(), this.context, email, email);
        } else {
            CommonHelper.addContact(this.context, email, email);
        }
    }

    private boolean toggleSelection(String source) {
        // Returns false without changing anything when no conversation is bound or the controller
        // has no selection set.
        if (this.currentConversation == null || this.chatController.getSelectionSet() == null) {
            return false;
        }
        this.toggled = !this.toggled;
        this.chatController.getSelectionSet().toggle(this.currentConversation);
        updateSelectionBox();
        return true;
    }

    final void refreshContactBitmap() {
        Bitmap bitmap = this.contactDataInfo.getImageCanvas().getBitmap();
        if (bitmap != null) {
            this.contactIcon.setImageBitmap(bitmap);
        }
    }

    private void clearAttachments() {
        // The cached list is emptied in place before the reference is dropped.
        if (this.attachments != null) {
            this.attachments.clear();
            this.attachments = null;
        }
    }

    private void releaseLoadMore() {
        // The controller is detached from this view after startLoading is called, so a later bind
        // starts from a fresh initLoadMore.
        if (this.loadMoreController != null) {
            this.loadMoreController.startLoading();
            this.loadMoreController = null;
        }
    }

    private String getDisplayAddress() {
        // For mailbox types 4 and 5 the raw sender email is used; otherwise getSenderAddress
        // decides, which subclasses may override.
        return (this.currentConversation.mailboxType == 4 || this.currentConversation.mailboxType == 5) ? this.currentConversation.getSenderEmail() : getSenderAddress();
    }

    private Uri getAttachmentUri(Conversation conversation) {
        // Each message gets its own attachment URI, whose hash also serves as the loader id.
        return Uri.parse(EmailContent.CONTENT_URI + "/uiattachments/" + conversation.id + "?MessageLoaded=true");
    }

    /**
     * Returns the space between the view's content top and its parent's bottom, or 0 when there is
     * no view, the screen is landscape, the parent is not a View, or the difference is negative.
     */
    private int calcAvailableHeight(View view) {
        int bottom;
        if (view == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (displayMetrics.heightPixels < displayMetrics.widthPixels) {
            return 0;
        }
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        if (!(view.getParent() instanceof View)) {
            return 0;
        }
        // Example: parent bottom 1800, view at screen y 500 with top padding 20, gives 1800 − 520
        // = 1280.
        bottom = ((View) view.getParent()).getBottom() - (iArr[1] + view.getPaddingTop());
        if (bottom < 0) {
            return 0;
        }
        return bottom;
    }

    private List<String> toAddressStrings(List<Address> list) {
        // A null list gives an empty list, so joining it gives "".
        List<String> arrayList = new ArrayList<>();
        if (list == null) {
            return arrayList;
        }
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(RecipientAddressUtils.getDisplayName(list.get(i).getAddress(), list.get(i).getPersonal()));
        }
        return arrayList;
    }

    private List<Address> intersectAddresses(List<Address> list, List<Address> list2) {
        // Keeps the first list's order and duplicates, dropping each entry not present in the
        // second list.
        List<Address> arrayList = new ArrayList<>(list);
        arrayList.retainAll(list2);
        return arrayList;
    }

    private int uriId(Uri uri) {
        return uri.hashCode();
    }

    /**
     * Example: 1280 px available, no attachments, not a large screen, gives 1280 × 0.75 = 960;
     * with a 40 px line height that is 24 lines. Zero height leaves maxLines at 12, which is then
     * raised to the floor of 20.
     */
    private int calcMaxLines(View view, boolean hasAttachments) {
        int availableHeight = calcAvailableHeight(view);
        int maxLines = 12;
        float textHeight;
        int minLines;
        // Messages with attachments, or any message on a large screen, get half the height and a
        // floor of 12 lines instead of three quarters and 20.
        if (!hasAttachments && !Utils.isLargeScreen()) {
            textHeight = availableHeight * 0.75f;
            minLines = 20;
        } else {
            textHeight = availableHeight * 0.5f;
            minLines = 12;
        }
        int lineHeight = this.contentView.getLineHeight();
        if (lineHeight > 0 && textHeight > 0.0f) {
            maxLines = (int) (textHeight / ((float) lineHeight));
        }
        return maxLines >= minLines ? maxLines : minLines;
    }

    private void computeAddressChanges() {
        Conversation conversation = this.currentConversation;
        // Requires previousConversation to be non-null; updateRecipientChanges checks that before
        // calling.
        List<Address> currentRecipients = buildRecipients(conversation.toAddresses, conversation.ccAddresses, conversation.getSenderEmail());
        Conversation previous = this.previousConversation;
        List<Address> previousRecipients = buildRecipients(previous.toAddresses, previous.ccAddresses, previous.getSenderEmail());
        // Added means in this message but not the previous one, removed means the other way round,
        // both by Address equality.
        this.addedAddresses = new ArrayList<>(currentRecipients);
        this.addedAddresses.removeAll(previousRecipients);
        this.removedAddresses = new ArrayList<>(previousRecipients);
        this.removedAddresses.removeAll(currentRecipients);
    }

    /**
     * Builds the participant list: To addresses, then the sender if not already there, then CC
     * addresses moved to the end. Example: to [a, b], sender c, cc [b] gives [a, b, c], then [a,
     * c], then [a, c, b].
     */
    private List<Address> buildRecipients(String to, String cc, String senderEmail) {
        List<Address> toList = ChatUtils.getAddressList(to);
        List<Address> ccList = ChatUtils.getAddressList(cc);
        List<Address> recipients = new ArrayList<>(toList);
        Address sender = Address.fromString(senderEmail);
        if (!recipients.contains(sender)) {
            recipients.add(sender);
        }
        recipients.removeAll(ccList);
        recipients.addAll(ccList);
        return recipients;
    }

    private void updateRecipientChanges() {
        this.removedCount = 0;
        this.addedCount = 0;
        // Drafts and the first message in the chat have nothing to compare, so the tip is hidden
        // and both counts stay 0.
        if (this.currentConversation.isDraft() || this.previousConversation == null) {
            this.tipsView.setVisibility(View.GONE);
            return;
        }
        computeAddressChanges();
        // Addresses that appear on both sides are taken out of both lists before counting.
        List<Address> commonAddresses = intersectAddresses(this.addedAddresses, this.removedAddresses);
        this.addedAddresses.removeAll(commonAddresses);
        this.removedAddresses.removeAll(commonAddresses);
        this.removedCount = this.removedAddresses.size();
        this.addedCount = this.addedAddresses.size();
    }

    private void bindAttachmentArea(ChatCallback chatCallback, Conversation conversation, List<Attachment> list) {
        if (conversation.hasAttachments) {
            this.attachmentArea.setVisibility(VISIBLE);
            // Only a message whose load state is 2 on a "pop3" account shows the load-more control
            // instead of its attachments.
            boolean partiallyLoaded = conversation.getLoadState() == 2;
            boolean equals = "pop3".equals(chatCallback.getAccount().protocol);
            if (partiallyLoaded && equals) {
                this.loadMoreView.setVisibility(VISIBLE);
                this.attachmentsView.setVisibility(GONE);
                initLoadMore(chatCallback);
                return;
            }
            // Any earlier load-more controller is detached before the attachment list is bound.
            releaseLoadMore();
            this.loadMoreView.setVisibility(GONE);
            this.attachmentsView.bindAttachments(chatCallback, conversation, this.textArea, list, this);
            return;
        }
        this.attachmentArea.setVisibility(GONE);
    }

    private void loadAttachments(ChatCallback chatCallback, Conversation conversation, boolean z) {
        List<Attachment> list = null;
        // A new loader is started when the caller forces it, or when the message has attachments
        // and no loader is active; otherwise the cached attachments are rebound.
        if (z || conversation.hasAttachments && this.loaderId == 0) {
            clearAttachments();
            if (conversation.hasAttachments) {
                LoaderManager loaderManager = chatCallback.getLoaderManager();
                // The loader for the previously bound message is destroyed first, so its results
                // stop arriving and the callback clears its mark.
                if (this.loaderId != 0) {
                    loaderManager.destroyLoader(this.loaderId);
                    chatCallback.setItemSelected(this.loaderId, false);
                }
                this.attachmentUri = getAttachmentUri(conversation);
                this.loaderId = uriId(this.attachmentUri);
                // The attachment area is not bound here; onLoadFinished binds it once the cursor
                // arrives.
                loaderManager.initLoader(this.loaderId, Bundle.EMPTY, this);
                chatCallback.setItemSelected(this.loaderId, true);
                return;
            }
            if (this.loaderId != 0) {
                chatCallback.getLoaderManager().destroyLoader(this.loaderId);
                chatCallback.setItemSelected(this.loaderId, false);
            }
            this.loaderId = 0;
            // With no attachments the calendar card is bound with null, and the attachment area is
            // then hidden by bindAttachmentArea.
            bindCalendarCard(chatCallback, conversation, null);
        } else {
            bindCalendarCard(chatCallback, conversation, this.attachments);
            list = this.attachments;
        }
        bindAttachmentArea(chatCallback, conversation, list);
    }

    protected boolean isSelectionMode() {
        // Selection mode needs both a selection set and for that set to be active.
        return this.chatController.getSelectionSet() != null && this.chatController.getSelectionSet().isActive();
    }

    private void findViews() {
        this.contactIcon = (HwImageView) findViewById(R.id.contact_icon);
        this.bubbleLayout = (LinearLayout) findViewById(R.id.bubble);
        this.dateView = (HwTextView) findViewById(R.id.date);
        this.starView = (HwImageView) findViewById(R.id.star);
        this.textArea = (LinearLayout) findViewById(R.id.text_area);
        this.subjectView = (HwTextView) findViewById(R.id.message_subject);
        // The inflated subject colours are kept so bindContent can restore them after a
        // special-mailbox bind changed them.
        this.defaultSubjectColors = this.subjectView.getTextColors();
        this.contentView = (HwTextView) findViewById(R.id.message_content);
        this.attachmentArea = (LinearLayout) findViewById(R.id.attachment_area);
        this.attachmentsView = (ChatItemAttachmentsView) findViewById(R.id.message_attachment);
        this.loadMoreView = (ChatLoadMoreView) findViewById(R.id.load_more_view);
        this.calendarCard = (CalendarCardView) findViewById(R.id.calendar_card);
        // The canvas and contact callbacks both point back at this view, tying photo redraws and
        // contact updates to it.
        this.contactDataInfo = new ContactDataInfo(new DividedImageCanvas(getContext(), new ChatItemView$ChatImageCanvasCallback(this)), new ChatItemView$ChatContactViewCallback(this));
        this.selectionBox = (HwCheckBox) findViewById(R.id.chat_selection);
        this.contentLayout = (LinearLayout) findViewById(R.id.content);
        this.noContentView = (LinearLayout) findViewById(R.id.no_content_message);
        this.tipsView = (HwTextView) findViewById(R.id.add_or_remove_tips);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // In selection mode every touch is taken by the item itself, so links, the contact icon
        // and attachments do not react.
        if (isSelectionMode()) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean toggleSelectedStateOnLongPress() {
        return toggleSelection("long_press");
    }

    @Override
    public boolean toggleSelectedState() {
        // A long press has already toggled the selection, so the click that follows only clears
        // the flag and reports false.
        if (!this.longPressed) {
            return toggleSelection(null);
        }
        this.longPressed = false;
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts with the flag cleared, so a stale long press cannot swallow
            // a later click.
            this.longPressed = false;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean performLongClick() {
        this.longPressed = true;
        return super.performLongClick();
    }

    /**
     * Binding a null conversation or callback hides the whole item instead of showing stale
     * content.
     */
    public void bindConversation(ChatCallback callback, Conversation conversation, Conversation previousConversation, int position, View scrollableView) {
        if (conversation == null || callback == null) {
            LogUtils.w("ChatItemView", "callback or conversation is null");
            setVisibility(View.GONE);
            return;
        }
        this.previousConversation = previousConversation;
        this.chatCallback = callback;
        this.position = position;
        this.chatController = callback.getChatController();
        // The previous current conversation is kept before it is replaced, so
        // isNeedRefreshContactCache can compare ids.
        this.lastBoundConversation = this.currentConversation;
        this.currentConversation = conversation;
        bindContent(conversation, this.chatCallback.isPositionSelected(this.position), scrollableView);
        boolean needRefresh = isNeedRefreshContactCache(conversation);
        if (needRefresh) {
            bindContactIcon();
        }
        this.dateView.setText(conversation.dateText);
        this.starView.setVisibility(conversation.starred ? VISIBLE : View.GONE);
        // A stale contact cache also forces the attachment loader to restart for this message.
        loadAttachments(callback, conversation, needRefresh);
        updateSelectionBox();
        updateBubbleStyle();
        updateRecipientChanges();
        if (this.chatCallback.isPositionSelected(this.position)) {
            // A selected item also gets bottom padding; others get top padding only.
            setPadding(0, (int) this.context.getResources().getDimension(R.dimen.chat_item_padding_top), 0, (int) this.context.getResources().getDimension(R.dimen.chat_list_margin_bottom));
        } else {
            setPadding(0, (int) this.context.getResources().getDimension(R.dimen.chat_item_padding_top), 0, 0);
        }
    }

    /** "View as list": leaves the chat for the conversation list. */
    public void switchToList() {
        this.chatCallback.getModuleController().backToList();
    }

    public void deleteItem() {
        LogUtils.i("ChatItemView", "deleteItem mPosition " + this.position);
        // The view hands itself to the callback, which works out which item to act on.
        this.chatCallback.bindItemView(this);
    }

    protected String getSenderAddress() {
        return this.currentConversation.getSenderEmail();
    }

    public void setCheckedState(boolean isChecked) {
        // Safe to call before inflation has finished, when the checkbox is still null.
        if (this.selectionBox != null) {
            this.selectionBox.setChecked(isChecked);
        }
    }

    public void toggleStar() {
        LogUtils.i("ChatItemView", "toggleStar old conversation.starred " + this.currentConversation.starred);
        // The current conversation is handed to the callback, which applies the star change; the
        // log records the state before it.
        this.chatCallback.bindConversation(this.currentConversation);
    }

    public View getTextArea() {
        return this.textArea;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views must be looked up here before any bind, since every bind method uses them without
        // null checks.
        findViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LogUtils.d("ChatItemView", "onCreateLoader->uri=" + this.attachmentUri);
        // The loader uses the URI stored by loadAttachments, so that field must be set before
        // initLoader.
        return new AttachmentLoader(getContext(), this.attachmentUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LogUtils.d("ChatItemView", "onLoadFinished-> " + this.attachmentUri);
        if (loader == null || data == null) {
            LogUtils.w("ChatItemView", "loader is null or cursor is null");
        } else if (uriId(getAttachmentUri(this.currentConversation)) != loader.getId()) {
            LogUtils.w("ChatItemView", "conversation changed, the data is not matched");
        } else {
            List<Attachment> arrayList = new ArrayList<>();
            if ((data instanceof AttachmentLoader.AttachmentCursor) && !data.isClosed()) {
                AttachmentLoader.AttachmentCursor attachmentCursor = (AttachmentLoader.AttachmentCursor) data;
                // Rows are read until moveToPosition fails, which also covers an empty cursor.
                for (int i = 0; data.moveToPosition(i); i++) {
                    arrayList.add(attachmentCursor.getCurrentAttachment());
                }
            }
            this.attachments = arrayList;
            // The loaded list is also written back to the conversation as JSON.
            this.currentConversation.attachmentsJson = Attachment.toJsonString(arrayList);
            bindCalendarCard(this.chatCallback, this.currentConversation, arrayList);
            bindAttachmentArea(this.chatCallback, this.currentConversation, arrayList);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing is released on reset; the cached attachment list stays as it is.
        LogUtils.d("ChatItemView", "onLoaderReset->");
    }

    public int getPosition() {
        return this.position;
    }

    public void setClickableRecipients(List<Address> chatRecipients, String tipMessage, String chatName) {
        if (chatRecipients == null) {
            return;
        }
        // Each address is searched after the previous one within this tip message.
        this.spanEnd = 0;
        // The fallback colour resource is used when the theme attribute cannot be resolved.
        int colorResId = HnUtils.getAttrResId(getContext(), 33620227, R.color.tips_blue_text);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(tipMessage);
        for (Address address : chatRecipients) {
            String email = address.getAddress();
            ChatItemView$AddressClick addressClick = new ChatItemView$AddressClick(this, email);
            String displayName = RecipientAddressUtils.getDisplayName(address.getAddress(), address.getPersonal());
            // Names are searched in list order from the end of the last match, e.g. "Ann added
            // Bob": Ann matches 0–3, then Bob is searched from 3 and matches 10–13. A name not
            // found is skipped and leaves the cursor where it was.
            int indexOf = tipMessage.indexOf(displayName, this.spanEnd);
            if (indexOf < 0) {
                continue;
            }
            this.spanEnd = displayName.length() + indexOf;
            spannableString.setSpan(addressClick, indexOf, this.spanEnd, 17);
            spannableString.setSpan(new ForegroundColorSpan(this.context.getColor(colorResId)), indexOf, this.spanEnd, 17);
        }
        this.tipsView.setText(spannableString);
        // The custom movement method lets linked names be tapped while other taps still reach the
        // parent.
        this.tipsView.setMovementMethod(new ChatItemView$CustomLinkMovementMethod());
    }

    void showRecipientTips(List<Address> list, List<Address> list2, int formatResId, String senderName) {
        this.tipsView.setVisibility(VISIBLE);
        String firstNames;
        if (list != null && list.size() > 0) {
            // Display names are joined with commas and no spaces, so they match the text searched
            // in setClickableRecipients.
            firstNames = Joiner.on(",").join(toAddressStrings(list));
        } else {
            firstNames = "";
        }
        String tipMessage;
        if (list2 != null && list2.size() > 0) {
            String secondNames = Joiner.on(",").join(toAddressStrings(list2));
            if (TextUtils.isEmpty(senderName)) {
                // Without a sender name the format gets only the name lists; with one, the sender
                // name comes first.
                tipMessage = this.context.getResources().getString(formatResId, firstNames, secondNames);
            } else {
                tipMessage = this.context.getResources().getString(formatResId, senderName, firstNames, secondNames);
            }
            if (list != null) {
                // The caller's first list is extended in place so both groups of names become
                // clickable.
                list.addAll(list2);
            }
        } else {
            if (TextUtils.isEmpty(senderName)) {
                tipMessage = this.context.getResources().getString(formatResId, firstNames);
            } else {
                tipMessage = this.context.getResources().getString(formatResId, senderName, firstNames);
            }
        }
        if (list != null && !TextUtils.isEmpty(senderName)) {
            // The sender is placed first so its name is matched before the recipient names.
            list.add(0, new Address(this.currentConversation.getSenderEmail(), senderName));
        }
        setClickableRecipients(list, tipMessage, senderName);
    }
}
