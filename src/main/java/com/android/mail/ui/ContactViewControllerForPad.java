/*
 * Drives the pad conversation header: the sender name with an optional VIP icon, the star, the
 * chat icon and one navigation button that acts as either a full-screen toggle or a back button.
 * Views come from bindViews, and conversation data and the fragment come from the callbacks.
 * Layout state comes from the EmailModuleController given to setController, which most methods
 * read without a null check, so it must be set first. showFullScreenButton and showBackButton each
 * replace the shared button's icon, description and listener, so the last one called decides what
 * a click does. Folder-based branches apply only when the host activity is AllInOneActivity.
 */
package com.android.mail.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.Preferences;
import com.android.mail.ContactInfo;
import com.android.mail.ContactInfoSource;
import com.android.mail.browse.ConversationMessage;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.ConversationInfo;
import com.android.mail.providers.Folder;
import com.android.mail.providers.MessageInfo;
import com.android.mail.utils.Utils;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.hwcollectdrawable.HwCollectDrawable;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.activity.AllInOneActivity;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;

public class ContactViewControllerForPad {
    /**
     * Supplies the conversation, the hosting fragment, the contact info source and the bindings
     * for the star and chat views.
     */
    final SecureConversationViewControllerCallbacks callbacks;
    EmailModuleController controller;
    /**
     * Anchor for the contact dialog opened from the name; it is set only by bindViews, and only
     * when both of its arguments are non-null.
     */
    ViewGroup parentView;
    /**
     * Two spaces: setContactName appends them and turns the last one into the VIP icon, which
     * leaves one space before the icon.
     */
    private String separator = "  ";
    /**
     * Whether the tablet contact header is shown; computed from resources in the constructor and
     * again on every configuration change.
     */
    private boolean showContactView = false;
    private boolean allowFullScreen = false;
    private HwImageView starView;
    private HwImageView talkView;
    private HwTextView nameView;
    private View contactView;
    /**
     * The last message passed to updateStar, used to redraw the star after a configuration change.
     */
    private ConversationMessage conversationMessage;
    private StartAnimListener starAnimListener;
    private HwImageView mFullscreenView;

    private View.OnClickListener fullScreenListener = new ContactViewControllerForPad$FullScreenClickListener(this);

    /**
     * With null resources the header stays hidden until refreshOnConfigChange recomputes its
     * visibility.
     */
    public ContactViewControllerForPad(Resources resources,
                                       final SecureConversationViewControllerCallbacks callbacks,
                                       boolean allowFullScreen) {
        if (resources != null) {
            this.showContactView = Utils.useTabletContactView(resources);
        }
        this.callbacks = callbacks;
        this.allowFullScreen = allowFullScreen;
    }

    /**
     * Drafts, Sent and Outbox use the stored name directly; elsewhere a non-empty name from the
     * contact source wins over the stored one.
     */
    private String getDisplayName(MessageInfo messageInfo) {
        if (isSpecialFolder()) {
            return messageInfo.name;
        }
        ContactInfoSource source = callbacks.getContactInfoSource();
        if (source != null) {
            ContactInfo contactInfo = source.lookupContactInfo(messageInfo.email);
            if (contactInfo != null && !TextUtils.isEmpty(contactInfo.name)) {
                return contactInfo.name;
            }
        }
        return messageInfo.name;
    }

    /**
     * Returns null when the hosting activity is not an AllInOneActivity or has no folder
     * controller, and that disables every folder-based branch.
     */
    private Folder getCurrentFolder() {
        Folder folder = null;
        if (!(callbacks.getFragment().getActivity() instanceof AllInOneActivity)) {
            return null;
        }
        AllInOneActivity activity = (AllInOneActivity) callbacks.getFragment().getActivity();
        if (activity != null && activity.getEmailModule().getFolderController() != null) {
            folder = activity.getEmailModule().getFolderController().getFolder();
        } else {
            LogUtils.w("ContactViewControllerForPad", "getFolder->activity is null");
        }
        return folder;
    }

    /**
     * Reads controller without a null check, so setController must already have been called.
     */
    final boolean isChatAvailable(Context context) {
        return Preferences.getInstance(context).isConversationChatMode()
                && controller.getChatAccount() != null && controller.getChatAccount().isChatEnabled();
    }

    /**
     * Unlike isSentOrDrafts, this also counts Outbox.
     */
    private boolean isSpecialFolder() {
        Folder folder = getCurrentFolder();
        if (folder != null && (folder.isDraft()
                || folder.isSent()
                || folder.isOutbox())) {
            return true;
        }
        return false;
    }

    /**
     * The toggle is offered only when full screen is allowed, the layout is two-pane and the view
     * mode is not mid-transition.
     */
    private boolean shouldShowFullScreenToggle() {
        return this.allowFullScreen && this.controller.isTwoPane()
                && this.controller.getViewMode().getMode() != 7
                && !this.controller.getViewMode().isTransitioning();
    }

    final boolean isSentOrDrafts() {
        Folder folder = getCurrentFolder();
        if (folder != null && (folder.isDraft()
                || folder.isSent())) {
            return true;
        }
        return false;
    }

    /**
     * Turns the shared button into a back button wired to backListener; it does nothing before
     * bindViews.
     */
    private void showBackButton() {
        if (mFullscreenView == null) {
            return;
        }
        mFullscreenView.setImageResource(R.drawable.ic_back);
        mFullscreenView.setContentDescription(callbacks.getFragment().getActivity().getResources().getString(
                 R.string.back_up_navi));
        mFullscreenView.setOnClickListener(backListener);
    }

    /**
     * The icon and description show the action a click will take: exit while already in full
     * screen, enter otherwise.
     */
    final void showFullScreenButton() {
        if (mFullscreenView == null) {
            return;
        }
        int resId = (this.controller.isFullScreen())
                ? R.drawable.ic_email_exit_full_screen : R.drawable.ic_email_enter_full_screen;
        mFullscreenView.setImageResource(resId);

        Resources res = callbacks.getFragment().getActivity().getResources();
        mFullscreenView.setContentDescription(res.getString(this.controller.isFullScreen()
                ? R.string.conversation_exit_full_screen_button
                : R.string.conversation_full_screen_button));
        mFullscreenView.setOnClickListener(fullScreenListener);
    }

    /**
     * Reapplies the fixed header height from the dimension resource, which can differ after a
     * configuration change; the caller checks contactView for null.
     */
    private void updateContactViewHeight() {
        if (nameView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = contactView.getLayoutParams();
        layoutParams.height = nameView.getResources().getDimensionPixelSize(
                R.dimen.conversation_contact_view_height);
        contactView.setLayoutParams(layoutParams);
    }

    public Conversation getConversation2() {
        return this.callbacks.getConversation();
    }

    /**
     * Fills the header from the current conversation's first message, then picks the navigation
     * button: the full-screen button when the toggle applies or gesture navigation is off, the
     * back button otherwise. Any exception, including one from an empty message list, is logged,
     * and the remaining steps are skipped.
     */
    public void initSecureContactView() {
        Conversation conversation = getConversation2();
        if (conversation == null) {
            LogUtils.w("ContactViewControllerForPad",
                    "initSecureConversationContactViewForPad()->getConversation() is null");
            return;
        }
        try {
            Context context = callbacks.getFragment().getActivity();
            MessageInfo messageInfo = conversation.conversationInfo.messageInfos.get(0);
            if (nameView != null && starView != null) {
                nameView.setText(getDisplayName(messageInfo));
                HwCollectDrawable hwCollectDrawable = new HwCollectDrawable(context,
                        messageInfo.starred, R.drawable.star_filled_for_conversation,
                        R.drawable.star_cancel_for_conversation);
                starView.setImageDrawable(hwCollectDrawable);
                String starDesc = messageInfo.starred
                        ? context.getResources().getString(R.string.remove_star)
                        : context.getResources().getString(R.string.add_star);
                starView.setContentDescription(starDesc);
            }
            boolean isShowFullsreen = shouldShowFullScreenToggle();
            if (isShowFullsreen || !NotchAdapterUtils.isGestureNavigation()) {
                showFullScreenButton();
            } else {
                showBackButton();
            }
        } catch (Exception e) {
            LogUtils.w("ContactViewControllerForPad", "initSecureConversationContactViewForPad->"
                    + "Exception e: ", e);
        }
    }

    /**
     * Binds nothing when either argument is null; the view fields then stay null, and most view
     * updates elsewhere return early.
     */
    public void bindViews(View view, ViewGroup parentView) {
        if (view == null) {
            return;
        }
        if (parentView == null) {
            return;
        }
        this.parentView = parentView;

        contactView = view.findViewById(R.id.contact_view);
        contactView.setVisibility(this.showContactView ? View.VISIBLE : View.GONE);

        nameView = (HwTextView) view.findViewById(R.id.contact_name);
        starView = (HwImageView) view.findViewById(R.id.contact_star);
        talkView = (HwImageView) view.findViewById(R.id.hi_talk);
        mFullscreenView = view.findViewById(R.id.fullscreen);
        final Folder currentFolder = getCurrentFolder();
        // In Drafts the star is hidden, and neither the star nor the chat view is handed to the
        // callbacks.
        if (currentFolder != null && currentFolder.isDraft()) {
            starView.setVisibility(View.GONE);
        } else {
            callbacks.bindStarView(starView);
            callbacks.bindTalkView(talkView);
        }
    }

    /**
     * Refreshes the navigation button, the header's visibility and height, and the star drawn from
     * the last updateStar message. Any exception, such as one caused by a null activity, is
     * logged.
     */
    public void refreshOnConfigChange() {
        try {
            Context context = callbacks.getFragment().getActivity();
            refreshNavigationButton(context);
            Resources resources = context.getResources();
            showContactView = Utils.useTabletContactView(resources);
            if (contactView != null) {
                contactView.setVisibility(this.showContactView ? View.VISIBLE : View.GONE);
                updateContactViewHeight();
            }
            if (conversationMessage != null && starView != null) {
                HwCollectDrawable hwCollectDrawable = new HwCollectDrawable(context,
                        conversationMessage.starred, R.drawable.star_filled_for_conversation,
                        R.drawable.star_cancel_for_conversation);
                starView.setImageDrawable(hwCollectDrawable);
            } else {
                LogUtils.w("ContactViewControllerForPad", "onConfigurationChangedForPad()->getConversation is null");
            }
        } catch (Exception e) {
            LogUtils.w("ContactViewControllerForPad", "onConfigurationChangedForPad()->Exception ex: ", e);
        }
    }

    /**
     * Must follow bindViews, because the listener goes on nameView and is skipped while nameView
     * is null; the first message info is captured at call time.
     */
    public void setContactClickListener(final Context context, ConversationInfo conversationInfo,
            ConversationMessage message) {
        if (conversationInfo == null) {
            LogUtils.e("ContactViewControllerForPad",
                    "setContactPhotoOnClickListenerForPad->conversationInfo is null.");
            return;
        }
        final MessageInfo messageInfo = conversationInfo.messageInfos.get(0);
        if (nameView == null) {
            return;
        }
        nameView.setOnClickListener(new ContactViewControllerForPad$ContactNameClickListener(this, messageInfo, message, context));
    }

    /**
     * vipVisibility is a View visibility constant, and only View.VISIBLE adds the icon.
     */
    public void setContactName(int vipVisibility) {
        Context context = callbacks.getFragment().getActivity();
        final Conversation conversation = getConversation2();
        if (conversation == null || nameView == null) {
            return;
        }
        String from = getDisplayName(conversation.conversationInfo.messageInfos.get(0));
        ImageSpan imgSpan = new ImageSpan(context, R.drawable.ic_vip);
        if (vipVisibility == View.VISIBLE) {
            // Example: "Ann" becomes "Ann  " of length 5, and the span covers index 4 only, so one
            // space separates the name from the icon.
            from = from + separator;
            SpannableString spannableString = new SpannableString(from);
            // VIP icon replaces the last separator character
            spannableString.setSpan(
                    imgSpan,
                    from.length() - 1,
                    from.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            nameView.setText(spannableString);
            // The spoken description uses the plain text with the VIP label appended, because the
            // image span carries no text.
            String descStr = from + context.getString(
                    R.string.header_label_vip_contacts_preferences);
            nameView.setContentDescription(descStr);
        } else {
            nameView.setText(from);
            nameView.setContentDescription(from);
        }
    }

    public void setController(EmailModuleController controller) {
        this.controller = controller;
    }

    /**
     * The message is stored even when starView is null, so that refreshOnConfigChange can use it
     * later.
     */
    public void updateStar(ConversationMessage message) {
        this.conversationMessage = message;
        if (this.starView == null) {
            return;
        }

        // A registered animation listener takes over drawing the star; otherwise a static drawable
        // matching the starred state is set.
        if (this.starAnimListener != null) {
            this.starAnimListener.onStarAnim();
        } else {
            this.starView.setImageResource(
                    this.conversationMessage.starred
                            ? R.drawable.btn_star_on_convo_holo_light
                            : R.drawable.btn_star_off_convo_holo_light_for_secure);
        }

        this.starView.setContentDescription(callbacks.getFragment().getActivity().getResources()
                .getString(this.conversationMessage.starred ? R.string.remove_star : R.string.add_star));
    }

    public void setStarAnimListener(StartAnimListener listener) {
        this.starAnimListener = listener;
    }

    /**
     * Shows the VIP icon when the first message's sender address is a VIP; returns quietly when
     * the conversation has no message infos.
     */
    public void updateVipName() {
        Conversation conversation = getConversation2();
        if (conversation == null || conversation.conversationInfo == null) {
            return;
        }
        ArrayList<MessageInfo> arrayList = conversation.conversationInfo.messageInfos;
        if (arrayList == null || arrayList.isEmpty()) {
            return;
        }
        String email = conversation.conversationInfo.messageInfos.get(0).email;
        setContactName(CommonHelper.isVipEmail(email) ? View.VISIBLE : View.GONE);
    }

    public void refreshNavigationButton(Context context) {
        if (this.controller == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // With compact mode and gesture navigation, the back button shows exactly when the layout
        // is single-pane. Otherwise it shows only under gesture navigation, when no full-screen
        // toggle applies and the view is not in full screen on a wide screen with full screen
        // allowed. Example: compact mode, gesture navigation and a single pane give the back
        // button; the same state in two-pane gives the full-screen button.
        if (this.controller.isCompactMode() && NotchAdapterUtils.isGestureNavigation()
                ? !this.controller.isTwoPane()
                : !(HnUtils.isWideScreen(context.getResources()) & this.allowFullScreen
                && this.controller.isFullScreen()) && !shouldShowFullScreenToggle()
                && NotchAdapterUtils.isGestureNavigation()) {
            showBackButton();
        } else {
            showFullScreenButton();
        }
    }

    /**
     * Declared last, but like every field initializer it still runs before the constructor body.
     */
    private View.OnClickListener backListener = new ContactViewControllerForPad$BackClickListener(this);
}
