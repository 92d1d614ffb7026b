/*
 * Keeps the multi-select state of a conversation list and runs mark, move and select-all actions
 * on it for one Activity. Every action reads the shared ConversationSelectionSet, drops the
 * entries the action does not apply to, and hands the rest to the EmailModuleController.
 * selectionMode only tracks whether the select-all button is in its "all selected" state, and
 * toggleSelectAll flips it.
 */
package com.hihonor.mail.conversation;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.MailAppProvider;
import com.android.mail.ui.ConversationSelectionSet;
import com.android.mail.ui.FolderSelectionDialog;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.work.email.EmailModuleController;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;

public class ChatController {
    private static final String TAG = "ChatController";
    private static final int ONLY_SINGLE_CONVERSATION_SELECTION = 0;
    private static final int ALL_CONVERSATIONS_SELECTED = 1;
    /**
     * Holds ONLY_SINGLE_CONVERSATION_SELECTION or ALL_CONVERSATIONS_SELECTED; toggleSelectAll only
     * checks whether it equals ALL_CONVERSATIONS_SELECTED.
     */
    private int selectionMode = ONLY_SINGLE_CONVERSATION_SELECTION;
    private Activity activity;
    private EmailModuleController emailModuleController;
    private final ConversationSelectionSet selectionSet = new ConversationSelectionSet();

    public ChatController(Activity activity, EmailModuleController emailModuleController) {
        this.activity = activity;
        this.emailModuleController = emailModuleController;
    }

    /**
     * Removes each conversation whose marked state already equals potentialState, and each chat
     * conversation, so only the ones the mark would change stay in the collection; null input does
     * nothing.
     */
    private void removeConversationsByState(Collection<Conversation> conversations,
                                            boolean potentialState) {
        if (conversations == null) {
            return;
        }
        for (Iterator<Conversation> iterator = conversations.iterator(); iterator.hasNext(); ) {
            Conversation info = iterator.next();
            if (info.isMarked() == potentialState || ChatUtils.isChat(info.chatType)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes chat conversations in place through the iterator, so the same collection can be
     * passed on to the move dialog afterwards.
     */
    private void removeChatConversations(Collection<Conversation> conversations) {
        if (conversations == null) {
            return;
        }
        for (Iterator<Conversation> iterator = conversations.iterator(); iterator.hasNext(); ) {
            if (ChatUtils.isChat(iterator.next().chatType)) {
                iterator.remove();
            }
        }
    }

    public ConversationSelectionSet getSelectionSet() {
        return selectionSet;
    }

    /** What handles the selection of the chat list: its exitSelection ends the selection mode. */
    public ConversationSelectionSet getSelectionHandler() {
        return selectionSet;
    }

    /**
     * Returns empty after showing a toast if the selection spans two account URIs; otherwise it
     * returns the account of the selection's URI, or the current account when the folder lacks
     * that capability.
     */
    private Optional<Account> resolveMoveAccount(Account currentAccount) {
        // With capability 4096 all selected conversations must belong to the same account
        if (emailModuleController.getFolder().supportsCapability(4096)) {
            Uri lastUri = null;
            for (Conversation conversation : selectionSet.values()) {
                if (lastUri == null) {
                    lastUri = conversation.accountUri;
                } else if (!lastUri.equals(conversation.accountUri)) {
                    HnUtils.showShortToastFromRes(activity, R.string.cant_move_or_change_labels_toast);
                    return Optional.empty();
                }
            }
            return MailAppProvider.getAccountFromUri(lastUri);
        } else {
            return Optional.ofNullable(currentAccount);
        }
    }

    /**
     * True if the selection is empty or if every selected conversation's marked state equals
     * isState.
     */
    private boolean allConversationsHaveState(boolean isState) {
        for (Conversation conversationInfo : selectionSet.values()) {
            if (conversationInfo.isMarked() != isState) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selected state shows the checked icon, the "deselect all" text and the blue colour;
     * unselected shows the plain icon, "select all" and the toolbar colour. The icon is drawn
     * above the text.
     */
    private void updateSelectAllView(HwTextView hwTextView, boolean isSelected) {
        Drawable drawable;
        int textId;
        int colorId;
        if (isSelected) {
            drawable = activity.getDrawable(R.drawable.ic_menu_selectall_checked);
            textId = R.string.action_mode_deselect_all;
            colorId = R.color.magic_functional_blue;
        } else {
            drawable = activity.getDrawable(R.drawable.ic_menu_selectall);
            textId = R.string.action_mode_select_all;
            colorId = R.color.toolbar_text_color;
        }
        int color = activity.getColor(colorId);
        hwTextView.setTextColor(color);
        hwTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        hwTextView.setText(textId);
    }

    /**
     * Returns false for an empty selection, or when every selected conversation is a chat.
     */
    public boolean hasNonChatSelected() {
        if (selectionSet == null || selectionSet.isEmpty()) {
            return false;
        }
        for (Conversation conversation : selectionSet.values()) {
            if (!ChatUtils.isChat(conversation.chatType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * If all selected conversations already have the target state, the selection is only cleared.
     * Otherwise the ones already in that state and the chats are removed before marking, so only
     * changed conversations are sent, and selection mode is exited.
     */
    public void markConversations(boolean isState) {
        Collection<Conversation> conversations = selectionSet.values();
        if (allConversationsHaveState(isState)) {
            selectionSet.clear();
        } else {
            removeConversationsByState(conversations, isState);
            emailModuleController.markConversations(conversations, isState, false, false,
                    false);
            emailModuleController.exitSelectionMode();
        }
    }

    /**
     * Returns true on every path, including when no account could be resolved and no dialog is
     * shown.
     */
    public boolean moveSelectedToFolder() {
        Optional<Account> optionalMoveAccount = resolveMoveAccount(emailModuleController.getAccount());
        if (!optionalMoveAccount.isPresent()) {
            return true;
        }
        Account moveAccount = optionalMoveAccount.get();
        Collection<Conversation> messages = selectionSet.values();
        // Chats are removed before the list is handed to the folder dialog, so only non-chat
        // conversations can be moved.
        removeChatConversations(messages);
        FolderSelectionDialog dialog = FolderSelectionDialog.getInstance(activity, moveAccount,
                emailModuleController, messages, true, emailModuleController.getFolder(), true);
        if (dialog != null) {
            LogUtils.d(TAG, "onActionItemClicked->move");
            LogUtils.d(TAG, "onActionItemClicked->setMoveToCallback");
            dialog.setMoveToCallback(emailModuleController);
            dialog.show();
        }
        return true;
    }

    /**
     * Alternates on each call: from any mode other than ALL_CONVERSATIONS_SELECTED it selects all
     * and shows the checked view; from that mode it resets to single selection and deselects all.
     */
    public void toggleSelectAll(HwTextView hwTextView) {
        if (selectionMode != ALL_CONVERSATIONS_SELECTED) {
            selectionSet.selectAll();
            updateSelectAllView(hwTextView, true);
            selectionMode = ALL_CONVERSATIONS_SELECTED;
        } else {
            selectionMode = ONLY_SINGLE_CONVERSATION_SELECTION;
            updateSelectAllView(hwTextView, false);
            selectionSet.deselectAll();
        }
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }
}
