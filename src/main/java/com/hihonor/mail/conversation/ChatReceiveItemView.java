/*
 * Renders a received message in the chat list. bindConversation sets the sender name, the bubble
 * background for the layout direction, the VIP and unread icons, the margin for selection mode, a
 * priority icon and recipient-change tips. The sender name comes from getSenderAddress, and when
 * the message did not go to a single recipient it becomes a plural string with the merged to/cc
 * count. onDraw and onRecycle use measureNameWidth to keep the tag line's minimum width equal to
 * the bubble width unless the name row is wider. Child views are looked up in onFinishInflate, so
 * binding and drawing need inflation to have finished.
 */
package com.hihonor.mail.conversation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.ConversationInfo;
import com.android.mail.providers.MessageInfo;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.ChatUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.util.List;

public class ChatReceiveItemView extends ChatItemView {
    /**
     * Read once at class load; when false, updatePriorityIcon returns immediately and priorityIcon
     * is left untouched.
     */
    private static final boolean isTabletLayout = HnUtility.isSupported();

    /**
     * Loaded lazily on first use, then shared by every instance.
     */
    private static Drawable lowPriorityIcon;

    private static Drawable highPriorityIcon;

    private HwImageView vipIcon;

    private HwImageView stateIcon;

    /**
     * Sender name without the recipient count; this is the name passed to the receive tips.
     */
    private String rawName;

    private HwTextView contactName;

    private LinearLayout tagLine;

    private List<Address> recipients;

    /**
     * Last value applied by updatePriorityIcon, used to skip re-applying the same icon on a reused
     * view; starts at 0.
     */
    private int priority;

    private HwImageView priorityIcon;

    private String displayName;

    public ChatReceiveItemView(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * Merges to and cc without duplicates. cc addresses are removed from the to list and then
     * appended, so each appears once after the to entries. Then the first address equal to
     * conversation.getAccountAddress(), ignoring case, is dropped.
     */
    private List<Address> getAddressList(Conversation conversation) {
        String toAddrList = conversation.toAddresses;
        String ccAddrList = conversation.ccAddresses;
        List<Address> toAddresses = ChatUtils.getAddressList(toAddrList);
        List<Address> ccAddresses = ChatUtils.getAddressList(ccAddrList);
        toAddresses.removeAll(ccAddresses);
        toAddresses.addAll(ccAddresses);
        String accountAddr = conversation.getAccountAddress();
        // The loop breaks right after removing, so iteration never continues over the modified
        // list and only the first match is dropped.
        for (Address addr : toAddresses) {
            if (addr.getAddress().equalsIgnoreCase(accountAddr)) {
                toAddresses.remove(addr);
                break;
            }
        }
        return toAddresses;
    }

    /**
     * Width the name row needs: name text, date text and icon widths, each with the VIP icon's
     * start margin. offset and offset1 are equal, so a VIP row counts that icon twice; e.g. name
     * 100px, date 60px and a 20px VIP icon with 4px margin give 208.
     */
    private int measureNameWidth() {
        ViewGroup.MarginLayoutParams vipLayoutParams = (LinearLayout.LayoutParams) vipIcon.getLayoutParams();
        int iconMarginEnd = vipLayoutParams.getMarginStart();
        float offset = currentConversation.isVip ? vipIcon.getWidth() + iconMarginEnd : 0f;
        float offset1 = currentConversation.isVip ? vipIcon.getWidth() + iconMarginEnd : 0f;
        float offset2 = (priorityIcon.getVisibility() == View.VISIBLE) ? priorityIcon.getWidth() + iconMarginEnd : 0f;
        return (int) (contactName.getPaint().measureText(contactName.getText().toString())
                + dateView.getPaint().measureText(dateView.getText().toString()) + offset1 + offset + offset2);
    }

    /**
     * Chooses the string from the recipient changes present: removals alone use tips_text2 with
     * removedAddresses, additions alone use receive_tips1, and both use receive_tips3 with added
     * first and removed second.
     */
    private void updateTips() {
        if (removedCount == 0 && addedCount == 0) {
            tipsView.setVisibility(View.GONE);
            return;
        }

        List<Address> firstTipsList;
        List<Address> secondTipsList = null;
        int id;

        if (removedCount > 0 && addedCount == 0) {
            id = R.string.easymail_conversation_tips_text2;
            firstTipsList = removedAddresses;
        } else if (removedCount == 0) {
            id = R.string.easymail_conversation_receive_tips1;
            firstTipsList = addedAddresses;
        } else {
            id = R.string.easymail_conversation_receive_tips3;
            firstTipsList = addedAddresses;
            secondTipsList = removedAddresses;
        }

        showRecipientTips(firstTipsList, secondTipsList, id, rawName);
    }

    /**
     * The value in messageInfo.h selects the icon: 5 shows the low drawable and 1 the high one;
     * any other value hides the icon only if this view last showed one.
     */
    private void updatePriorityIcon(MessageInfo messageInfo) {
        if (!isTabletLayout) {
            return;
        }
        if (messageInfo == null) {
            return;
        }
        int priority1 = messageInfo.h;
        switch (priority1) {
            case 5:
                // 当前布局优先级已是低优先级，无需重复处理
                if (priority == 5) {
                    return;
                }
                // 获取低优先级drawable
                if (lowPriorityIcon == null) {
                    lowPriorityIcon = getContext().getDrawable(R.drawable.ic_email_priority_low);
                }
                priority = priority1;
                priorityIcon.setImageDrawable(lowPriorityIcon);
                priorityIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                // 当前布局优先级已是高优先级，无需重复处理
                if (priority == 1) {
                    return;
                }
                // 获取高优先级Drawable
                if (highPriorityIcon == null) {
                    highPriorityIcon = getContext().getDrawable(R.drawable.ic_email_priority_high);
                }
                priority = priority1;
                priorityIcon.setImageDrawable(highPriorityIcon);
                priorityIcon.setVisibility(View.VISIBLE);
                break;
            default:
                // 布局复用时之前显示过优先级图标，需要重置
                if (priority == 5 || priority == 1) {
                    priority = priority1;
                    priorityIcon.setImageDrawable(null);
                    priorityIcon.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void updateName() {
        displayName = rawName = getSenderAddress();
        // Only a non-empty name on a conversation without a single recipient gets the plural form;
        // e.g. with three merged recipients, 3 is passed as both the quantity and the count
        // argument.
        if (!TextUtils.isEmpty(displayName) && !currentConversation.hasSingleRecipient()) {
            if (recipients != null && recipients.size() > 0) {
                displayName =
                        context.getResources().getQuantityString(R.plurals.easymail_multiplayer, recipients.size(),
                                displayName, recipients.size());
            }
        }
        contactName.setText(displayName);
    }

    @Override
    protected boolean isSelectionMode() {
        return super.isSelectionMode();
    }

    @Override
    public void onRecycle() {
        LogUtils.d("ChatReceiveItemView", "Reset TagLine Width After Attachment Drawing");
        // Drops the minimum to 0 when the name row is wider than the bubble, otherwise sets it to
        // the bubble width, matching onDraw.
        int maxWidth = bubbleLayout.getWidth();
        int nameWidth = measureNameWidth();
        tagLine.setMinimumWidth(maxWidth < nameWidth ? 0 : maxWidth);
    }

    @Override
    protected void onContactDataChanged() {
        updateName();
    }

    @Override
    public void bindConversation(final ChatCallback callback, Conversation conversation, Conversation last, int pos,
            View which) {
        super.bindConversation(callback, conversation, last, pos, which);
        // Enables drawing so onDraw runs and can adjust the tag line width.
        setWillNotDraw(false);
        // recipients must be filled before updateName, which reads its size.
        recipients = getAddressList(conversation);
        updateName();
        if (CommonHelper.isDeviceUsingRtlLanguage(context)) {
            bubbleLayout.setBackground(context.getDrawable(R.drawable.msg_receive_bubble_bg_selector));
        } else {
            bubbleLayout.setBackground(context.getDrawable(R.drawable.chat_msg_receive_bubble_bg_selector));
        }

        vipIcon.setVisibility(conversation.isVip ? View.VISIBLE : View.GONE);
        stateIcon.setVisibility(!conversation.read ? View.VISIBLE : View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // Selection mode has its own end margin, so the margin is recomputed on every bind of a
        // reused view.
        layoutParams.setMarginEnd(isSelectionMode() ? getResources()
                .getDimensionPixelSize(com.hihonor.email.R.dimen.chat_item_margin_end_select) : getResources()
                .getDimensionPixelSize(com.hihonor.email.R.dimen.chat_item_margin_end));
        contentLayout.setLayoutParams(layoutParams);
        ConversationInfo conversationInfo = this.currentConversation.conversationInfo;
        // Only the first element of conversationInfo.a is passed to updatePriorityIcon.
        if (conversationInfo != null && conversationInfo.a != null) {
            MessageInfo messageInfo = conversationInfo.a.get(0);
            updatePriorityIcon(messageInfo);
        }
        updateTips();
    }

    @Override
    protected String getSenderAddress() {
        // Falls back to the from address when no contact name is found, keeping the part before
        // the first '@', e.g. 'user@host' becomes 'user'; a null address becomes empty.
        String addr = contactDataInfo.getContactName(currentConversation.getAccountAddress());
        if (TextUtils.isEmpty(addr)) {
            addr = currentConversation.getFromAddress();
            if (addr == null) {
                addr = "";
            }
            if (addr.contains("@")) {
                addr = addr.substring(0, addr.indexOf("@"));
            }
        }
        return addr;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int maxWidth = bubbleLayout.getWidth();
        int nameWidth = measureNameWidth();
        // The early returns skip setMinimumWidth, which requests a layout, on draws where the
        // width already matches.
        if (maxWidth >= nameWidth) {
            if (tagLine.getMinimumWidth() == maxWidth) {
                return;
            }
            tagLine.setMinimumWidth(maxWidth);
        } else {
            if (tagLine.getMinimumWidth() == 0) {
                return;
            }
            int minWidth = 0;
            tagLine.setMinimumWidth(minWidth);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contactName = findViewById(R.id.contact_name);
        vipIcon = findViewById(R.id.vip);
        stateIcon = findViewById(R.id.state);
        tagLine = findViewById(R.id.tag_line);
        priorityIcon = findViewById(R.id.priority_right);
    }
}
