/*
 * Holds one validation request per account: the account, whether it is waiting for the adapter's
 * queue to pick it up, and the row callback that receives status updates. Requests are compared
 * and hashed by account id only.
 */
package com.hihonor.email.activity.setup.snt;

import com.android.emailcommon.provider.Account;

class ValidateAccountAdapter$BackgroundValidatorRequest {
    final Account account;
    final ValidateAccountAdapter adapter;
    private ValidateAccountAdapter$ValidateAccountCallback callback;
    /**
     * True while the request waits for ValidateAccountAdapter.findNextRequest to pick it. Cleared
     * when a validator thread takes it.
     */
    private boolean pending;

    ValidateAccountAdapter$BackgroundValidatorRequest(ValidateAccountAdapter adapter, Account account, boolean pending) {
        this.adapter = adapter;
        this.account = account;
        this.pending = pending;
    }

    public ValidateAccountAdapter$ValidateAccountCallback getCallback()
    {
        return callback;
    }

    public boolean isPending()
    {
        return pending;
    }

    public void setPending(boolean wait)
    {
        pending = wait;
    }

    public void setCallback(ValidateAccountAdapter$ValidateAccountCallback cb)
    {
        callback = cb;
    }

    /**
     * Two requests are equal only when both have an account and the ids match. The callback and
     * pending flag are ignored, and a null account on either side makes this false.
     */
    public boolean equals(final Object other)
    {
        if (other instanceof ValidateAccountAdapter$BackgroundValidatorRequest) 
        {
            ValidateAccountAdapter$BackgroundValidatorRequest request = (ValidateAccountAdapter$BackgroundValidatorRequest) other;
            return account != null
                && request.account != null
                && account.getId() == request.account.getId();
        }
        return false;
    }

    public int hashCode()
    {
        // Follows equals: the same id gives the same hash, and a null account hashes to 0.
        return account == null ? 0 : Long.valueOf(account.getId()).hashCode();
    }
}
