/*
 * Handoff events delivered to the client: continuity request, finish result, file-send outcome.
 */
package com.hihonor.email.handoff;

public interface HandOffManager$HandOffCallback {
        void onContinuityRequest();
        void onFinished(int result, boolean isRegisterSuccess);
        void onSendFileResult(boolean successful);
}
