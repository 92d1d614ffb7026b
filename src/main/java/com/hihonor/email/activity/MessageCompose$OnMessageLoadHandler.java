package com.hihonor.email.activity;

import com.android.emailcommon.provider.EmailContent;

/**
 * Interface to inform the caller when the message load task has completed.
 */
interface MessageCompose$OnMessageLoadHandler {
    /**
     * Called when the message, its body and its account have been loaded.
     *
     * @param message The loaded message
     * @param body The loaded message body
     */
    void onMessageLoaded(EmailContent.Message message, EmailContent.Body body);

    /**
     * Called when the task cannot be completed for some reason (database error, etc.)
     */
    void onMessageLoadFailed();
}
