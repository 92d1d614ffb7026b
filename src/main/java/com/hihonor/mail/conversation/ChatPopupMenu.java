/*
 * Builds and handles the long-press action menu for one chat conversation. The static builder
 * picks entries from the conversation's recipients, star, mailbox type and read state, and passes
 * them as string resource ids to HnPopupMenu; onItemClick maps the chosen id back to an action.
 * Reply and forward open the composer. Star, delete and list switching go to the anchor when it is
 * a ChatItemView, read toggling goes through the module controller, and each handled action is
 * reported.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.android.mail.compose.ComposeActivity;
import com.android.mail.providers.Conversation;
import com.hihonor.email.R;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.mail.ui.HnPopupMenu;
import com.hihonor.work.email.EmailModuleController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatPopupMenu extends HnPopupMenu {

    private EmailModuleController moduleController;
    private Conversation conversation;

    public ChatPopupMenu(Context context, View anchor, EmailModuleController controller,
                         Conversation conversation, ChatReadController readController) {
        // The item list must exist before super runs, so it is built by a static helper that works
        // only on the constructor arguments.
        super(context, anchor, null, buildMenuItems(conversation, readController));
        moduleController = controller;
        this.conversation = conversation;
    }

    private static List<Integer> buildMenuItems(Conversation conversation,
                                                ChatReadController readController) {
        List<Integer> menu = new ArrayList<>();
        menu.add(R.string.forward);
        menu.add(R.string.reply);
        // Reply all is left out when hasSingleRecipient is true.
        if (!conversation.hasSingleRecipient()) {
            menu.add(R.string.reply_all);
        }
        menu.add(conversation.isStarred() ? R.string.remove_star : R.string.add_star);
        menu.add(R.string.delete);
        menu.add(R.string.easymail_press_menu_list);

        // Conversations in special mailboxes, the same test the adapter uses to pick the send
        // layout, end the menu here with no read or unread entry.
        if (ChatUtils.isSpecialMailbox(conversation.mailboxType)) {
            return menu;
        }

        // 根据话题是否已读显示
        if (conversation.isRead()) {
            menu.add(R.string.mark_unread);
        } else {
            // An unread conversation that the read controller is already observing gets no
            // mark-read entry, so the menu ends with the list entry.
            if (readController.isObserving(conversation.id)) {
                return menu;
            }
            menu.add(R.string.mark_read);
        }

        return menu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The switch relies on the popup adapter's item id being the string resource id added in
        // buildMenuItems.
        int titleResId = (int) parent.getAdapter().getItemId(position);
        Context context = getContext();
        View anchor = getAnchor();
        switch (titleResId) {
            case R.string.forward:
                ComposeActivity.launchQuickForward(context, moduleController.getAccount(), conversation.id);
                EmailBigDataReport.reportBubbleOperate(1);
                break;
            case R.string.reply:
                ComposeActivity.launchQuickReply(context, moduleController.getAccount(), conversation.id);
                EmailBigDataReport.reportBubbleOperate(2);
                break;
            case R.string.reply_all:
                ComposeActivity.launchQuickReplyAll(context, moduleController.getAccount(), conversation.id);
                EmailBigDataReport.reportBubbleOperate(3);
                break;
            case R.string.add_star:
            case R.string.remove_star:
                // Star, delete and list switching act only when the anchor is a ChatItemView, but
                // the report is sent either way.
                if (anchor instanceof ChatItemView) {
                    ((ChatItemView) anchor).toggleStar();
                }
                EmailBigDataReport.reportBubbleOperate(titleResId == R.string.add_star ? 5 : 6);
                break;
            case R.string.mark_unread:
            case R.string.mark_read:
                Set<Conversation> data = new HashSet<>();
                data.add(conversation);
                // Passing the negation of the current read flag toggles it: an unread conversation
                // is marked read, and a read one is marked unread.
                moduleController.markConversationsRead(data, !conversation.isRead(), true, false, false);
                EmailBigDataReport.reportBubbleOperate(titleResId == R.string.mark_unread ? 8 : 9);
                break;
            case R.string.delete:
                if (anchor instanceof ChatItemView) {
                    ((ChatItemView) anchor).deleteItem();
                }
                EmailBigDataReport.reportBubbleOperate(7);
                break;
            case R.string.easymail_press_menu_list:
                if (anchor instanceof ChatItemView) {
                    ((ChatItemView) anchor).switchToList();
                }
                EmailBigDataReport.reportBubbleOperate(4);
                break;
            // Unknown ids are ignored and nothing is reported.
            default:
                break;
        }
    }
}
