/*
 * No-op Callback singleton that the fragment uses by default, after detach and in place of null,
 * so onResult can be called without null checks.
 */
package com.android.email.activity.eas;

/**
 * Callback that ignores all results.
 */
class AccountSettingOutOfOfficeFragment$EmptyCallback implements AccountSettingOutOfOfficeFragment$Callback {
    public static final AccountSettingOutOfOfficeFragment$Callback INSTANCE =
            new AccountSettingOutOfOfficeFragment$EmptyCallback();

    private AccountSettingOutOfOfficeFragment$EmptyCallback() {
    }

    @Override
    public void onResult(int result) {
    }
}
