package com.android.mail.ui;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Subclasses own each result's resources; every result that leaves this loader's hands is passed
 * to releaseResult.
 */
public abstract class MailAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mResult;

    public MailAsyncTaskLoader(Context context) {
        super(context);
    }

    /**
     * Releases a result that this loader no longer holds.
     */
    protected abstract void releaseResult(final T result);

    @Override
    public void deliverResult(final T data) {
        // After a reset, new data is not kept, so it is released at once.
        if (isReset()) {

            if (data != null) {
                releaseResult(data);
            }
            return;
        }

        // The new result is stored before delivery, so mResult always holds the latest data.
        final T prevResult = mResult;
        mResult = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // Release the previous result, if there was one and it has been replaced.
        if (prevResult != null && prevResult != mResult) {
            releaseResult(prevResult);
        }
    }

    @Override
    public void onCanceled(final T data) {
        super.onCanceled(data);

        if (data != null) {
            // Canceled data is never delivered, so it is released here.
            releaseResult(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // The running load is canceled before the held result is released.
        onStopLoading();

        if (mResult != null) {
            releaseResult(mResult);
        }
        mResult = null;
    }

    @Override
    protected void onStartLoading() {
        // A cached result is shown at once.
        if (mResult != null) {
            deliverResult(mResult);
        }

        // Reloads only when the content changed or nothing is cached.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

}
