package com.android.email.activity.eas;

/**
 * Receives the result code when the out of office screen is finished.
 */
public interface AccountSettingOutOfOfficeFragment$Callback {
    /**
     * Result 0 after a successful save, 1 on cancel or a closed error, 2 when offline before
     * loading.
     */
    void onResult(int result);
}
