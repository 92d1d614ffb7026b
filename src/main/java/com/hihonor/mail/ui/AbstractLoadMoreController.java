package com.hihonor.mail.ui;

import android.app.LoaderManager;

/**
 * Drives the "load the rest of this message" view of a message whose body was not loaded in
 * full: it watches the state of the message's remaining part (an attachment) and turns it into
 * the view's visibility and text, and starts the load when the user asks.
 */
public abstract class AbstractLoadMoreController implements PopLoadMoreView.LoadMoreCallback {
    protected LoaderManager loaderManager;
    protected PopLoadMoreView loadMoreView;

    public abstract void initLoader(LoaderManager loaderManager);

    public abstract void bindLoadMoreView(PopLoadMoreView view);

    /** Starts watching the message's remaining part. */
    public abstract void stopLoading();

    /** Stops watching and lets go of the view and the loader. */
    public abstract void startLoading();

    /** The view state for an attachment state, -1 for an unknown state. */
    public abstract int calculateLoadCount(int attachmentState);

    protected abstract void updateLoadMoreView(int updateAction);

    protected abstract void updateLoadMoreCount(int message);

    public void setLoaderManager(LoaderManager loaderManager) {
        initLoader(loaderManager);
    }

    public void bindView(PopLoadMoreView view) {
        bindLoadMoreView(view);
    }

    public void start() {
        stopLoading();
    }

    public void destroy() {
        startLoading();
    }

    /**
     * Shows the state of the remaining part. The view state is 1 while loading, 2 while there is
     * more to load, 3 after a failure and 0 once everything is here, which hides the view.
     */
    protected void updateLoadMore(int attachmentState) {
        int viewState = calculateLoadCount(attachmentState);
        if (viewState < 0) {
            return;
        }
        if (viewState == 0 && loadMoreView != null) {
            loadMoreView.setVisibility(android.view.View.GONE);
            return;
        }
        updateLoadMoreView(viewState);
        updateLoadMoreCount(viewState);
    }
}
