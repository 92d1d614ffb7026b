/*
 * Builds the special rows shown alongside conversations in the list: sort, outbox, sync-disabled
 * and auth-code tips, a group title, a network-unavailable notice and a security hold view. They
 * are returned in a fixed order. Each view is given the account or the email module it needs
 * before it is added.
 */
package com.android.mail.ui;

import android.content.Context;
import android.view.LayoutInflater;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.google.common.collect.Lists;
import com.hihonor.email.R;
import com.hihonor.mail.ui.AggregationGroupTitleView;
import com.hihonor.mail.ui.NetworkUnavailableView;
import com.hihonor.mail.ui.SecurityHoldView;
import com.hihonor.work.email.EmailModule;

import java.util.ArrayList;

public class ConversationListHelper {

    /**
     * 创建ConversationSpecialItemView数据
     * @return ArrayList<ConversationSpecialItemView>
     */
    public ArrayList<ConversationSpecialItemView> createSpecialItems(
            final Context context, EmailModule module, Account account) {
        // Without a module none of the views can be bound, so the caller gets an empty mutable
        // list and no special rows.
        if (null == module) {
            LogUtils.w("ConversationListHelper", "emailModule is null");
            return new ArrayList<>();
        }

        ConversationSyncDisabledTipView syncSettingTips = new ConversationSyncDisabledTipView(
                context);
        syncSettingTips.bindAccount(account, module);
        ConversationsInOutboxTipView mConversationsInOutboxTipView =
                new ConversationsInOutboxTipView(context);
        mConversationsInOutboxTipView.setAccount(account, module.getFolderSelector());
        // The header is inflated with no parent, so it is created detached and is not attached to
        // any view group here.
        AggregationGroupTitleView aggregationGroupTitleView = (AggregationGroupTitleView) LayoutInflater
                .from(context).inflate(R.layout.aggregation_group_header,null);

        ConversationReadUnReadSortTipView readUnReadSortTipView = new ConversationReadUnReadSortTipView(context);
        readUnReadSortTipView.setEmailModule(module);
        NetworkUnavailableView networkUnavailableView =
                new NetworkUnavailableView(context);
        // The list keeps insertion order. The read/unread sort tip comes first and the security
        // hold view comes last.
        ArrayList<ConversationSpecialItemView> items = Lists.newArrayList();
        items.add(readUnReadSortTipView);
        items.add(mConversationsInOutboxTipView);
        items.add(aggregationGroupTitleView);
        items.add(syncSettingTips);
        items.add(new ConversationSaveAuthCodeTipView(context, account));
        items.add(networkUnavailableView);
        SecurityHoldView securityHoldView = new SecurityHoldView(context);
        securityHoldView.setEmailModule(module);
        items.add(securityHoldView);
        return items;
    }
}
