package com.hihonor.email.activity.setup.snt;

import com.android.emailcommon.provider.Account;

/**
 * One account in the validation list with the row state shown for it: the last status message,
 * whether the progress spinner runs and whether the retry and delete buttons show.
 */
public class ValidateAccountActivity$ValidateAccount {
    private final Account account;
    private String message;
    private boolean buttonVisible;
    private boolean progressEnabled = true;

    public ValidateAccountActivity$ValidateAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(boolean buttonVisible, boolean progressEnabled) {
        this.buttonVisible = buttonVisible;
        this.progressEnabled = progressEnabled;
    }

    public boolean isButtonVisible() {
        return buttonVisible;
    }

    public boolean isProgressEnabled() {
        return progressEnabled;
    }
}
