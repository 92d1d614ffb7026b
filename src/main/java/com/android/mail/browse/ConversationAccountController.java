package com.android.mail.browse;

import com.android.mail.providers.Account;

/**
 * Gives the account of the conversation being shown.
 */
public interface ConversationAccountController {
    Account getAccount();
}
