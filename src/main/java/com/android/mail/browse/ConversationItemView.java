/*
 * Displays one conversation as a row of the conversation list, either in a normal layout (sender,
 * subject, reply and forward badge, star) or in a chat layout (group avatar, unread count,
 * sender-prefixed snippet). The owner calls initialize with the module, folder, adapter and
 * account email, then calls bind for each conversation. bind builds a view model, and bindModel
 * then works out chat and search modes and refreshes every child view in a fixed order. It records
 * the modes it used, so the next bind can tell when they change. Contact names and photos arrive
 * later through ContactDataInfo callbacks that redraw the avatar and sender text. Selection mode
 * shows a check box with slide-in and slide-out animations, and taps, long presses, star clicks
 * and drags go to the selection set, the list view and the module controller.
 */
package com.android.mail.browse;

import com.hihonor.android.util.HwPCUtilsEx;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.emailcommon.utility.TextUtilities;
import com.android.mail.photomanager.ContactPhotoManager;
import com.android.mail.photomanager.PhotoManager;
import com.android.mail.providers.Account;
import com.android.mail.providers.Address;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.ConversationInfo;
import com.android.mail.providers.Folder;
import com.android.mail.providers.MessageInfo;
import com.android.mail.ui.AnimatedAdapter;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.DividedImageCanvas;
import com.android.mail.ui.EmailSwipeLayout;
import com.android.mail.ui.SwipeableListView;
import com.android.mail.ui.ViewMode;
import com.android.mail.utils.Utils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.utils.AnimationUtil;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.hwcollectdrawable.HwCollectDrawable;
import com.hihonor.mail.conversation.ChatContactInfoParser;
import com.hihonor.mail.conversation.RecipientAddressUtils;
import com.hihonor.mail.ui.ContactDataInfo;
import com.hihonor.mail.utils.AttrUtils;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.mail.utils.ImmersionStyleHelper;
import com.hihonor.mail.utils.SearchHelper;
import com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout;
import com.hihonor.uikit.hnswipelayout.widget.SimpleCursorSwipeAdapter;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwcheckbox.widget.HwCheckBox;
import com.hihonor.work.email.EmailModule;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * The conversation header view handles displays a single conversation
 * header.
 */
public class ConversationItemView extends LinearLayout implements ToggleableItem,
        AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Shared by all rows and used as the marker initStatics compares against, so the static
     * resources reload only when the theme's primary text color differs from the last one seen.
     */
    private static int primaryTextColor;
    /**
     * Priority badges loaded on first use by updatePriorityIcon and then shared by every row.
     */
    private static Drawable priorityHighDrawable;
    private static Drawable priorityLowDrawable;

    private static final String TAG = "ConversationItemView";
    /**
     * Read once when the class loads; when false, updatePriorityIcon returns before drawing any
     * badge.
     */
    private static final boolean isHnSupported = HnUtility.isPrioritySupported();
    /**
     * Set by initStatics; when true and the conversation list is shown, a long press starts a drag
     * instead of toggling selection.
     */
    private static boolean useExpansiveTablet = false;

    private static ContactPhotoManager contactPhotoManager;

    /**
     * Identity of the {@link Conversation} object currently bound to this
     * view.
     */
    private long mLastConversationId = -1L;
    /**
     * Account email used to resolve the sender addresses.
     */
    private String accountEmail;

    /**
     * Cached value of the conversation for this item
     */
    public ConversationItemViewModel viewModel;
    /**
     * Selection set supplied on each bind; when null, isSelectedInSet returns false and
     * toggleSelection changes nothing.
     */
    private ConversationSelectionSet selectionSet;

    /**
     * Row-local copy of whether the bound conversation is in the selection set. bindModel sets it
     * and toggleSelection flips it; startDragShadow reads it.
     */
    private boolean checked = false;
    /**
     * Set by performLongClick and cleared on every ACTION_DOWN, so toggleSelectedState swallows
     * the one tap that arrives while a long click is pending.
     */
    private boolean longClickPending;
    /**
     * Read by the drag shadow builder to place its label in right-to-left layouts.
     */
    final boolean isRtl;
    /**
     * Static paint shared by all rows for drawing the drag label; the shadow builder sets its text
     * size before each measure and draw.
     */
    static final TextPaint textPaint = new TextPaint();

    static {
        textPaint.setAntiAlias(true);
    }

    // 控件
    HwTextView sendersView;
    private HwTextView dateView;
    HwTextView subjectView;
    private HwTextView snippetView;
    private HwImageView vipView;
    private HwImageView attachmentView;
    private HwImageView replyForwardView;

    private HwTextView aggregateUnreadCount;
    private View markStarHotArea;
    private ContactDataInfo contactDataInfo;
    private AnimatedAdapter animatedAdapter;
    /**
     * Last priority value drawn: 1 high, 5 low, anything else means no badge. It lets
     * updatePriorityIcon skip redundant drawable updates, and it is zeroed when chat mode flips.
     */
    private int priorityState;
    private LinearLayout middleLayout;
    private HwImageView chatPriorityView;
    private RelativeLayout groupAvatarLayout;
    private HwImageView groupAvatar;
    private HwTextView unreadCountView;
    private HwTextView chatItemCountView;
    private HwImageView unreadDot;
    private HwImageView unreadSearchDot;

    private EmailModule mEmailModule;
    // 是否是特殊文件夹
    boolean isSpecialFolder;
    /**
     * Distance the check box, star, date and aggregate count slide. onLayout computes it from the
     * laid-out check box width plus the list margin, and it stays 0 until then.
     */
    private int translationX = 0;
    boolean isChatMode;
    /**
     * slideInDone stays true after a finished slide-in until resetTranslation runs, so layout
     * passes do not replay it; slideInRunning blocks a second start while one plays.
     */
    boolean slideInDone = false;
    boolean slideInRunning = false;
    private boolean slideOutRunning = false;
    /**
     * Extra animators for the aggregate unread count. Each is created once and added to its set
     * only if the count is visible at that moment.
     */
    private ObjectAnimator moveOutAnimator, moveInAnimator;
    private AnimatorSet moveInAnimatorSet;
    private AnimatorSet moveOutAnimatorSet;
    private Interpolator interpolator;
    private HnConversationItemViewEx itemViewEx;

    /**
     * Snippet line count for the current bind: 1 in chat mode, 0 in two-pane mode, otherwise the
     * caller's value; defaultMaxLines keeps the inflated maxLines.
     */
    private int snippetLines;
    private int defaultMaxLines;
    /**
     * Modes from the previous bind. The next bind compares them to reset the priority state and to
     * decide whether contacts reload.
     */
    private boolean wasChatMode;
    private boolean wasSearchResult = false;
    private Folder folder;
    boolean isSearchResult = false;
    /**
     * Set in onConfigurationChanged and consumed by the next onDraw, which closes an open swipe
     * menu once.
     */
    private boolean configChanged = false;

    private HwCheckBox checkBox;

    private HwImageView priorityView;
    /**
     * The packed touch values.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Hash code of starView, recorded when the star is clicked. The next updateStar that sees the
     * same hash plays the collect animation, then clears it to 0.
     */
    private int starHashCode;
    private HwCollectDrawable starDrawable;
    private HwImageView starView;
    private final Context context;
    /**
     * Cached by getEmptySubject and shared by all rows.
     */
    private static String emptySubject;

    private HnCustConversationItemView custItemView;
    private static final int OPEN_ANIM_DUR = 300; // duration in milliseconds.

    /**
     * Set from outside through setIsNeedToClearAnim. The next updateCheckBox consumes it and
     * cancels any running slide set before choosing what to show.
     */
    private boolean needsClearAnim = false;

    /**
     * Horizontal offset of the drag text in RTL layouts.
     */
    int sendersOffset = 0;

    /**
     * C'tor Create a new conversation item view for the given context and
     * attributes
     * @param context the context to create the view in
     * @param attrs the attributes to initialize the view with
     */
    public ConversationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawing stays enabled because onDraw does work on every frame: it closes the swipe menu
        // after a configuration change and clears activation.
        setWillNotDraw(false);
        setLongClickable(true);
        this.context = context;
        isRtl = CommonHelper.isDeviceUsingRtlLanguage(context);
        final Resources r = context.getResources();
        // Runs on every construction, so a theme change seen by any new row updates the colors
        // shared by all rows.
        initStatics(r, context);
        // The first callback redraws the avatar when a photo arrives. The second receives an
        // updated encrypted sender address and refreshes the sender text and the chat snippet
        // prefix.
        contactDataInfo = new ContactDataInfo(new DividedImageCanvas(context,
                this::invalidatePhoto), s -> {
                    // 特殊文件夹没有chatmode
                    if (isSpecialFolder) {
                        return;
                    }
                    // 单聊 单聊搜索 不展示收件箱
                    // 展示收件箱的地址相同则更新
                    if (isChatMode && ChatUtils.isSessionId(getConversationKey())
                            || (!isChatMode)) {
                        updateSenderText();
                    }
                    refreshSenderName(s);
                });
        if (HwPCUtilsEx.isPcCastMode()) {
            setBackgroundResource(R.drawable.conversation_unread_selector_for_pc);
        }
        // May yield no object; every use is null-checked and falls back to plain setText when it
        // is null or disabled.
        custItemView = (HnCustConversationItemView) HnCustUtils.createObj(
                HnCustConversationItemView.class, context);
        itemViewEx = HnConversationItemViewEx.getInstance();
        // Reports the row as not checkable to accessibility services.
        ViewCompat.setAccessibilityDelegate(this, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view,
                    AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfoCompat);
                accessibilityNodeInfoCompat.setCheckable(false);
            }
        });
    }

    /**
     * Chat-mode sender text. For a session key it uses the contact name of the first displayable
     * email, then the first displayable name formatted by RecipientAddressUtils, or an empty
     * string when there are no names; other keys show the display subject or the empty-subject
     * string.
     */
    private String getSenderName(){
        if (ChatUtils.isSessionId(getConversationKey())) {
            ArrayList<String> emails = viewModel.displayableEmails;
            String email = emails == null || emails.isEmpty() ? null : viewModel.displayableEmails.get(0);
            String name = contactDataInfo.getContactName(email);
            if (TextUtils.isEmpty(name)) {
                ArrayList<String> names = viewModel.displayableNames;
                return names == null || names.isEmpty() ? ""
                        : RecipientAddressUtils.getDisplayName(viewModel.displayableNames.get(0), null);
            }
            return name;
        } else {
            String subject = viewModel.conversation.subject;
            return TextUtils.isEmpty(subject) ? getEmptySubject(context.getResources())
                    : HnUtils.getDisplaySubject(subject);
        }
    }

    /**
     * chat mode 下发件人地址与更新的地址相同时，刷新展示的正文前缀。
     * @param senderEncryAddress 更新的邮箱地址（加密）
     */
    final void refreshSenderName(String senderEncryAddress) {
        // Only group chat rows act here. The case-insensitive address match means a contact update
        // for any other sender leaves this row's snippet as it is.
        if (isChatMode && !ChatUtils.isSessionId(getConversationKey())
                && getSenderAddress().equalsIgnoreCase(senderEncryAddress)) {
            // Rebuilds the "sender: snippet" text with the newly resolved name.
            String snippetToShow = getChatSnippet(getSnippetText());
            snippetView.setText(snippetToShow);

        }
    }

    /**
     * Uses the list view exposed by an enclosing EmailSwipeLayout, and falls back to the adapter's
     * list view when the parent is another view or its Optional is empty.
     */
    private SwipeableListView getSwipeListView() {
        View parentView = getParentView();
        Optional<SwipeableListView> swipelistview = null;
        if (parentView != null) {
            if (parentView instanceof EmailSwipeLayout) {
                swipelistview = ((EmailSwipeLayout) parentView).getSwipeableListView();
            }
        }
        if (swipelistview != null && swipelistview.isPresent()) {
            return swipelistview.get();
        } else {
            return animatedAdapter.getListView();
        }
    }

    private void closeSwipeAndToggleStar() {
        // Open swipe menus are closed before the star flips, but only when the adapter reports
        // swipe enabled, and only then is the cast to SimpleCursorSwipeAdapter made.
        if (animatedAdapter.isSwipeEnabled()) {
            SimpleCursorSwipeAdapter adapter = (SimpleCursorSwipeAdapter) animatedAdapter;
            adapter.closeAllItems();
        }
        toggleStar();
    }

    /**
     * Return the first message info of the bound conversation.
     */
    private MessageInfo getMessageInfo() {
        // Walks model, conversation, conversation info and message list, and returns null at the
        // first missing link; the message at index 0 is the one whose sender the row shows.
        ConversationItemViewModel model = viewModel;
        if (model != null) {
            Conversation conversation = model.conversation;
            if (conversation != null) {
                ConversationInfo conversationInfo = conversation.conversationInfo;
                if (conversationInfo != null) {
                    ArrayList<MessageInfo> infos = conversationInfo.messageInfos;
                    if (infos != null) {
                        int messageIndex = 0;
                        return infos.get(messageIndex);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the string to display if a conversation subject is empty.
     */
    private static String getEmptySubject(Resources r) {
        // Loaded once into the static cache; with null Resources the cached value is returned,
        // which is still null before the first load.
        if (TextUtils.isEmpty(emptySubject) && r != null) {
            emptySubject = r.getString(R.string.conversation_subject_is_empty);
        }
        return emptySubject;
    }

    private String getSenderAddress() {
        MessageInfo messageInfo = getMessageInfo();
        String address = null;
        if (messageInfo != null) {
            address = messageInfo.getSenderAddress(accountEmail);
        }
        // Never returns null, so callers can use equalsIgnoreCase and indexOf on the result
        // directly.
        return null == address ? "" : address;
    }

    /**
     * 获取用来显示发件人的邮箱地址或者标题
     * return 根据类型返回邮箱地址或者主题
     */
    private String getSenderText() {
        // 特殊文件夹，暂不展示发件人
        if (isSpecialFolder) {
            // getSubject returns the first message's sender field, not the conversation subject.
            return getSubject();
        }
        // 非chat 模式 展示收件人
        if (!isChatMode) {
            return getSenderDisplay();
        }
        // chat mode下， 展示联系人
        return getSenderName();
    }

    /**
     * 获取response address
     * return 返回response人
     */
    private String getSenderDisplay() {
        // Prefers the contact name resolved for the encrypted sender address; until one is known,
        // the message's sender field is shown instead.
        String senderEncryAddress = getSenderAddress();
        String address = contactDataInfo.getContactName(senderEncryAddress);
        if (TextUtils.isEmpty(address)) {
            return getSubject();
        }
        return address;
    }

    /**
     * 返回subject
     * @return subject
     */
    private String getSubject() {
        // Sender field of the first message, or an empty string when there is no message or the
        // field is blank.
        MessageInfo messageInfo = getMessageInfo();
        if (messageInfo != null  && !TextUtils.isEmpty(messageInfo.sender)) {
            return messageInfo.sender;
        }
        return "";
    }

    /**
     * 返回联系人地址或者subject
     * @return 返回联系人地址或者subject
     */

    private String getSenderFallback() {
        // Three-step fallback: contact name, then the message sender field, then the raw address.
        // For example, an unknown contact whose sender field is empty yields the address string
        // itself, and an empty result is possible only when all three are empty.
        String senderEncryAddress = getSenderAddress();
        String address = contactDataInfo.getContactName(senderEncryAddress);
        if (TextUtils.isEmpty(address)) {
            MessageInfo messageInfo = getMessageInfo();
            if (messageInfo != null && !TextUtils.isEmpty(messageInfo.sender)) {
                address = messageInfo.sender;
            } else {
                address = TextUtils.isEmpty(senderEncryAddress) ? ""
                        : senderEncryAddress;
            }
        }
        return address;
    }

    private String getSnippetText() {
        String snippet = viewModel.conversation.getSnippet();
        // Chat snippets are trimmed, and when nothing remains a no-content placeholder takes their
        // place, so a chat row never shows an empty snippet line.
        if (isChatMode) {
            snippet = TextUtilities.trimSnippet(snippet);
            if (TextUtils.isEmpty(snippet)) {
                snippet = context.getString(R.string.no_content_info);
            }
        }
        // The extension may rewrite the snippet in every mode, after the chat handling above.
        if (null != itemViewEx) {
            snippet = itemViewEx.initSnippetEx(getContext(), snippet);
        }
        return snippet;
    }

    private void updateCountViews() {
        // Chat mode hides the aggregate count and shows the total message count only above one
        // message: a count of 3 shows "3" and a count of 1 hides the view. Normal mode shows the
        // count only for aggregate conversations.
        if (isChatMode) {
            aggregateUnreadCount.setVisibility(GONE);
            if (viewModel.messageCount > 1) {
                // 群聊展示会话总数
                chatItemCountView.setVisibility(VISIBLE);
                chatItemCountView.setText(String.format(Locale.getDefault(), "%d",
                        viewModel.messageCount));
            } else {
                chatItemCountView.setVisibility(GONE);
            }
            return;
        }

        chatItemCountView.setVisibility(GONE);
        if (viewModel.isAggregate) {
            aggregateUnreadCount.setVisibility(VISIBLE);
            aggregateUnreadCount.setText(String.format(Locale.getDefault(), "%d",
                    viewModel.messageCount));
        } else {
            aggregateUnreadCount.setVisibility(GONE);
        }
    }

    private void updateAttachmentIcon() {
        boolean showAttachmentIcon = Utils.showAttachmentIcon(viewModel.conversation.hasAttachments,
                viewModel.conversation.attachmentFlags);
        attachmentView.setVisibility(showAttachmentIcon ? VISIBLE : GONE);
        // The extension gets the same visibility decision so it can adjust the icon.
        itemViewEx.initAttachmentEx(attachmentView, showAttachmentIcon);
    }

    private void animateIn() {
        // 会话 list可编辑状况中会话左滑的显示移动
        //Do the animation on check box
        ObjectAnimator checkBoxIn = AnimationUtil.createTranslationXAnimator(checkBox, OPEN_ANIM_DUR,
                        interpolator, translationX, 0.0F);
        ObjectAnimator starIn = AnimationUtil.createTranslationXAnimator(starView, OPEN_ANIM_DUR,
                        interpolator, translationX, 0.0F);
        //Do the animation on date text view.
        ObjectAnimator dateIn = AnimationUtil.createTranslationXAnimator(dateView, OPEN_ANIM_DUR,
                        interpolator, translationX, 0.0F);
        Animator fadeIn = AnimationUtil.loadAnimator(getContext(),
                        R.animator.fade_in, checkBox);
        // All four play together: the check box, star and date move from translationX back to 0
        // while the check box fades in. This runs once, when the set is created, so translationX
        // is fixed at whatever value it had then.
        moveInAnimatorSet.play(checkBoxIn).with(fadeIn).with(starIn).with(dateIn);
    }

    private void animateOut() {
        // 会话 list可编辑状况中会话左滑的显示移动
        ObjectAnimator checkBoxOut = AnimationUtil.createTranslationXAnimator(checkBox,
                        OPEN_ANIM_DUR, interpolator, 0.0F, translationX);
        ObjectAnimator starOut = AnimationUtil.createTranslationXAnimator(starView,
                OPEN_ANIM_DUR, interpolator, 0.0F, translationX);
        //Do the animation on date text view.
        ObjectAnimator dateOut = AnimationUtil.createTranslationXAnimator(dateView,
                OPEN_ANIM_DUR, interpolator, 0.0F, translationX);
        Animator fadeOut = AnimationUtil.loadAnimator(getContext(),
                R.animator.fade_out, checkBox);
        // Mirror of animateIn: the views move from 0 to translationX while the check box fades
        // out; built once with the translationX of that moment.
        moveOutAnimatorSet.play(checkBoxOut).with(fadeOut).with(starOut).with(dateOut);
    }

    /**
     * Possibly update the checked state of the conversation list item.
     */
    private void updateCheckBox() {
        // Cancelling a running set also delivers onAnimationEnd to its listener, which resets the
        // slide flags, so the start below is not blocked by a stale running flag.
        clearUnexpectedAnim();

        if (isSelectionModeActive()) {
            // 会话list可编辑状况，展示会话左侧多选框
            if (checkBox == null) {
                // The check box is looked up when selection mode is first entered. It is made
                // non-clickable and non-focusable so taps reach the row, and its listener only
                // toggles when its state disagrees with the set, which keeps the setChecked mirror
                // below from toggling again.
                checkBox = findViewById(R.id.conversation_list_item_checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean checked) {
                        // Keep the check box state equal to the selection state.
                        if (checked != isSelectedInSet()) {
                            toggleSelectedState();
                        }
                    }
                });

                checkBox.setClickable(false);
                checkBox.setFocusable(false);

            }

            if (viewModel != null && viewModel.conversation != null) {
                long currentConversationId = viewModel.conversation.id;
                // Animation is suppressed when a recycled row is bound to a different
                // conversation, so the check mark does not animate from the previous item's state.
                checkBox.setNoAnimation(currentConversationId != mLastConversationId);
                mLastConversationId = currentConversationId;
            }

            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isSelectedInSet());

            // don't show activation in CAB mode
            if (isActivated()) {
                setActivated(false);
            }
        } else {
            // Leaving selection mode hides the check box, with the slide-out animation or at once
            // when animations are off; a check box that was never created needs nothing.
            if (checkBox != null) {
                startMoveOutAnimation();
            }
        }
    }

    private void updateChatAvatar() {
        groupAvatarLayout.setVisibility(isChatMode
                ? VISIBLE
                : GONE);
    }

    private void updateDate() {
        dateView.setText(viewModel.dateText);
    }

    private void updateReplyForward() {
        // Both flags give the combined badge; otherwise the forward or the reply badge is shown,
        // and with neither flag the view is hidden.
        if (viewModel.replied || viewModel.forwarded) {
            final int replyState;
            if (viewModel.replied && viewModel.forwarded) {
                replyState = R.drawable.ic_badge_reply_forward_holo_light;
            } else {
                if (viewModel.forwarded) {
                    replyState = R.drawable.ic_badge_forward_holo_light;
                } else {
                    replyState = R.drawable.ic_badge_reply_holo_light;
                }
            }
            replyForwardView.setImageResource(replyState);
            replyForwardView.setVisibility(View.VISIBLE);
        } else {
            replyForwardView.setVisibility(View.GONE);
        }
    }

    private void updatePriorityViews() {
        // Must run before updatePriorityIcon, so a mode switch forces the newly chosen view to be
        // drawn even when the priority itself did not change.
        resetPriorityIfModeChanged();
        MessageInfo messageInfo = getMessageInfo();
        // 更新优先级图标
        HwImageView priorityDisplayView;
        // Only one of the two priority views is used per mode; the other is hidden here.
        if (isChatMode) {
            priorityView.setVisibility(GONE);
            priorityDisplayView = chatPriorityView;
        } else {
            chatPriorityView.setVisibility(GONE);
            priorityDisplayView = priorityView;
        }
        updatePriorityIcon(messageInfo, priorityDisplayView);
        // Sender text is refreshed here on every bind, after calculateTextsAndBitmaps has filled
        // the displayable lists.
        updateSenderText();
    }

    private void updateSnippet() {
        // Line settings that differ from the inflated default are applied; otherwise the default is
        // restored. A value of 0 hides the snippet and shrinks it to 1 pixel; the text is still set below.
        if (defaultMaxLines != snippetLines) {
            if (snippetLines == 0) {
                snippetView.setVisibility(INVISIBLE);
                snippetView.setHeight(1);
            } else {
                // For example, snippetLines 2 gives exactly two lines, and 1 also switches to
                // single-line mode.
                snippetView.setSingleLine(snippetLines == 1);
                snippetView.setVisibility(VISIBLE);
                snippetView.setLines(snippetLines);
            }
        } else {
            snippetView.setSingleLine(defaultMaxLines == 1);
            snippetView.setVisibility(VISIBLE);
            snippetView.setMinLines(0);
            snippetView.setMaxLines(defaultMaxLines);
        }
        String snippet = getSnippetText();
        // Search results get formatting and query highlighting instead of the chat prefix.
        if (isSearchResult) {
            CharSequence shortSnippet = Conversation.formatForDisplay(context, snippet);
            SpannableString spannableString = new SpannableString(shortSnippet);
            SearchHelper.highlightSnippet(spannableString, snippet, getContext());
            snippetView.setText(spannableString);
        } else {
            updateSnippetText(snippet);
        }
    }

    private void updateStar() {
        // Drafts, sent folders and chat mode never show a star; the hot area also loses its click
        // listener so it cannot toggle.
        if ((null != this.folder && (this.folder.isDraft() || this.folder.isSent())) || isChatMode) {
            starView.setVisibility(GONE);
            markStarHotArea.setVisibility(GONE);
            markStarHotArea.setOnClickListener(null);
        } else {
            starView.setVisibility(VISIBLE);
            markStarHotArea.setVisibility(VISIBLE);
            markStarHotArea.setOnClickListener(this);
            boolean isStarred = viewModel.isStarred();
            // star动画避免被刷新
            if (null != starDrawable && starDrawable.isCollectAnimRunning()) {
                return;
            }
            // The base drawable reflects the stored starred state without animation.
            HwCollectDrawable drawable = new HwCollectDrawable(
                            context, isStarred,
                            R.drawable.star_filled_for_list,
                            R.drawable.star_cancel_for_list);
            starView.setImageDrawable(drawable);

            // A matching hash means this row's star was just clicked. A new drawable is built from
            // the inverse of isStarred, or from isStarred itself for aggregate conversations, and
            // the collect animation starts with that value.
            if (starView.hashCode() == starHashCode) {
                boolean nowStared = !isStarred;
                if (viewModel.isAggregate) {
                    nowStared = isStarred;
                }
                starDrawable = new HwCollectDrawable(
                        context, nowStared,
                        R.drawable.star_filled_for_list,
                        R.drawable.star_cancel_for_list);
                starView.setImageDrawable(starDrawable);
                starDrawable.startCollectAnim(nowStared);
                // Cleared so the animation plays only on the first rebind after the click.
                starHashCode = 0;
            }
            // The spoken label describes the action a tap would perform: remove when starred, add
            // when not.
            markStarHotArea.setContentDescription(isStarred
                    ? getResources().getString(R.string.remove_star)
                    : getResources().getString(R.string.add_star));
        }
    }

    private static void initStatics(Resources r, Context context) {
        int newTextColor = context.getColor(R.color.primary_text_color);
        // The reload runs only when the color differs from the last one seen, that is, for the
        // first row and after a theme change.
        if (newTextColor != primaryTextColor) {
            contactPhotoManager = ContactPhotoManager.getInstance();
            primaryTextColor = newTextColor;
            useExpansiveTablet = Utils.useExpansiveTabletUi(r);
            getEmptySubject(r);
            int color = ImmersionStyleHelper.getMagicColor(r);
            // When the helper returns 0, the theme's functional blue is used as the search
            // highlight color.
            if (0 == color) {
                color = r.getColor(R.color.functional_blue_text, context
                        .getTheme());
            }
            SearchHelper.setHighlightColor(color);
        }
    }

    /**
     * Updates the conversation subject view to reflect the information in the
     * conversation header.
     */
    private void updateSubject() {
        String subject = viewModel.conversation.subject;
        if (TextUtils.isEmpty(subject)) {
            subject = getEmptySubject(context.getResources());
        }
        // The subject is always wrapped in a span so the search highlight and the custom display
        // hook work on the same type.
        CharSequence displaySubject = Conversation
                .formatForDisplay(context, subject);
        SpannableString spannableString = new SpannableString(displaySubject);
        if (isSearchResult) {
            SearchHelper.highlightSubject(spannableString, subject, getContext());
        }
        // When enabled, the custom hook fills both sender and subject views itself.
        if (null != custItemView
                && custItemView.isListDisplayTypeEnabled()) {
            custItemView.customizeSubjectDisplay(sendersView, subjectView,
                            spannableString);
        } else {
            subjectView.setText(spannableString);
        }
    }

    /**
     * Shows the unread dot that matches the current list mode.
     */
    private void updateUnreadDot() {
        // Chat rows use the dot only for unread search results, since other chat rows show a
        // numeric count; normal rows show the dot whenever the conversation is unread.
        if (isChatMode) {
            unreadDot.setVisibility(GONE);
            if (isSearchResult && viewModel.isUnread()) {
                unreadSearchDot.setVisibility(VISIBLE);
            } else {
                unreadSearchDot.setVisibility(GONE);
            }
        } else {
            unreadSearchDot.setVisibility(GONE);
            if (viewModel.isUnread()) {
                unreadDot.setVisibility(VISIBLE);
            } else {
                unreadDot.setVisibility(GONE);
            }
        }
    }

    private void updateUnreadCount() {
        // Numeric badge only for chat rows outside search with a non-zero count; formatUnreadCount
        // caps the shown text at the maxUnreadCountForChatItem resource.
        if (viewModel.conversation.unreadCount != 0 && isChatMode && !isSearchResult) {
            unreadSearchDot.setVisibility(GONE);
            unreadCountView.setVisibility(VISIBLE);
            int maxUnreadCount = context.getResources().getInteger(R.integer.maxUnreadCountForChatItem);
            int actualUnreadCount = viewModel.conversation.unreadCount;
            String numberToShow = Utils.formatUnreadCount(getContext(), actualUnreadCount, maxUnreadCount);
            unreadCountView.setText(numberToShow);

            // The spoken description is set only for positive counts, using the plural form for
            // that number.
            if (actualUnreadCount > 0) {
                String content = getContext().getResources().getQuantityString(
                        R.plurals.easymail_conversation_unread_toast1,
                        actualUnreadCount, actualUnreadCount);
                unreadCountView.setContentDescription(content);
            }

        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            unreadCountView.setVisibility(INVISIBLE);
        }
    }

    private void updateVipIcon() {
        // Special folders never show the VIP icon.
        final boolean showVip = !isSpecialFolder && viewModel.conversation.isVip;
        vipView.setVisibility(showVip ? VISIBLE : GONE);
    }

    private boolean isChatModeActive() {
        // Falls back to the controller's current folder when initialize got none, and keeps it;
        // chat mode needs both the preference and a folder that supports it.
        if(this.folder == null){
            folder = mEmailModule.getController().getCurrentFolder();
        }
        return Preferences.getInstance(getContext()).isConversationChatMode()
                && this.folder != null
                && this.folder.supportsChatMode();
    }

    /**
     * @return true if this conversation is currently selected
     */
    final boolean isSelectedInSet() {
        // Checks the live set rather than the checked field, so it reflects changes made
        // elsewhere.
        if (viewModel != null && getConversation() != null
                && selectionSet != null) {
            return selectionSet.contains(getConversation());
        } else {
            return false;
        }
    }

    private void clearUnexpectedAnim() {
        // With CAB animations off nothing is ever started, and the flag is left as it is.
        if (!HnUtility.isCabModeAnimationEnabled()) {
            LogUtils.i(TAG, "Current scene do not support cab mode animation, no unexpected animation to clear");
            return;
        }
        if (needsClearAnim) {
            needsClearAnim = false;
            //Clear the moveOutAnimatorSet(the slide out animation) if it is unexpected, then it can be started normally.
            if (moveOutAnimatorSet != null && moveOutAnimatorSet.isRunning()) {
                LogUtils.w(TAG, "the move-out animation set is running unexpectedly, should be canceled firstly");
                moveOutAnimatorSet.cancel();
            }
            //Clear the moveInAnimatorSet(the slide in animation) if it is unexpected, then it can be started normally.
            if (moveInAnimatorSet != null && moveInAnimatorSet.isRunning()) {
                LogUtils.w(TAG, "the move-in animation set is running unexpectedly, should be canceled firstly");
                moveInAnimatorSet.cancel();
            }
        }
    }

    /**
     * Check if the whole bulk selection or edit mode is active
     */
    private boolean isSelectionModeActive() {
        return (selectionSet != null) && selectionSet.isSelectionMode();
    }

    /** Looks up the child views. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        unreadDot = findViewById(R.id.unread_dot);
        unreadSearchDot = findViewById(R.id.unread_search_dot);
        snippetView = findViewById(R.id.snippet);
        sendersView = findViewById(R.id.senders);
        subjectView = findViewById(R.id.subject);
        starView = findViewById(R.id.star);
        vipView = findViewById(R.id.vip);
        attachmentView = findViewById(R.id.attachment);
        dateView = findViewById(R.id.date);
        aggregateUnreadCount = findViewById(R.id.aggregate_unread_count);
        replyForwardView = findViewById(R.id.reply_forward);
        // With the custom configuration the priority badge sits on the right.
        priorityView = findViewById(MessageHeaderView.isCustomConfigEnabled
                ? R.id.priority_right : R.id.priority);
        markStarHotArea = findViewById(R.id.mark_star_hot_area);
        markStarHotArea.setOnClickListener(this);
        // The baseline that updateSnippet restores when no line override applies.
        defaultMaxLines = snippetView.getMaxLines();
        itemViewEx.onFinishInflate(this);

        middleLayout = findViewById(R.id.list_item_middle);
        unreadCountView = findViewById(R.id.unread_count);
        chatPriorityView = findViewById(R.id.chat_priority);
        groupAvatarLayout = findViewById(R.id.group_avatar_layout);
        groupAvatar = findViewById(R.id.group_avatar);
        chatItemCountView = findViewById(R.id.chat_item_count);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The animation offset is taken from the laid out check box width once.
        if (HnUtility.isCabModeAnimationEnabled()) {
            // Computed once, on the first layout after the check box exists; if the sum is still
            // 0, the next layout tries again.
            if (checkBox != null && translationX == 0) {
                translationX = (checkBox.getWidth() + AttrUtils.getListItemMargin(mEmailModule.getActivity()));
                LogUtils.i(TAG, "The translationX for animation is %d", translationX);
            }
            // Each layout pass tries the slide-in; it returns early unless selection mode is
            // active and no slide-in is running or finished.
            startMoveInAnimation();
        }

    }

    private void startMoveInAnimation() {

        // Outside selection mode, after a finished slide-in, or while one runs, nothing happens.
        if (!isSelectionModeActive() || slideInDone || slideInRunning) {
            return;
        }
        slideInRunning = true;
        LogUtils.i(TAG, "start move in animation");

        if (interpolator == null) {
            // Framework interpolator resource
            interpolator = AnimationUtils.loadInterpolator(getContext(), 34078893);
        }
        // The set is built once, so later starts reuse the animators and the translationX captured
        // at this first start.
        if (moveInAnimatorSet == null) {
            moveInAnimatorSet = new AnimatorSet();
            animateIn();
        }
        // The aggregate count joins the set only if it is visible at the first start; later starts
        // do not add it again.
        if (aggregateUnreadCount.getVisibility() == VISIBLE) {
            if (moveInAnimator == null) {
                moveInAnimator = AnimationUtil.createTranslationXAnimator(aggregateUnreadCount,
                                OPEN_ANIM_DUR, interpolator, translationX, 0.0F);
                moveInAnimatorSet.playTogether(moveInAnimator);
            }

        }

        // Listeners are replaced on each start so only one end callback marks the slide-in as
        // done.
        moveInAnimatorSet.removeAllListeners();
        moveInAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideInDone = true;
                slideInRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        moveInAnimatorSet.start();
    }

    private String getChatSnippet(String snippet) {
        // Messages sent by the account use the localized "mine" template. Other senders are
        // prefixed with the part before "@": "name@host" becomes "name: text", while a value with
        // no "@" or starting with "@" is used whole.
        if (ChatUtils.isSentBySelf(viewModel.conversation.chatFlags)) {
            return context.getString(R.string.easymail_conversation_body_list_my,
                    snippet);
        } else {
            String senderFallback = getSenderFallback();
            int index = senderFallback.indexOf("@");
            String senderDisplay =
                    (index > 0) ? senderFallback.substring(0, index) : senderFallback;
            return senderDisplay + ": " + snippet;
        }
    }

    private void startMoveOutAnimation() {
        // With animations off, the check box is hidden at once and the slide flags stay unchanged.
        if (!HnUtility.isCabModeAnimationEnabled()) {
            LogUtils.i(TAG, "Current scene do not support cab mode animation");
            checkBox.setVisibility(GONE);
            return;
        }

        // Nothing to slide when the check box is already hidden or a slide-out is running.
        if (checkBox.getVisibility() != VISIBLE || slideOutRunning) {
            return;
        }
        slideOutRunning = true;
        LogUtils.i(TAG, "start move out animation");

        if (interpolator == null) {
            // Framework interpolator resource
            interpolator = AnimationUtils.loadInterpolator(getContext(), 34078893);
        }
        // Built once, like the slide-in set, so its distance is the translationX of the first
        // start.
        if (moveOutAnimatorSet == null) {
            moveOutAnimatorSet = new AnimatorSet();
            animateOut();
        }
        if (aggregateUnreadCount.getVisibility() == VISIBLE) {
            if (moveOutAnimator == null) {
                moveOutAnimator = AnimationUtil.createTranslationXAnimator(aggregateUnreadCount,
                                OPEN_ANIM_DUR, interpolator, 0.0F, translationX);
                moveOutAnimatorSet.playTogether(moveOutAnimator);
            }
        }
        moveOutAnimatorSet.removeAllListeners();
        moveOutAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs both on a normal end and after cancel, since cancelling also ends the set.
                resetTranslation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        moveOutAnimatorSet.start();
    }

    /**
     * Puts slid views back at rest, hides the check box and re-arms both slide flags so the next
     * entry into selection mode can slide in again.
     */
    final void resetTranslation() {
        dateView.setTranslationX(0);
        starView.setTranslationX(0);
        aggregateUnreadCount.setTranslationX(0);
        checkBox.setVisibility(GONE);
        slideInDone = false;
        slideOutRunning = false;
    }

    /**
     * Collects the contacts to display for the bound conversation.
     */
    private void calculateTextsAndBitmaps() {
        if (viewModel == null || viewModel.conversation == null) {
            LogUtils.w(TAG, "calculateTextsAndBitmaps mHeader or conversation is null");
            return;
        }
        // 处理会话中待显示联系人
        if (isChatMode && !isSearchResult) {
            parseChatContacts();
        } else {
            parseSingleContact();
        }
    }

    /**
     * Never null; an empty string when no conversation is bound.
     */
    final String getConversationKey() {
        if (viewModel != null) {
            Conversation conver = viewModel.conversation;
            if (conver != null) {
                return conver.getConversationKey();
            }
        }
        return "";
    }
    private void parseChatContacts() {
        // 当前版本只给会话持有的联系人列表
        MessageInfo messageInfo = getMessageInfo();
        if (null == messageInfo) {
            LogUtils.w(TAG, "parseDisplayableContactsForChat->messageInfo is null and return");
            return;
        }
        // Fresh lists are created before parsing, so no contacts leaves them empty, while a
        // missing message info returns above and keeps the previous lists.
        viewModel.displayableEmails = new ArrayList<>();
        viewModel.displayableNames = new ArrayList<>();

        ChatContactInfoParser parser = new ChatContactInfoParser(
                messageInfo, viewModel.conversation.chatFlags, resolveAccountEmail(), getConversationKey());
        List<Address> contacts = ChatContactInfoParser.generateAddressesForChat(parser);
        if (contacts.isEmpty()) {
            return;
        }
        contacts.stream().forEach(this::addContactAddress);
    }

    private String resolveAccountEmail() {
        // In a combined account the email of the conversation's own account is used when the
        // controller knows it; otherwise the row's account email.
        String accountEmailEx = accountEmail;
        Account account = mEmailModule.getController().getAccount();
        if (account != null && account.isCombined()) {
            String email = mEmailModule.getController().getAccountEmail(viewModel.conversation.accountUri);
            if (!TextUtils.isEmpty(email)) {
                accountEmailEx = email;
            }
        }
        return accountEmailEx;
    }

    private void addContactAddress(Address ad) {
        // 所有地址加载联系人和头像
        viewModel.displayableEmails.add(ad.getAddress());
        // Emails and names stay index-aligned; a contact without a name uses its address as the
        // name.
        viewModel.displayableNames.add(TextUtils.isEmpty(ad.getName())
                ? ad.getAddress() : ad.getName());

    }

    /**
     * 展示最新邮件的发件人
     */
    private void parseSingleContact() {
        MessageInfo messageInfo = getMessageInfo();
        if (null == messageInfo) {
            return;
        }

        viewModel.displayableEmails = new ArrayList<>();
        // Single mode lists exactly one email and one name, both taken from the first message.
        String senderEmail = messageInfo.getSenderAddress(accountEmail);
        // Save for later use.
        viewModel.displayableEmails.add(senderEmail);
        viewModel.displayableNames = new ArrayList<>();
        String senderName = messageInfo.sender;
        viewModel.displayableNames.add(senderName);
    }

    private void reloadContactPhotos() {
        // 清除之前的头像加载请求
        Map<String, Integer> validLookups = contactDataInfo.getDataMap().getLookupMap();
        contactDataInfo.clear();
        for (Map.Entry<String, Integer> entry : validLookups.entrySet()) {
            contactPhotoManager.removeRequest(ContactPhotoManager.createRequest(contactDataInfo,
                            entry.getValue(), entry.getKey()));

        }
    }

    private void loadContactInfo() {
        // Special folders never load contact data or photos.
        if (isSpecialFolder) {
            return;
        }
        reloadContactPhotos();
        // Old requests are cancelled first even when there is nothing new to load.
        if (viewModel == null || viewModel.displayableEmails == null
                                    || viewModel.displayableEmails.size() == 0) {
            LogUtils.w(TAG,
                            "loadContactInfo->mHeader or displayableContactEmails is null and return");
            return;
        }
        contactPhotoManager.loadContactPhotos(contactDataInfo,
                viewModel.displayableEmails, viewModel.displayableNames,
                isChatMode);
    }

    /**
     * Resets the priority state of the conversation if the mode changed from
     * non-chat to chat or vice-versa, so that the priority view of the current
     * mode gets updated.
     */
    private void resetPriorityIfModeChanged() {
        if (wasChatMode != isChatMode) {
            // Zero matches neither 1 nor 5, so the next updatePriorityIcon redraws the badge in
            // the view for the new mode.
            priorityState = 0;
        }
    }

    final void invalidatePhoto() {
        // Called by DividedImageCanvas when a photo is ready; only chat rows show the avatar.
        if (isChatMode) {
            Bitmap bitMap = contactDataInfo.getDataMap().getBitmap();
            groupAvatar.setImageBitmap(bitMap);
        }
    }

    // 设置默认头像
    private void setDefaultPhoto() {
        if (!isChatMode || null == context) {
            LogUtils.d(TAG,
                            "setDefaultPhoto->not need to set default photo or context is null");
            return;
        }
        final Resources resources = context.getResources();
        // Session keys get the single-person placeholder and other keys the group placeholder,
        // shown until a loaded bitmap replaces it.
        int id = ChatUtils.isSessionId(getConversationKey())
                        ? R.drawable.single_default_photo
                        : R.drawable.group_default_photo;
        groupAvatar.setImageDrawable(resources.getDrawable(id));
    }

    /**
     * Starts a drag of the current swipeable item.
     * @return true if the drag goes through.
     */
    private boolean startDragShadow() {
        if (touchX < 0 || touchY < 0 || selectionSet == null) {
            return false;
        }
        // Dragging an unselected row selects it first, so it is counted and carried with the
        // others.
        if (!checked) {
            toggleSelectedState();
        }
        int count = selectionSet.size();
        final String description = Utils.getQuantityString(context, R.plurals.move_conversation, count);

        final ClipData clipData = ClipData.newUri(context.getContentResolver(), description,
                Conversation.DRAG_URI);
        // Each selected conversation adds its stored list position, which toggleSelection recorded
        // when it was checked.
        for (final Conversation conv : selectionSet.values()) {
            clipData.addItem(new ClipData.Item(String.valueOf(conv.position)));
        }

        // Get the height and width of the conversation_header_item_view
        int width = getWidth();
        int height = getHeight();
        // Check if the dimension is negative.
        if (width < 0 || height < 0) {
            LogUtils.e(TAG, "ConversationItemView: dimension is negative: width=%d, height=%d",
                    width, height);
            return false;
        }
        ConversationItemViewShadowBuilder shadow =
                new ConversationItemViewShadowBuilder(this, this, count, touchX, touchY);

        // The controller is told before startDrag; onDragEvent reports the end.
        mEmailModule.getController().onDragStarted();

        startDrag(clipData, shadow, null, 0);

        return true;
    }

    private void updatePriorityIcon(MessageInfo messageInfo, HwImageView priorityDisplayView) {
        // Without priority support, or without a message, the current badge is left untouched.
        if (!isHnSupported || null == messageInfo) {
            return;
        }
        // 1: high priority, 5: low priority
        Drawable priorityDrawable = null;
        if (1 == messageInfo.priority) {
            // Already showing a high badge: nothing to change.
            if (priorityState == 1) {
                return;
            }
            if (null == priorityHighDrawable) {
                priorityHighDrawable = getContext().getDrawable(
                        R.drawable.ic_email_priority_high);
            }
            priorityDrawable = priorityHighDrawable;
            priorityState = messageInfo.priority;
        } else if (5 == messageInfo.priority) {
            if (priorityState == 5) {
                return;
            }
            if (null == priorityLowDrawable) {
                priorityLowDrawable = getContext().getDrawable(
                        R.drawable.ic_email_priority_low);
            }
            priorityDrawable = priorityLowDrawable;
            priorityState = messageInfo.priority;
        } else if (priorityState == 1
                || priorityState == 5) {
            priorityState = messageInfo.priority;
            priorityDisplayView.setImageDrawable(null);
            priorityDisplayView.setVisibility(View.GONE);
            return;
        } else {
            // No badge showing and none needed.
            return;
        }
        priorityDisplayView.setImageDrawable(priorityDrawable);
        priorityDisplayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);

    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Only drag-ended is consumed, to notify the controller; the row does not handle other
        // drag events.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENDED:
                mEmailModule.getController().onDragEnded();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean isSelected() {
        // Selection comes from the shared set, not from the View's own selected flag.
        return isSelectedInSet();
    }

    private void bindModel(ConversationItemViewModel model, ConversationSelectionSet set,
            int snippetLines) {
        // Modes are computed before needsContactReset, which compares them with the previous
        // bind's values.
        isChatMode = isChatModeActive();
        isSearchResult = isSearchResultListMode();
        // Evaluated before viewModel is replaced, because it compares the old model with the new
        // one.
        boolean reloadContactMap = needsContactReset(model);
        viewModel = model;
        selectionSet = set;
        itemViewEx.setSecurity(model.security);
        viewModel.dateText = model.conversation.dateText;
        if (isChatMode) {
            this.snippetLines = 1;
        } else {
            // Two-pane mode passes 0, which updateSnippet turns into a hidden one-pixel snippet.
            this.snippetLines = mEmailModule.getEmailController().isTwoPaneMode() ? 0 : snippetLines;
        }

        if (selectionSet != null) {
            checked = selectionSet.contains(viewModel.conversation);
        }
        updateUnreadDot();
        // Contact lists must be ready before updatePriorityViews, which also refreshes the sender
        // text from them.
        calculateTextsAndBitmaps();
        updatePriorityViews();
        updateChatAvatar();
        // Photos reload when the contacts changed, or when a chat row has no avatar yet; the
        // placeholder is set first and a loaded photo replaces it later.
        if (reloadContactMap || (groupAvatar.getDrawable() == null && isChatMode)) {
            // 联系人地址更新时需要重新加载头像
            setDefaultPhoto();
            loadContactInfo();
        }
        if (isChatMode) {
            middleLayout.setVisibility(GONE);
        } else {
            middleLayout.setVisibility(VISIBLE);
            updateSubject();
            updateReplyForward();
        }
        // chat mode 不展示发件人星标控件
        updateStar();
        // 设置snippet
        // chat mode 展示本人回复
        updateSnippet();
        updateVipIcon();
        updateAttachmentIcon();
        updateCountViews();
        // 更新未读数
        updateUnreadCount();
        updateCheckBox();
        updateDate();
        // 更新签名密封信图标
        itemViewEx.initSignAndEncrypt();
        // Stored last, so every update in this bind saw the previous modes where it needed them.
        wasChatMode = isChatMode;
        wasSearchResult = isSearchResult;
    }

    final void updateSenderText() {
        String senderText = getSenderText();
        SpannableString spannableString = new SpannableString(senderText);
        if (isSearchResult) {
            // Search highlighting of the sender reads the adapter's cursor, so the adapter must be
            // a CursorAdapter in search mode.
            SearchHelper.highlightSender(spannableString, ((CursorAdapter) animatedAdapter).getCursor(),
                            getContext());
        }
        if (null != custItemView
                && custItemView.isListDisplayTypeEnabled()) {
            custItemView.customizeSenderDisplay(sendersView, subjectView,
                            spannableString);
        } else {
            sendersView.setText(spannableString);
        }
    }

    // 更新会话列表展示正文
    private void updateSnippetText(String snippet) {
        if (TextUtils.isEmpty(snippet)) {
            snippet = "";
        }
        // Chat conversations made only of drafts show the snippet without a sender prefix.
        if (isChatMode && null != viewModel && !viewModel.conversation.isAllDraft()) {
            snippet = getChatSnippet(snippet);
        }
        snippetView.setText(snippet);
    }

    /**
     * Performs the item click on the list if no child handled the click.
     */
    protected void handleClick(boolean clickHandled) {
        SwipeableListView swipeListView = getSwipeListView();
        // Runs only when no listener handled the click, and only with a list view that has an
        // adapter.
        if (!clickHandled && null != swipeListView
                && null != swipeListView.getAdapter()) {
            // Get the position of the current View.
            int position = swipeListView.findItemPosition(this, viewModel.conversation);
            // A position of -1 means the list could not find this row for the conversation, so no
            // item click is sent.
            if (-1 != position) {
                swipeListView.performItemClick(this,
                        position, viewModel.conversation.id);
            } else {
                LogUtils.w(TAG, "performClick->pos = -1, we don't performItemClick.");
            }

        }
    }

    /**
     * Called when an item is tapped and the item is in selection mode. A pending
     * long click consumes the tap, otherwise the selection is toggled.
     */
    @Override
    public boolean toggleSelectedState() {
        // A pending long click has already toggled the row, so the follow-up tap only clears the
        // flag and reports no change.
        if (longClickPending) {
            longClickPending = false;
            return false;
        }
        return toggleSelection(null);
    }

    /**
     * Toggle the selected state of the current swipeable item.
     * @return whether a state change was actually performed
     */

    private boolean toggleSelection(String announcement) {
        // With multi-select disabled the call reports success without changing anything.
        if (HnUtils.isMultiSelectDisabled()) {
            return true;
        }
        if (viewModel == null || viewModel.conversation == null || selectionSet == null) {
            return false;
        }
        Conversation conversation = viewModel.conversation;

        checked = !checked;
        SwipeableListView swipeableListView = getSwipeListView();
        // The list position is kept only while checked, for drag payloads; unchecking resets it to
        // -1.
        conversation.position = checked && swipeableListView != null ? swipeableListView
                .getPositionForView(this) : -1;
        selectionSet.toggle(conversation);
        // Refreshes the check box so it matches the new selection state.
        updateCheckBox();
        return true;
    }

    /**
     * Starts a drag on expansive tablets, otherwise toggles the selection.
     */
    @Override
    public boolean toggleOrStartDrag() {
        ViewMode viewMode = mEmailModule.getController().getViewMode();
        // Drag applies only on expansive tablets while the conversation list is shown.
        if (useExpansiveTablet && viewMode.isConversationListMode()) {
            return startDragShadow();
        }
        boolean transitionSuccess = toggleSelection("long_press");
        // Reported with the state after the toggle.
        EmailBigDataReport.reportLongPress(checked);
        return transitionSuccess;
    }

    @Override
    public boolean performClick() {
        // The list's item click is performed afterwards, and only if no listener handled the
        // click.
        final boolean handled = super.performClick();
        handleClick(handled);
        return handled;
    }

    @Override
    public boolean performLongClick() {
        // Marks the long press so the following tap does not toggle the selection again.
        longClickPending = true;
        return super.performLongClick();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mark_star_hot_area) {
            // Clicks are ignored while the star animation runs, so only one change animates at a
            // time.
            if (null != starDrawable && starDrawable.isCollectAnimRunning()) {
                return;
            }
            // The controller receives the starred state from before the toggle.
            mEmailModule.getController().onStarClicked(viewModel.isStarred());
            // Recorded so the next updateStar of this row plays the collect animation.
            starHashCode = starView.hashCode();
            closeSwipeAndToggleStar();
            // Read after the toggle, so the reported value reflects the new starred state.
            EmailBigDataReport.reportActionMenuClick(getContext(), viewModel.conversation.starred
                    ? 5
                    : 6);
        }
    }

    public void setChecked(boolean checked) {
        // Has no effect before the check box is first looked up in selection mode.
        if (null != checkBox) {
            checkBox.setChecked(checked);
        }
    }

    // 判断是否搜索模式下的会话列表
    private boolean isSearchResultListMode() {
        String logMsg = null;
        if (null == mEmailModule) {
            logMsg = "isSearchResultListMode mEmailModule is null";
        } else {
            ViewMode viewMode = mEmailModule.getController().getViewMode();
            if (null != viewMode) {
                // Also true in conversation view on a tablet UI in two-pane mode, so the list
                // beside the conversation gets search styling.
                return viewMode.isSearchMode()
                        || viewMode.isSearchResultConversationMode()
                        || (viewMode.isConversationMode()
                        && Utils.useTabletUiForPad(getResources())
                        && mEmailModule.getEmailController().isTwoPaneMode());
            } else {
                logMsg = "isSearchResultListMode viewMode is null";
            }
        }
        LogUtils.w(TAG, logMsg);
        return false;
    }

    //用于更新展示的数据模型 防止旧数据复用
    private boolean needsContactReset(ConversationItemViewModel newModel) {
        // The first bind of a row always loads contacts.
        if (viewModel == null) {
            return true;
        }
        // 页面复用时判定当前会话是否变化
        if (newModel.conversation.id != viewModel.conversation.id) {
            LogUtils.d(TAG,
                            "isNeedResetContactDataInfo->true, id is different");
            return true;
        }
        // chat mode 下搜索状态变化时需要重新加载
        if (isChatMode && wasSearchResult != isSearchResult) {
            return true;
        }
        // No lists from the previous bind means there are no timestamps to compare.
        if (null == viewModel.displayableEmails) {
            return false;
        }
        // 需要展示联系人的地址有更新，头像重新加载
        for (String address : viewModel.displayableEmails) {
            long newTimeStamp = PhotoManager.getCachedContactTimestamp(address);
            // A changed timestamp or a -1 from the photo cache forces a reload; for example, an
            // address that is not cached yet reloads on every bind until it is.
            if (contactDataInfo.getTimestamp(address) != newTimeStamp || newTimeStamp == -1L) {
                LogUtils.i(TAG,
                                "isNeedResetContactDataInfo->true, timestamp is different "
                                                + "or Photomanager not cache");
                return true;
            }
        }
        return false;
    }

    public void stopCurrentItemStarAnim(boolean isCancel) {
        if (null != starDrawable && starDrawable.isCollectAnimRunning()) {
            starDrawable.stopCollectAnim(isCancel);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only rows that have been initialized with an adapter close their swipe menu on the next
        // draw.
        if (animatedAdapter != null) {
            configChanged = true;
            LogUtils.i(TAG, "onConfigurationChanged");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (configChanged) {
            configChanged = false;
            closeSwipeMenu();
        }
        // In single-pane list view no row stays activated; this check runs on every draw.
        ViewMode vmode = mEmailModule.getController().getViewMode();
        if (vmode.isSinglePane() && vmode.isConversationListShown()) {
            if (isActivated()) {
                setActivated(false);
            }
        }

    }

    private void closeSwipeMenu() {
        View parentView = getParentView();
        if (null != parentView && parentView instanceof EmailSwipeLayout) {
            EmailSwipeLayout swipeLayout = ((EmailSwipeLayout) parentView);
            if (swipeLayout.getOpenStatus() == HnSwipeLayout.Status.Open) {
                LogUtils.i(TAG, "closeSwipeMenu");
                // Closes without animation.
                swipeLayout.close(false);
            }
        }
    }

    public void setIsNeedToClearAnim(boolean needToClearAnim) {
        needsClearAnim = needToClearAnim;
    }

    private View getParentView() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof View) {
            return (View) parent;
        } else {
            return null;
        }
    }

    /**
     * Must run before bind, since binding reads the module, folder, adapter and account email set
     * here.
     */
    public void initialize(EmailModule emailModule, Folder folder, AnimatedAdapter adapter, String account) {
        mEmailModule = emailModule;
        // Drafts, sent and outbox count as special folders.
        isSpecialFolder = folder != null
                && (folder.isDraft() || folder.isSent() || folder.isOutbox());
        this.animatedAdapter = adapter;
        this.accountEmail = account;
        this.folder = folder;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture clears a stale long-click mark before children see the event.
            longClickPending = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    public void bind(Conversation conversation, ConversationSelectionSet set,
            int snippetLines) {
        // The model is built with the account email from initialize.
        ConversationItemViewModel model = ConversationItemViewModel.forConversation(accountEmail, conversation);
        bindModel(model, set, snippetLines);
    }

    public Conversation getConversation() {
        // Requires a bound model.
        return viewModel.conversation;
    }


    public void toggleStar() {
        // Flips the in-memory flag, writes it through the list cursor when there is one, and
        // notifies the controller and refreshes its menu only when this conversation is the one
        // currently open.
        viewModel.conversation.starred = !viewModel.conversation.isStarred();
        ConversationCursor conversationCursor =
                (ConversationCursor) ((CursorAdapter) animatedAdapter).getCursor();
        if (null != conversationCursor) {
            conversationCursor.updateBoolean(viewModel.conversation, "starred",
                    viewModel.conversation.starred);
        }
        EmailModuleController controller = mEmailModule.getController();
        if(controller != null && controller.getCurrentConversation(false) != null
                    && viewModel.conversation.id == controller.getCurrentConversation(false).id){
                controller.onStarredChanged(viewModel.conversation.starred);
                controller.refreshMenu();
        }
    }
}
