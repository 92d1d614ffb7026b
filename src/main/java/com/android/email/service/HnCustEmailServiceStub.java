/*
 * Default send-failure hooks. Every boolean query returns false, the error-handling, timer and
 * draft-move methods do nothing, and removeFailedMessagesFromSelection returns its selection
 * unchanged. Callers get plain behaviour unless a subclass overrides these methods.
 */
package com.android.email.service;

import android.content.Context;
import android.os.Bundle;

import com.android.emailcommon.mail.MessagingException;

public class HnCustEmailServiceStub {

    public boolean isDraftMoveRestricted() {
        return false;
    }

    public boolean isEnableSendRetryFail() {
        return false;
    }

    public boolean isMailTooLargeFail(MessagingException me) {
        return false;
    }

    public boolean isEnableSendTooLarge() {
        return false;
    }

    public boolean custRetry(String message) {
        return false;
    }

    public void handleServerError(Context context, long messageId, String errorMsg) {

    }

    public void cancelRetryTimer(Context context, long mailboxId, long accountId, Bundle extras) {

    }

    public void requireMoveMessageToDraft(Context context, long accountId, long messageId) {
    }

    public boolean needRetry() {
        return false;
    }

    public void scheduleRetryTimer(Context context, long accountId, long messageId, int reason,
    boolean needRetry) {

    }

    public String removeFailedMessagesFromSelection(String str) {
        return str;
    }

}
