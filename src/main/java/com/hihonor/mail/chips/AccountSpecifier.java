package com.hihonor.mail.chips;

import android.accounts.Account;

/**
 * A recipient source that can prefer the contacts of one account.
 */
public interface AccountSpecifier {
    void setAccount(Account account);
}
