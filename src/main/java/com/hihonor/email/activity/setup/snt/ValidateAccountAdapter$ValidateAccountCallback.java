package com.hihonor.email.activity.setup.snt;

/**
 * Row-side receiver of validation progress. handleStatusMessage calls the last three in order, and
 * onRetryClick calls onRetry before rescheduling.
 */
public interface ValidateAccountAdapter$ValidateAccountCallback {
    public abstract void onRetry();

    public abstract void onMessageUpdate(String message);

    public abstract void onStateUpdate(boolean progressEnabled, boolean buttonVisibility);

    public abstract void onProgressVisibilityChanged(boolean visible);
}
