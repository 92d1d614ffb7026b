package com.hihonor.work.email;

import com.android.mail.providers.Account;
import com.android.mail.providers.AccountObserver;

/**
 * Stores each changed account on the fragment and, when a footer view exists, hands the same
 * account to it.
 */
class EmailConversationListFragment$CurrentAccountObserver extends AccountObserver {

    final EmailConversationListFragment Context;

    @Override // com.android.mail.providers.AccountObserver
    public void onChanged(Account account) {
        this.Context.account = account;
        if (this.Context.footerView != null) {
            this.Context.footerView.setAccount(account);
        }
    }

    EmailConversationListFragment$CurrentAccountObserver(EmailConversationListFragment emailConversationListFragment) {
        this.Context = emailConversationListFragment;
    }
}
