/*
 * Keeps the fragment's account field in step with the current account and hands each new account
 * to the footer view when one exists.
 */
package com.hihonor.work.email;

import com.android.mail.providers.Account;
import com.android.mail.providers.AccountObserver;

class EmailConversationListFragment$CurrentAccountObserver extends AccountObserver {

    final EmailConversationListFragment fragment;

    @Override // com.android.mail.providers.AccountObserver
    public void onChanged(Account account) {
        // The field is set before the footer check, so readers of account, such as the compose
        // listener, see the change even while footerView is null.
        this.fragment.account = account;
        if (this.fragment.footerView != null) {
            this.fragment.footerView.setAccount(account);
        }
    }

    EmailConversationListFragment$CurrentAccountObserver(EmailConversationListFragment emailConversationListFragment) {
        this.fragment = emailConversationListFragment;
    }
}
