/*
 * Renders the header of one message in a conversation: the subject with search keywords
 * highlighted, the sent date, a priority icon, To and Cc address chips, a show-pictures button and
 * a calendar invite view. onFinishInflate puts the subject and footer views into an extra content
 * container. bindItem passes a MessageHeaderItem to render, which reads the message, resolves the
 * sender through a shared synchronized address cache, builds the snippet and subtitle, and fills
 * the chips, sometimes after a short delay. Clicks and popup menu items both go through
 * handleHeaderAction. The add-group buttons start a chain of permission check, background count of
 * contact group memberships, member-select dialog and CreateNewGroupTask, and
 * groupActionInProgress stops a second run from starting while one is open.
 */
package com.android.mail.browse;

import com.hihonor.mail.chips.EmailChipsContainer$Callback;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;
import com.android.email.Preferences;
import com.android.mail.ContactInfoSource;
import com.android.mail.EmailAddress;
import com.android.mail.compose.ComposeActivity;
import com.android.mail.group.ui.GroupMemberSelectDialog;
import com.android.mail.providers.Account;
import com.android.mail.providers.Address;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.android.mail.providers.Message;
import com.android.mail.ui.ActivityController;
import com.android.mail.utils.PermissionUtils;
import com.android.mail.utils.Utils;
import com.google.common.annotations.VisibleForTesting;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.chips.AddressView;
import com.hihonor.mail.chips.EmailChipsContainer;
import com.hihonor.mail.conversation.ChatContactInfoParser;
import com.hihonor.mail.utils.SearchHelper;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageHeaderView extends LinearLayout implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, EmailChipsContainer$Callback,
        MessageFooterView.OnAttBarCollectVisibilityChangeListener {

    /**
     * True only when both system properties read through HnUtility match the fixed strings. It is
     * computed once at class load and, together with hasHnFeature, decides whether
     * updatePriorityIcon draws anything.
     */
    public static final boolean isCustomConfigEnabled = "07".equals(HnUtility.invokeSystemProperties("msc.config.opta", "", "get"))
            && "840".equals(HnUtility.invokeSystemProperties("msc.config.optb", "", "get"));
    /**
     * Read once at class load; the priority icon is drawn only when this is true.
     */
    private static final boolean hasHnFeature = HnUtility.isSupported();
    private final EmailCopyContextMenu contextMenu;
    private final LayoutInflater layoutInflater;
    private MessageHeaderItem messageHeaderItem;
    private View subjectView;
    private HwTextView subjectText;
    private HwTextView sentDateText;
    private HwImageView importanceView;
    private View footerView;
    private HwButton showPicturesButton;
    private ViewGroup extraContentContainer;
    private MessageInviteView inviteView;
    private ConversationAccountController accountController;
    private ConversationMessage conversationMessage;
    /**
     * Shared by reference with whoever calls setAccountAndAddressCache. Lookups and inserts
     * through getCachedAddress lock on this map object.
     */
    private Map<String, Address> addressCache;
    private ContactInfoSource contactInfoSource;
    /**
     * Set from outside through setAllInlineAttLoaded. While it is false, a secure message whose
     * images are not shown keeps its show-pictures button.
     */
    private boolean allInlineAttLoaded;
    private String snippet;
    private String subtitle;
    private Address sender;
    /**
     * True for a draft (nonzero draftType) that is not in an outbox. render uses it to pick the
     * shortened snippet.
     */
    private boolean isCollapsed = false;
    /**
     * The latest group-creation task, kept so dismissDialogs can close its progress dialog.
     */
    CreateNewGroupTask createGroupTask;
    /**
     * Set when an add-group tap is accepted. It is cleared where the flow ends: permission
     * request, missing callbacks, dismissal of the limit dialog, saved fragment state, dismissal
     * of the member dialog, and just before the group activity starts.
     */
    boolean groupActionInProgress = false;
    private EmailChipsContainer toChips;
    private EmailChipsContainer ccChips;
    private boolean isSecureMessage;
    private HnCustMessageHeaderView custHeaderView;
    private HnMessageHeaderViewEx headerViewEx;
    private MessageHeaderView.MessageHeaderViewCallbacks callbacks;
    /**
     * Copied from the message in render. While it is true no subtitle text is built and the
     * shortened snippet is used.
     */
    private boolean isSending;
    private View toAddGroupLayout, ccAddGroupLayout;
    private HwButton toAddGroupButton, ccAddGroupButton;
    Activity activity;
    /**
     * toRecipients, ccRecipients and fromAddresses are filled by setRecipientsFromMessage only
     * when groups are enabled, and they drive the add-group entries and member maps. toAddresses
     * and ccAddresses are refreshed on each render and drive the chips.
     */
    private String[] toRecipients;
    String[] ccRecipients;
    private String[] fromAddresses;
    private String[] toAddresses;
    private String[] ccAddresses;
    private boolean viewOnlyMode;
    /**
     * Static, so the first header that draws a priority icon loads the drawable and every later
     * instance reuses it.
     */
    private static Drawable priorityHighIcon;
    private static Drawable priorityLowIcon;

    public MessageHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.viewOnlyMode = false;
        this.contextMenu = new EmailCopyContextMenu(this.getContext());
        this.layoutInflater = LayoutInflater.from(context);
        this.headerViewEx = HnMessageHeaderViewEx.getInstance();
    }

    /**
     * callbacks must not be null, because its activity is read at once. That activity builds the
     * customization helper and lets setupAddGroupButtons wire the buttons now. It is also used
     * later for permission checks, fragments and dialogs.
     */
    public void setCallbacks(MessageHeaderView.MessageHeaderViewCallbacks callbacks) {
        this.callbacks = callbacks;
        this.activity = callbacks.getActivity();
        // createObj builds the customization helper for this activity. render checks it for null
        // before linkifying the subject.
        this.custHeaderView = (HnCustMessageHeaderView) HnCustUtils.createObj(HnCustMessageHeaderView.class, this.activity);
        // The call from onFinishInflate returned early because activity was still null then, so
        // the buttons get their listeners here.
        this.setupAddGroupButtons(this);
    }

    public void setAccountAndAddressCache(ConversationAccountController accountController, Map<String, Address> addressCache) {
        this.accountController = accountController;
        this.addressCache = addressCache;
    }

    public void setContactInfoSource(ContactInfoSource contactInfoSource) {
        this.contactInfoSource = contactInfoSource;
    }

    /**
     * Returns true when no item is bound or when the bound item reports isExpanded.
     * getHeaderSubtitle uses this to choose the via-domain or sender text over the snippet.
     */
    public boolean isHeaderItemNullOrCollapsed() {
        return this.messageHeaderItem == null || this.messageHeaderItem.isExpanded();
    }

    /**
     * Chips container callbacks: the header never asks a container to focus its add button and
     * gives no next focus id.
     */
    @Override
    public boolean shouldFocusAddButton() {
        return false;
    }

    @Override
    public int getNextFocusId() {
        return 0;
    }

    /**
     * Unbinds the item and message so the next bindItem renders again, clears both chip containers
     * and makes them visible. render calls this at its end when fromListAdapter is true.
     */
    public void reset() {
        this.messageHeaderItem = null;
        this.conversationMessage = null;
        this.groupActionInProgress = false;
        // toChips and ccChips are assigned in onFinishInflate, so this must not run before
        // inflation completes.
        this.toChips.clearAddresses();
        this.ccChips.clearAddresses();
        // 0 is View.VISIBLE.
        this.toChips.setVisibility(0);
        this.ccChips.setVisibility(0);
    }

    public void bindItem(MessageHeaderItem messageHeaderItem, boolean fromListAdapter) {
        // This is an identity comparison, so binding the same item object again does nothing. An
        // item must be a new object, or follow reset, to be redrawn.
        if (this.messageHeaderItem == null || this.messageHeaderItem != messageHeaderItem) {
            this.messageHeaderItem = messageHeaderItem;
            this.render(fromListAdapter);
        }
    }

    /**
     * The order of steps matters. conversationMessage must be set before the recipient, subject
     * and sender steps. sender must be set before updateFirstReceiverAddress and
     * updateContextMenuAddress. snippet must be set before getHeaderSubtitle, which reads it.
     */
    private void render(boolean fromListAdapter) {
        if (this.messageHeaderItem == null) {
            LogUtils.e("MessageHeaderView", "render->mMessageHeaderItem is null!");
            return;
        }
        this.conversationMessage = this.messageHeaderItem.getMessage();
        // Fills the group recipient arrays and add-group visibility; this step is skipped when
        // groups are disabled.
        setRecipientsFromMessage(conversationMessage);
        this.isSecureMessage = this.conversationMessage.shouldShowImagePrompt();
        // Sets the view's activated state to the item's expansion and writes the same value back
        // to the item.
        this.setActivated2(this.messageHeaderItem.isExpanded());
        this.toAddresses = this.conversationMessage.getToAddresses();
        this.ccAddresses = this.conversationMessage.getCcAddresses();
        // Each container receives the other list's count: the To chips get the Cc count and the Cc
        // chips get the To count.
        this.toChips.setHiddenCount(this.ccAddresses.length);
        this.ccChips.setHiddenCount(this.toAddresses.length);
        // An empty subject shows the placeholder from getSubject, with no highlighting and no
        // linkify.
        if (TextUtils.isEmpty(this.conversationMessage.subject)) {
            this.subjectText.setText(this.getSubject());
        } else {
            String subString = this.getSubject();
            SpannableString sequence = new SpannableString(subString);
            // SearchHelper marks the current search keywords as spans in the subject text.
            SearchHelper.highlightKeyword(sequence, subString, this.getContext());
            this.subjectText.setText(sequence);
            if (this.custHeaderView != null) {
                this.custHeaderView.linkifySubject(this.subjectText);
            }
        }

        // Any nonzero draftType counts here. A message in an outbox never counts as collapsed, so
        // it keeps the raw snippet unless it is sending.
        this.isCollapsed = this.conversationMessage.draftType != 0;
        if (this.isInOutboxFolder()) {
            this.isCollapsed = false;
        }

        this.isSending = this.conversationMessage.isSending;
        String from = this.conversationMessage.getFrom();
        // With no From value, the account's normalized address is used instead. With no account
        // the empty string is used, and getAddress may then return null.
        if (TextUtils.isEmpty(from)) {
            from = this.getAccount() != null ? HnUtils.normalizeAddress(this.getAccount().getEmailAddress()) : "";
        }

        // Resolved through the shared cache. A null result is only logged, and later steps treat a
        // null sender as an empty address.
        this.sender = this.getAddress(from);
        if (this.sender == null) {
            LogUtils.w("MessageHeaderView", "render->mSender is null. from = " + from);
        }

        // Puts the first receiver's address into the address cache.
        this.updateFirstReceiverAddress();
        // In chat mode, parses the other chat participants and caches their addresses.
        this.addChatContacts(from);
        Conversation conversation = this.conversationMessage.getConversation();
        if (conversation != null) {
            List<Folder> folders = conversation.getFolders();
            int fseen = 0;

            for (int size = folders.size(); fseen < size && !(folders.get(fseen)).isDraft(); ++fseen) {
            }
        }

        // Always VISIBLE here. The call fills the chips, updates the picture prompt and the invite
        // view, and runs the customization hook.
        this.setMessageDetailsVisibility(View.VISIBLE);
        // A non-draft message that is not sending keeps the raw snippet. Drafts and sending
        // messages get makeSnippet's plain-text version, which is null for an empty input.
        this.snippet = !this.isCollapsed && !this.isSending ? this.conversationMessage.snippet : makeSnippet(this.conversationMessage.snippet);
        // Computed once per render and returned later by getSubtitle.
        this.subtitle = this.getHeaderSubtitle().toString();
        this.sentDateText.setText(this.messageHeaderItem.getDateText());
        this.updatePriorityIcon();
        this.updateContextMenuAddress();
        // In Outbox or Sent folders both chip containers hide their expand arrows.
        if (this.isInOutboxFolder() || this.isInSentFolder()) {
            this.toChips.setArrowVisible(false);
            this.ccChips.setArrowVisible(false);
        }

        if (fromListAdapter) {
            this.reset();
        }

    }

    /**
     * Sets empty text when no sender was resolved, so copying gives an empty string instead of the
     * previous message's address.
     */
    private void updateContextMenuAddress() {
        String emailAddress;
        if (this.sender != null) {
            emailAddress = this.sender.getAddress();
        } else {
            LogUtils.w("MessageHeaderView", "setAddressOnContextMenu->mSender is null.");
            emailAddress = "";
        }
        this.contextMenu.setText(emailAddress);
    }

    /**
     * Keeps the view's activated state and the item's expanded flag the same. onFinishInflate
     * calls this with true before any item is bound, so only the view changes then.
     */
    private void setActivated2(boolean activated) {
        this.setActivated(activated);
        if (this.messageHeaderItem != null) {
            this.messageHeaderItem.setExpanded(activated);
        }

    }

    /**
     * Shows a high or low priority icon based on the first participant's priority value, 1 or 5,
     * and hides the view for any other value. Nothing changes when a feature flag is off, the view
     * or message is missing, or the conversation has no participant info.
     */
    private void updatePriorityIcon() {
        if (hasHnFeature && isCustomConfigEnabled && this.importanceView != null && this.conversationMessage != null) {
            Conversation conversation = this.conversationMessage.getConversation();
            if (conversation != null && conversation.conversationInfo != null
                    && conversation.conversationInfo.participantInfos.get(0) != null) {
                int priorityIcon = conversation.conversationInfo.participantInfos.get(0).priority;
                // For example, a priority of 1 loads the high drawable once and shows it. A value
                // of 3 falls to default, which clears the image and sets GONE so the icon takes no
                // space.
                switch (priorityIcon) {
                    case 1:
                        if (priorityHighIcon == null) {
                            priorityHighIcon = this.getContext().getDrawable(R.drawable.ic_email_details_priority_high);
                        }
                        this.importanceView.setImageDrawable(priorityHighIcon);
                        this.importanceView.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        if (priorityLowIcon == null) {
                            priorityLowIcon = this.getContext().getDrawable(R.drawable.ic_email_details_priority_low);
                        }
                        this.importanceView.setImageDrawable(priorityLowIcon);
                        this.importanceView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        this.importanceView.setImageDrawable(null);
                        this.importanceView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Shared entry point for clicks and popup menu items; anchor is never read. Returns true only
     * for reply, reply all, forward or show pictures, and returns false when no message is bound
     * yet.
     */
    public boolean handleHeaderAction(View anchor, int actionId) {
        if (this.conversationMessage == null) {
            LogUtils.d("MessageHeaderView", "ignoring message header tap on unbound view");
            return false;
        } else if (actionId == R.id.reply) {
            // Reply, reply all and forward open ComposeActivity with the current account, which is
            // null if no account controller was set.
            ComposeActivity.launchReply(this.getContext(), this.getAccount(), this.conversationMessage);
            return true;
        } else if (actionId == R.id.reply_all) {
            ComposeActivity.launchReplyAll(this.getContext(), this.getAccount(), this.conversationMessage);
            return true;
        } else if (actionId == R.id.forward) {
            ComposeActivity.launchForward(this.getContext(), this.getAccount(), this.conversationMessage);
            return true;
        } else if (actionId == R.id.show_pictures_button) {
            this.onShowImages();
            return true;
        } else {
            LogUtils.d("MessageHeaderView", "unrecognized header tap: %d", actionId);
            return false;
        }
    }

    /**
     * A chips container callback that needs no action in the header.
     */
    @Override
    public void onChanged() {
    }

    // The cc add-group entry is only offered when there is no to add-group entry.
    private void updateToAddGroupVisibility() {
        // Does nothing until the recipients are loaded and setupAddGroupButtons has found the
        // layout. With at least one To recipient only the To entry shows. Otherwise Cc is offered
        // through setCcAddGroupVisible, which also requires Cc recipients.
        if (this.toRecipients != null && this.toAddGroupLayout != null && HnUtils.isGroupEnabled()) {
            boolean ccAddGroupVisible = true;
            if (this.toRecipients.length < 1) {
                this.toAddGroupLayout.setVisibility(GONE);
            } else {
                this.toAddGroupLayout.setVisibility(VISIBLE);
                ccAddGroupVisible = false;
            }

            this.setCcAddGroupVisible(ccAddGroupVisible);
        }

    }

    /**
     * The request is narrowed so the Cc entry shows only when arg is true and at least one Cc
     * recipient exists. ccRecipients.length is read here, so setRecipientsFromMessage must already
     * have run.
     */
    public void setCcAddGroupVisible(boolean arg) {
        if (this.ccAddGroupLayout != null && HnUtils.isGroupEnabled()) {
            arg = arg && this.ccRecipients.length > 0;

            this.ccAddGroupLayout.setVisibility(arg ? VISIBLE : GONE);
        }

    }

    /**
     * Copies the From, To and Cc arrays for the group feature and refreshes the add-group entries.
     * With groups disabled or a null message, the previous arrays stay.
     */
    public void setRecipientsFromMessage(final Message message) {
        if (HnUtils.isGroupEnabled() && message != null) {
            this.fromAddresses = message.getFromAddresses();
            this.toRecipients = message.getToAddresses();
            this.ccRecipients = message.getCcAddresses();
            this.updateToAddGroupVisibility();
        }
    }

    /**
     * Asks the callbacks to unblock images for this message, then marks the item as showing images
     * so later setMessageDetailsVisibility calls keep the button hidden, then hides the button.
     */
    private void onShowImages() {
        if (this.callbacks != null) {
            this.callbacks.unblockImages(this.conversationMessage);
            this.callbacks.onContextAttached(this.getContext());
        }

        if (this.messageHeaderItem != null) {
            this.messageHeaderItem.setShowImages(true);
        }
        this.hideShowPicturesButton();
    }

    private void hideInviteView() {
        if (this.inviteView != null) {
            this.inviteView.setVisibility(View.GONE);
        }
    }

    private void hideShowPicturesButton() {
        if (this.showPicturesButton != null) {
            this.showPicturesButton.setVisibility(View.GONE);
        }
    }

    /**
     * True when any folder of the message's conversation is an outbox, and false when there is no
     * message or conversation. isInSentFolder below does the same check for sent folders.
     */
    private boolean isInOutboxFolder() {
        if (this.conversationMessage == null) {
            return false;
        } else {
            Conversation conversation = this.conversationMessage.getConversation();
            if (conversation != null) {
                List<Folder> folders = conversation.getFolders();

                for (int i = 0; i < folders.size(); ++i) {
                    if ((folders.get(i)).isOutbox()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    private boolean isInSentFolder() {
        if (this.conversationMessage == null) {
            return false;
        } else {
            Conversation conversation = this.conversationMessage.getConversation();
            if (conversation != null) {
                List<Folder> folders = conversation.getFolders();

                for (int i = 0; i < folders.size(); ++i) {
                    if ((folders.get(i)).isSent()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Explains the member limit and shows 5000 in its text. Dismissing it clears
     * groupActionInProgress so the add-group buttons respond again.
     */
    private void showTooManyMembersDialog() {
        AlertDialog.Builder builder = (new AlertDialog.Builder(this.getContext())).setTitle(R.string.contact_limit_dialog_title).setMessage(this.getContext().getResources().getString(R.string.dialog_message_diable_add_group, 5000)).setNegativeButton(R.string.auth2_got_info, null);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dialogInterface -> {
            MessageHeaderView.this.groupActionInProgress = false;
        });
        dialog.show();
    }

    /**
     * Starts GroupSelectActivity by class name in this package with parallel lists, where index i
     * of the names matches index i of the addresses. The busy flag is cleared before
     * startActivity, and a missing activity is only logged.
     */
    void startGroupSelectActivity(ArrayList<String> emailAddresses, ArrayList<String> displayNames) {
        if (this.activity != null) {
            Intent intent = new Intent();
            intent.setClassName(HnUtils.getPackageName(), "com.android.mail.group.ui.GroupSelectActivity");
            intent.putStringArrayListExtra("email_list", emailAddresses);
            intent.putStringArrayListExtra("email_displayname_list", displayNames);

            try {
                this.groupActionInProgress = false;
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("MessageHeaderView", "No Activity found to create Email group " + e.toString());
            }

        }
    }

    /**
     * Builds the member-select sections in insertion order: From, then To, then Cc only when the
     * Cc add-group entry is hidden, because otherwise Cc has its own entry. Keys are string
     * resource ids used as section titles, and empty sections are left out.
     */
    final LinkedHashMap<Integer, ArrayList<String>> buildToAndCcGroupMap() {
        LinkedHashMap<Integer, ArrayList<String>> groupMap = new LinkedHashMap();
        ArrayList fromList = this.toValidAddressList(this.fromAddresses);
        if (fromList.size() != 0) {
            groupMap.put(R.string.search_type_entries_from, fromList);
        }

        ArrayList toList = this.toValidAddressList(this.toRecipients);
        if (toList.size() != 0) {
            groupMap.put(R.string.to, toList);
        }

        // For example, with two named To addresses and the Cc entry GONE, the map gets From, To
        // and Cc sections, so one tap on the To button covers every recipient.
        if (this.ccAddGroupLayout.getVisibility() == View.GONE && this.ccRecipients != null && this.ccRecipients.length > 0) {
            ArrayList ccList = this.toValidAddressList(this.ccRecipients);
            if (ccList.size() != 0) {
                groupMap.put(R.string.cc, ccList);
            }
        }

        return groupMap;
    }

    /**
     * Keeps each raw string whose parsed address passes isValidAddress and whose display name is
     * not empty. An entry with a name and an address is kept, and a bare address without a name is
     * dropped.
     */
    private ArrayList<String> toValidAddressList(String[] src) {
        ArrayList<String> toList = new ArrayList();
        if (src != null && src.length != 0) {
            for (int i = 0; i < src.length; ++i) {
                EmailAddress emailAddress = EmailAddress.parse(src[i]);
                if (com.android.emailcommon.mail.Address.isValidAddress(emailAddress.getAddress2()) && !TextUtils.isEmpty(emailAddress.getName2())) {
                    toList.add(src[i]);
                }
            }
        }

        return toList;
    }

    /**
     * Sections for the Cc button: From and Cc only, without To.
     */
    final LinkedHashMap<Integer, ArrayList<String>> buildCcGroupMap() {
        LinkedHashMap<Integer, ArrayList<String>> groupMap = new LinkedHashMap();
        ArrayList fromList = this.toValidAddressList(this.fromAddresses);
        if (fromList.size() != 0) {
            groupMap.put(R.string.search_type_entries_from, fromList);
        }

        ArrayList ccList = this.toValidAddressList(this.ccRecipients);
        if (ccList.size() != 0) {
            groupMap.put(R.string.cc, ccList);
        }

        return groupMap;
    }

    /**
     * Counts group memberships on a background thread. Then, on the main thread, it either warns
     * about the limit or opens the member dialog with the To-and-Cc map or the Cc-only map. If the
     * activity is gone or finishing, only a warning is logged.
     */
    private void checkGroupLimitThenCreate(final boolean expandTo) {
        AsyncTask<Void, Void, Boolean> contactQueryTask = new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                // Reads the outer activity field when the task runs, not when it was created.
                return isUpToGroupMemberLimit(activity);
            }

            protected void onPostExecute(Boolean upToLimitation) {
                if (MessageHeaderView.this.activity != null && !MessageHeaderView.this.activity.isDestroyed() && !MessageHeaderView.this.activity.isFinishing()) {
                    if (upToLimitation) {
                        MessageHeaderView.this.showTooManyMembersDialog();
                    } else {
                        LinkedHashMap map = expandTo ? MessageHeaderView.this.buildToAndCcGroupMap() : MessageHeaderView.this.buildCcGroupMap();
                        MessageHeaderView.this.showGroupMemberSelectDialog(map);
                    }

                } else {
                    LogUtils.w("MessageHeaderView", "activity is null or destroyed");
                }
            }
        };
        contactQueryTask.execute(new Void[0]);
    }

    /**
     * 是否上限
     */
    static boolean isUpToGroupMemberLimit(final Context context) {
        // Returns true only when the contacts data table holds at least 5000 group-membership
        // rows. A null context, a null cursor or a SecurityException all give false, so a denied
        // query does not block the flow here.
        if (context == null) {
            LogUtils.w("MessageHeaderView", "isUpToGroupMemberLimitation: context is null, return false");
            return false;
        } else {
            Cursor cursor = null;

            try {
                // Asks only for contact_id on rows whose mimetype is group membership; only the
                // row count is used.
                cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"contact_id"}, "mimetype=?", new String[]{"vnd.android.cursor.item/group_membership"}, null);
                LogUtils.authQueryContactsDb("isUpToGroupMemberLimitation");
                int limit = 5000;
                if (cursor != null && cursor.getCount() >= limit) {
                    LogUtils.w("MessageHeaderView", "isUpToGroupMemberLimitation contacts group member\'count is more than " + limit + ", disabled to add group");
                    return true;
                }
            } catch(SecurityException e) {
                LogUtils.e("MessageHeaderView", "isUpToGroupMemberLimitation: " + e);
            } finally {
                // Runs on every path, including the early true return, so the cursor is always
                // closed.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }
    }

    /**
     * With contacts permission the limit check starts at once. Otherwise permissions are requested
     * with 206 for the To button or 207 for Cc, and onPermissionsGranted resumes the same branch.
     * The busy flag is cleared while waiting so the user can tap again.
     */
    final void onClickGroupButton(final boolean expandTo) {
        LogUtils.i("MessageHeaderView", "onClickGroupButton fromTo: " + expandTo);
        if (this.callbacks != null) {
            if (PermissionUtils.hasContactsPermissions(this.callbacks.getActivity())) {
                this.checkGroupLimitThenCreate(expandTo);
            } else {
                int requestCode = expandTo ? 206 : 207;
                this.callbacks.requestPermissions(PermissionUtils.getContactsPermissions(), requestCode);
                this.groupActionInProgress = false;
            }

        } else {
            LogUtils.w("MessageHeaderView", "onClickGroupButton callback is null");
            this.groupActionInProgress = false;
        }
    }

    /**
     * Only resolves the address through the cache; no chip is added here.
     */
    private void addAddressToChips(final Address address) {
        this.getAddress(address.getAddress());
    }

    /**
     * Shows the member-select dialog unless the fragment manager has already saved its state,
     * where a fragment commit would fail; in that case the flow ends and the busy flag clears.
     * Selected emails start a new CreateNewGroupTask, stored in createGroupTask, and dismissing
     * the dialog clears the busy flag.
     */
    void showGroupMemberSelectDialog(HashMap<Integer, ArrayList<String>> groupMap) {
        EmailBigDataReport.reportFormatted(1117, "");
        GroupMemberSelectDialog fragment = GroupMemberSelectDialog.newInstance(groupMap);
        FragmentManager manager = this.activity.getFragmentManager();
        if (manager.isStateSaved()) {
            LogUtils.w("MessageHeaderView", "activity state is saved, cannot commit fragment");
            this.groupActionInProgress = false;
        } else {
            HnUtils.showFragmentSafely(manager, fragment, (String) null);
            fragment.setCallback(new GroupMemberSelectDialog.Callback() {
                public void onMembersSelected(String[] emails) {
                    LogUtils.i("MessageHeaderView", "createGroupMemberSelectDialog->applyOperation");
                    createGroupTask = new CreateNewGroupTask(MessageHeaderView.this.activity, emails);
                    createGroupTask.execute(new Void[0]);
                }

                public void onDismiss() {
                    MessageHeaderView.this.groupActionInProgress = false;
                }
            });
        }
    }


    /**
     * Closes the group progress dialog if it is still showing, and the invite view's dialog if the
     * invite view exists.
     */
    public void dismissDialogs() {
        if (this.createGroupTask != null && this.createGroupTask.progressDialog != null && this.createGroupTask.progressDialog.isShowing()) {
            this.createGroupTask.progressDialog.dismiss();
        }

        if (this.inviteView != null) {
            this.inviteView.dismissDialog();
        }

    }

    /**
     * Resumes the action that asked for permission. 206 continues the To-button flow, 207 the
     * Cc-button flow, and 208 is passed to the invite view when it exists; other codes are
     * ignored.
     */
    public void onPermissionsGranted(final int requestCode) {
        LogUtils.i("MessageHeaderView", "onRequestPermissionsGranted " + requestCode);
        boolean expandTo;
        switch (requestCode) {
            case 206:
                expandTo = true;
                this.checkGroupLimitThenCreate(expandTo);
                break;
            case 207:
                expandTo = false;
                this.checkGroupLimitThenCreate(expandTo);
                break;
            case 208:
                if (this.inviteView != null) {
                    this.inviteView.onPermissionsGranted();
                }
                break;
            default:
        }
    }

    public void showInvite() {
        this.showInviteView();
    }

    /**
     * The invite view is inflated once, on first need, and kept in the extra content container.
     * Each call binds it again to the current message and callbacks.
     */
    private void showInviteView() {
        if (this.inviteView == null) {
            this.inviteView = (MessageInviteView) this.layoutInflater.inflate(R.layout.conversation_message_invite, this, false);
            this.extraContentContainer.addView(this.inviteView);
        }

        this.inviteView.bind(this.conversationMessage, this.callbacks);
        this.inviteView.setVisibility(VISIBLE);
    }

    /**
     * While sending, the subtitle is empty. Otherwise, when isHeaderItemNullOrCollapsed is true it
     * is the via-domain text if one is set, else the sender address. When it is false the subtitle
     * is the snippet. A null result becomes an empty string.
     */
    private CharSequence getHeaderSubtitle() {
        CharSequence sub = null;
        if (!this.isSending) {
            if (this.isHeaderItemNullOrCollapsed()) {
                if (this.conversationMessage.viaDomain != null) {
                    sub = this.getResources().getString(R.string.via_domain, this.conversationMessage.viaDomain);
                } else {
                    sub = getAddressText(this.sender);
                }
            } else {
                sub = this.snippet;
            }
        }

        if (sub == null) {
            LogUtils.w("MessageHeaderView", "getHeaderSubtitle->sub is null. mIsSending = " + this.isSending);
            sub = "";
        }

        return sub;
    }

    private static CharSequence getAddressText(final Address address) {
        return address != null ? address.getAddress() : "";
    }

    private Account getAccount() {
        return this.accountController != null ? this.accountController.getAccount() : null;
    }

    public Address getAddress(String from) {
        return getCachedAddress(this.addressCache, from);
    }

    /**
     * Reads and fills the cache while holding a lock on the map, so headers sharing one map
     * neither parse one key twice nor race on put. A miss is parsed with Address.getEmailAddress
     * and cached only when parsing gives a result, so an unparsable string is parsed again on each
     * call. A null map returns null without parsing.
     */
    public static Address getCachedAddress(Map<String, Address> addressCache, final String from) {
        if (addressCache == null) {
            return null;
        } else {
            synchronized (addressCache) {
                Address address = addressCache.get(from);
                if (address == null) {
                    address = Address.getEmailAddress(from);
                    if (address != null) {
                        addressCache.put(from, address);
                    } else {
                        LogUtils.w("MessageHeaderView", "getAddress-> address may be null!");
                    }
                }

                return address;
            }
        }
    }

    @Override
    public void onCollapsed() {
        if (this.ccChips != null) {
            this.ccChips.setVisibility(View.GONE);
            this.setCcAddGroupVisible(false);
        }

    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void onExpandedTo() {
        if (this.ccChips != null && this.ccAddresses != null && this.ccAddresses.length > 0) {
            this.ccChips.setVisibility(View.VISIBLE);
            this.setCcAddGroupVisible(true);
            this.ccChips.showEditor();
        }

    }

    public AddressView getToAddressView() {
        return this.toChips.getAddressView();
    }

    public AddressView getCcAddressView() {
        return this.ccChips.getAddressView();
    }

    /**
     * Requires a bound message; a null or empty subject gives the placeholder string.
     */
    public String getSubject() {
        String subject = this.conversationMessage.subject;
        return TextUtils.isEmpty(subject) ? this.getResources().getString(R.string.conversation_subject_is_empty) : subject;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    /**
     * Chips are filled on every call, whatever the argument. With GONE, the picture button and
     * invite view are hidden. Otherwise the invite view follows isCalendarInvite and the
     * customization hook runs.
     */
    public void setMessageDetailsVisibility(int messageDetailsVisibility) {
        this.populateChipsDelayed();
        if (messageDetailsVisibility == View.GONE) {
            this.hideShowPicturesButton();
            this.hideInviteView();
        } else {
            // The button stays as it is only for a secure message whose images are neither shown
            // nor fully loaded; showImagesPrompt displays it later.
            if (this.isSecureMessage && !this.messageHeaderItem.getShowImages() && !this.allInlineAttLoaded) {
                LogUtils.d("MessageHeaderView", "setMessageDetailsVisibility->we will show image prompt button by js side if all imgs are loaded");
            } else {
                this.hideShowPicturesButton();
            }

            if (this.conversationMessage.isCalendarInvite()) {
                this.showInviteView();
            } else {
                this.hideInviteView();
            }

            this.custHeaderView.setMessageDetailsExtend(this.conversationMessage, this);
        }
    }

    /**
     * Picks a first receiver from the first To entry, the first Cc entry and the sender, passing
     * empty strings for the other two slots, then caches its address. A null or empty result is
     * only logged.
     */
    private void updateFirstReceiverAddress() {
        String to = this.toAddresses.length == 0 ? "" : this.toAddresses[0];
        String cc = this.ccAddresses.length == 0 ? "" : this.ccAddresses[0];
        String from = this.sender != null ? this.sender.getAddress() : "";

        com.android.emailcommon.mail.Address address = com.android.emailcommon.mail.Address.getFirstReceiverAddress(to, cc, "", "", from);
        if (address == null) {
            LogUtils.w("MessageHeaderView", "getFirstReceicerAddress: address is null.");
            return;
        }

        String displayName = address.getAddress();
        if (TextUtils.isEmpty(displayName)) {
            LogUtils.d("MessageHeaderView", "to,cc,bcc do not need");
            return;
        }

        getAddress(displayName);

    }

    @Override
    public void onAttBarCollectVisibilityChanged(boolean isVisible) {
    }

    public void setViewOnlyMode(boolean isViewOnlyMode) {
        this.viewOnlyMode = isViewOnlyMode;
        LogUtils.d("MessageHeaderView", "setViewOnlyMode->mIsViewOnlyMode = " + this.viewOnlyMode);
    }

    public void setAllInlineAttLoaded(boolean isAllInlineAttLoaded) {
        this.allInlineAttLoaded = isAllInlineAttLoaded;
        LogUtils.d("MessageHeaderView", "setIsAllInlineAttHasLoaded->mIsAllInlineAttHasLoaded = " + this.allInlineAttLoaded);
    }

    /**
     * showPicturesButton is set in onFinishInflate, so this must not run before inflation.
     */
    public void showImagesPrompt() {
        this.showPicturesButton.setVisibility(View.VISIBLE);
        this.showPicturesButton.setText(R.string.show_images);
    }

    public void onMessageDetailsChanged(boolean messageDetailsVisible) {
    }

    @Override
    public void onChipsEditingChanged(boolean editing) {
        // The header shows its addresses read-only, so chip edits change nothing here.
    }

    @Override
    public void onAddressRemoved(int position, com.android.emailcommon.mail.Address removedAddress) {
    }

    /**
     * Builds a plain-text snippet of at most 100 characters: whitespace runs collapse to one space,
     * tags are dropped and common HTML entities are decoded.
     */
    @VisibleForTesting
    static String makeSnippet(String body) {
        // Returns null, not an empty string, for empty input.
        if (TextUtils.isEmpty(body)) {
            return null;
        } else {
            // For example, "a  <b>x</b> &amp; y" gives "a x & y": the double space becomes one,
            // both tags disappear, and &amp; becomes '&'.
            StringBuilder builder = new StringBuilder(100);
            StringReader reader = new StringReader(body);

            try {
                int ch;
                // The cap is checked before each new character is read. 60 is '<', 62 is '>', 38
                // is '&' and 59 is ';'.
                while ((ch = reader.read()) != -1 && builder.length() < 100) {
                    // A run of whitespace becomes one space. The first non-space character after
                    // it goes on to the tag and entity checks in the same pass instead of being
                    // read again.
                    if (Character.isWhitespace(ch)) {
                        builder.append(' ');
                        do {
                            ch = reader.read();
                        } while (Character.isWhitespace(ch));

                        if (ch == -1) {
                            return builder.toString();
                        }
                    }

                    // A tag is skipped up to its '>', and a tag with no closing '>' ends the
                    // snippet.
                    if (ch == 60) {
                        do {
                            ch = reader.read();
                        } while (ch != -1 && ch != 62);

                        if (ch == -1) {
                            return builder.toString();
                        }
                    } else {
                        if (ch != 38) {
                            builder.append((char) ch);
                        } else {
                            // The characters up to ';' or the end of input form the entity name.
                            StringBuilder entityBuilder = new StringBuilder();

                            int e;
                            while ((e = reader.read()) != -1 && e != 59) {
                                entityBuilder.append((char) e);
                            }

                            String entity = entityBuilder.toString();
                            if ("nbsp".equals(entity)) {
                                builder.append(' ');
                            } else if ("lt".equals(entity)) {
                                builder.append('<');
                            } else if ("gt".equals(entity)) {
                                builder.append('>');
                            } else if ("amp".equals(entity)) {
                                builder.append('&');
                            } else if ("quot".equals(entity)) {
                                builder.append('"');
                            } else if (!"apos".equals(entity) && !"#39".equals(entity)) {
                                builder.append('&').append(entity);
                                if (e == 59) {
                                    builder.append(';');
                                }
                            } else {
                                builder.append('\'');
                            }

                            // An entity cut off by the end of input ends the loop after its text
                            // is added.
                            if (e == -1) {
                                break;
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                // Whatever was built before the exception is still returned.
                LogUtils.e("MessageHeaderView", ex, "Really? IOException while reading a freaking string?!? ");
            }

            return builder.toString();
        }
    }

    /**
     * Works only in conversation chat mode. ChatContactInfoParser builds participant addresses
     * from the message, the sender and the account address, and each one is resolved into the
     * cache.
     */
    private void addChatContacts(final String from) {

        Context ctx = this.getContext();
        if (!Preferences.getInstance(ctx).isConversationChatMode()) {
            return;
        }

        String accountName = this.getAccount() != null ? HnUtils.normalizeAddress(this.getAccount().getEmailAddress()) : "";

        final ChatContactInfoParser parser = new ChatContactInfoParser(this.conversationMessage, from, accountName);
        List<Address> addresses = ChatContactInfoParser.generateAddressesForChat(parser);
        if (addresses.isEmpty()) {
            return;
        }

        addresses.stream().forEach((address) -> {
            this.addAddressToChips(address);
        });

    }

    /**
     * With more than 15 To or Cc addresses and animations enabled, filling is posted to run 330 ms
     * later. Smaller lists are filled at once.
     */
    private void populateChipsDelayed() {
        if ((this.toAddresses.length > 15 || this.ccAddresses.length > 15) && Utils.isEnableAnim(this.getContext().getResources())) {
            this.postDelayed(new Runnable() {
                public void run() {
                    MessageHeaderView.this.populateChips();
                }
            }, 330L);
        } else {
            this.populateChips();
        }

    }

    /**
     * When there are no To addresses, the To chips and their add-group entry are hidden. Otherwise
     * they are filled, and the editor opens only when there are no Cc addresses and the view is
     * full; in other cases the display is refreshed. Cc chips are filled when present, and the
     * editor opens when they are full. The Cc row and its entry are visible only with Cc addresses
     * and no To addresses; otherwise onExpandedTo reveals them.
     */
    final void populateChips() {
        boolean ccOnly;
        if (this.toChips != null) {
            if (this.toAddresses.length == 0) {
                this.toChips.setVisibility(View.GONE);
                this.toAddGroupLayout.setVisibility(View.GONE);
            } else {
                EmailChipsContainer.addAddresses(this.toChips, this.toAddresses);
                this.toChips.refreshAddressView();
                if (this.ccAddresses.length <= 0 && this.toChips.isAddressViewFull()) {
                    this.toChips.showEditor();
                } else {
                    this.toChips.refreshDisplay();
                }

                this.toChips.setShowContact(false);

            }
        }

        if (this.ccChips != null) {
            if (this.ccAddresses.length > 0) {
                EmailChipsContainer.addAddresses(this.ccChips, this.ccAddresses);
                this.ccChips.refreshAddressView();
                if (!this.ccChips.isAddressViewFull()) {
                    this.ccChips.refreshDisplay();
                } else {
                    this.ccChips.showEditor();
                }

                this.ccChips.setShowContact(false);
            }

            this.ccChips.setVisibility(this.ccAddresses.length >= 1 && this.toAddresses.length == 0 ? View.VISIBLE : View.GONE);
            ccOnly = this.ccAddresses.length >= 1 && this.toAddresses.length == 0;
            this.setCcAddGroupVisible(ccOnly);
        }

    }

    /**
     * Inflates the subject view and then the footer into the extra content container, and sends
     * show-pictures clicks to this view. Both chip containers register this view as their
     * callback, with indexes 0 and 1. The view starts activated, and setupAddGroupButtons has no
     * effect until setCallbacks supplies an activity.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.extraContentContainer = (ViewGroup) this.findViewById(R.id.header_extra_content);
        this.subjectView = this.layoutInflater.inflate(R.layout.conversation_subject_view, this, false);
        this.extraContentContainer.addView(this.subjectView);
        this.subjectText = (HwTextView) this.subjectView.findViewById(R.id.conversation_subject);
        this.sentDateText = (HwTextView) this.subjectView.findViewById(R.id.sent_date);
        this.importanceView = (HwImageView) this.subjectView.findViewById(R.id.importance_view);

        this.footerView = this.layoutInflater.inflate(R.layout.conversation_footer, this, false);
        this.extraContentContainer.addView(this.footerView);
        this.showPicturesButton = (HwButton) this.footerView.findViewById(R.id.show_pictures_button);
        this.showPicturesButton.setOnClickListener(this);

        this.toChips = (EmailChipsContainer) this.findViewById(R.id.conversation_to_content);
        this.ccChips = (EmailChipsContainer) this.findViewById(R.id.conversation_cc_content);

        this.toChips.setupContainer(this, 0, false);
        this.ccChips.setupContainer(this, 1, false);
        this.setupAddGroupButtons(this);

        this.setActivated2(true);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id chooses the action, so only ids that handleHeaderAction knows do
        // anything.
        int viewId = view.getId();
        this.handleHeaderAction(view, viewId);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A popup menu item's id is used as the action id.
        return this.handleHeaderAction(null, item.getItemId());
    }

    public void showSignOrEncryptStatus(int sigStatus) {
        // Passes the signature or encryption icon to the shared HnMessageHeaderViewEx instance.
        this.headerViewEx.showSignOrEncryptIcon(this, sigStatus);
    }

    /**
     * Looks up both add-group layouts and buttons inside the given view. With groups disabled,
     * both layouts are hidden. Otherwise each button gets a listener that ignores taps while
     * groupActionInProgress is set, and the Cc listener also requires Cc recipients. To visibility
     * is refreshed once the To button is wired, and the Cc layout is then set to GONE.
     */
    public void setupAddGroupButtons(MessageHeaderView messageHeaderView) {
        if (this.activity != null && messageHeaderView != null) {
            this.toAddGroupLayout = messageHeaderView.findViewById(R.id.conversation_to_add_group_layout);
            this.ccAddGroupLayout = messageHeaderView.findViewById(R.id.conversation_cc_add_group_layout);
            this.toAddGroupButton = (HwButton) messageHeaderView.findViewById(R.id.conversation_to_add_group);
            this.ccAddGroupButton = (HwButton) messageHeaderView.findViewById(R.id.conversation_cc_add_group);
            if (!HnUtils.isGroupEnabled()) {
                if (this.toAddGroupLayout != null) {
                    this.toAddGroupLayout.setVisibility(GONE);
                }

                if (this.ccAddGroupLayout == null) {
                    return;
                }

                this.ccAddGroupLayout.setVisibility(GONE);
            } else {
                if (this.toAddGroupButton != null) {
                    this.toAddGroupButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View view) {
                            if (!MessageHeaderView.this.groupActionInProgress) {
                                MessageHeaderView.this.groupActionInProgress = true;
                                MessageHeaderView.this.onClickGroupButton(true);
                            }

                        }
                    });
                    this.updateToAddGroupVisibility();
                }

                if (this.ccAddGroupButton == null) {
                    return;
                }

                this.ccAddGroupButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (!MessageHeaderView.this.groupActionInProgress && MessageHeaderView.this.ccRecipients != null && MessageHeaderView.this.ccRecipients.length > 0) {
                            MessageHeaderView.this.groupActionInProgress = true;
                            MessageHeaderView.this.onClickGroupButton(false);
                        }

                    }
                });
                this.ccAddGroupLayout.setVisibility(GONE);
            }
        }

    }

    /**
     * Shows a progress dialog that cannot be cancelled, then parses the chosen emails into
     * parallel address and name lists off the main thread and pauses briefly. It then starts the
     * group activity only if at least one pair was collected, the activity is still alive and
     * EmailApplication reports started activities.
     */
    class CreateNewGroupTask extends AsyncTask<Void, Void, ArrayList<String>> {
        private String[] inputEmails;
        private Activity activity;
        private ArrayList<String> emailAddresses;
        private ArrayList<String> displayNames;
        private Context context;
        ProgressDialog progressDialog;

        public CreateNewGroupTask(final Activity activity, final String[] emails) {
            this.emailAddresses = new ArrayList<>();
            this.displayNames = new ArrayList<>();
            this.context = activity.getApplicationContext();
            this.activity = activity;
            this.inputEmails = emails;
        }

        /**
         * An entry is kept only when both its address and name are non-empty, so the two lists
         * stay the same length and match by index.
         */
        private void collectAddresses(final String[] emailList, final ArrayList<String> emailAddresses, final ArrayList<String> displayNames) {
            if (emailList != null && emailList.length > 0 && emailAddresses != null && displayNames != null) {
                for (String email : emailList) {
                    if (!TextUtils.isEmpty(email)) {
                        String address = EmailAddress.parse(email).getAddress2();
                        String name = EmailAddress.parse(email).getName2();
                        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {
                            emailAddresses.add(address);
                            displayNames.add(name);
                        }
                    }
                }

            }
        }

        protected ArrayList<String> doInBackground(final Void... unused) {
            this.collectAddresses(this.inputEmails, this.emailAddresses, this.displayNames);

            try {
                // A fixed 500 ms pause before the result is returned.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                LogUtils.w("MessageHeaderView", "InterruptedException:" + e.toString());
            }

            // Returns the same list object the task holds, so onPostExecute sees the filled lists.
            return this.emailAddresses;
        }

        protected void onPostExecute(final ArrayList<String> addresses) {
            if (this.activity != null && !this.activity.isDestroyed() && !this.activity.isFinishing()) {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }

                if (addresses != null && addresses.size() > 0 && EmailApplication.hasStartedActivities()) {
                    MessageHeaderView.this.startGroupSelectActivity(this.emailAddresses, this.displayNames);
                }

            } else {
                LogUtils.w("MessageHeaderView", "activity is null or destroyed");
            }
        }

        /**
         * Runs on the main thread before doInBackground. The dialog ignores outside touches and
         * back presses, and stays until onPostExecute or dismissDialogs closes it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.context != null) {
                this.progressDialog = new ProgressDialog(this.activity);
                this.progressDialog.setMessage(this.context.getString(R.string.loading_conversation));
                this.progressDialog.setCanceledOnTouchOutside(false);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }

        }
    }

    /**
     * Given by the host through setCallbacks. It unblocks images, supplies the activity used for
     * permission checks, fragments and dialogs, and requests permissions whose grant the view
     * expects back in onPermissionsGranted.
     */
    public interface MessageHeaderViewCallbacks {
        void unblockImages(final Message newMessage);

        void onContextAttached(Context context);

        ActivityController getActivityController();

        Activity getActivity();

        void requestPermissions(String[] permissions, int requestCode);
    }
}
