/*
 * Drives the load-more row under a pop message's attachment. It loads the conversation's
 * attachment list through a LoaderManager, keeps the first attachment, and passes that
 * attachment's state to updateLoadMore; a tap on the row starts a download through an
 * AttachmentActionHandler. initLoader must come first because stopLoading needs the manager.
 * stopLoading restarts the loader and creates the handler, and onLoadMore and onLoadFinished both
 * need it. startLoading needs a bound view; it destroys the loader, detaches the view and clears
 * the shared references.
 */
package com.hihonor.mail.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.browse.AttachmentActionHandler;
import com.android.mail.browse.AttachmentLoader;
import com.android.mail.browse.AttachmentLoader.AttachmentCursor;
import com.android.mail.providers.Attachment;
import com.android.mail.providers.Conversation;

import java.util.List;

/**
 * Load more attachment controller, it will load more attachment data then enable or
 * disable load more
 *
 */
public class PopLoadMoreController extends AbstractLoadMoreController
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "PopLoadMoreController";

    /**
     * Cleared by startLoading after the loader is destroyed; onLoadFinished and onCreateLoader
     * read it without a null check.
     */
    private Conversation conversation;

    private Context context;

    private AttachmentActionHandler actionHandler;

    /**
     * Last attachment found; it is kept across loads, so a later load whose cached JSON list is
     * empty leaves the previous attachment in place.
     */
    private Attachment attachment;

    public PopLoadMoreController(Context context, Conversation conversation) {
        this.conversation = conversation;
        this.context = context;
    }

    /**
     * Releases the attachment loader with the corresponding id if it exists.
     */
    private void releaseLoader(int loaderId) {
        if (loaderId == 0) {
            return;
        }
        final Loader<Cursor> loader = loaderManager.getLoader(loaderId);
        if (loader != null) {
            loaderManager.destroyLoader(loaderId);
        }
    }

    /**
     * Derives the loader id from the hash of the attachment list URI. It returns 0, meaning no
     * loader, when conversation is null, when it is not marked for attachment load-more, or when
     * it has no URI; a URI whose hash is exactly 0 is treated the same way.
     */
    private int getConversationLoaderId() {
        if (conversation != null && conversation.isMessageAttachmentLoadMore) {
            final Uri uri = conversation.attachmentListUri;
            if (uri != null) {
                return uri.hashCode();
            }
        }
        return 0;
    }

    @Override
    public void onLoadMore() {
        // Always passes 0; the handler exists only after stopLoading and carries the attachment
        // set in onLoadFinished.
        actionHandler.confirmAndDownload(0);
    }

    @Override
    public void bindLoadMoreView(PopLoadMoreView popLoadMoreView) {
        if (popLoadMoreView == null) {
            LogUtils.d(TAG, "bindView->mPopLoadMoreView is null,return !!");
            return;
        }
        loadMoreView = popLoadMoreView;
        loadMoreView.setLoadMoreCallback(this);
    }

    @Override
    public int calculateLoadCount(int attachmentState) {
        // Maps attachment state to a count: 0 gives 2, 1 gives 3, 2 and 5 give 1, 3 gives 0, and
        // any other state gives -1.
        switch (attachmentState) {
            case 0:
                return 2;
            case 1:
                return 3;
            case 2:
            case 5:
                return 1;
            case 3:
                return 0;
            default:
                return -1;
        }
    }

    @Override
    public void startLoading() {
        LogUtils.d(TAG, "destroy");
        // Without a bound view, teardown stops here and leaves the loader and all references in
        // place.
        if (loadMoreView == null) {
            LogUtils.d(TAG, "destroy->mPopLoadMoreView is null,return !!");
            return;
        }
        // The loader is destroyed before loaderManager is nulled, because releaseLoader needs the
        // manager.
        releaseLoader(getConversationLoaderId());
        loadMoreView.releaseCallback();
        loadMoreView.setVisibility(View.GONE);
        loaderManager = null;
        conversation = null;
        context = null;
    }

    @Override
    public void stopLoading() {
        final int loaderId = getConversationLoaderId();
        // Destroying first makes initLoader build a fresh AttachmentLoader through onCreateLoader
        // instead of reusing an existing loader with its old data.
        releaseLoader(loaderId);

        if (loaderId != 0) {
            LogUtils.d(TAG,
                    "initialize-->binding load more controller, calling initLoader for message %d",
                    loaderId);
            loaderManager.initLoader(loaderId, Bundle.EMPTY, this);
        }
        // onLoadMore and onLoadFinished both use this handler, so both require stopLoading to have
        // run.
        actionHandler = new AttachmentActionHandler(context, null);
    }

    @Override
    public void initLoader(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    @Override
    protected void updateLoadMoreView(int updateAction) {
        if (loadMoreView == null) {
            LogUtils.w(TAG, "updateViewAction->mPopLoadMoreView is null, may be destroy already");
            return;
        }
        // A value of 0 leaves the row unchanged. Any other value goes to setViewVisibility, where
        // 1 shows the progress and blocks clicks, and other values hide the progress and allow
        // clicks.
        if (updateAction == 0) {
            LogUtils.d(TAG, "updateViewAction->this branch should do nothing");
            return;
        } else {
            loadMoreView.setViewVisibility(updateAction);
            LogUtils.d(TAG, "updateViewAction->state is = " + updateAction);
        }
    }

    @Override
    protected void updateLoadMoreCount(int message) {
        if (loadMoreView == null) {
            LogUtils.w(TAG, "updateViewTitle->mPopLoadMoreView is null, may be destroy already");
            return;
        }
        // A value of 0 leaves the title unchanged. Otherwise applyState picks the text and color:
        // 1 for loading, 3 for failure, and anything else for the load-more prompt.
        if (message == 0) {
            LogUtils.d(TAG, "updateViewTitle->message is already loaded, should do nothing");
            return;
        } else {
            loadMoreView.applyState(message);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only an AttachmentCursor can yield an Attachment; any other cursor type takes the JSON
        // path, as a closed cursor does.
        final AttachmentCursor attachmentCursor =
                (cursor instanceof AttachmentCursor) ? (AttachmentCursor) cursor : null;
        /**
         * If attachmentCursor is null or closed, we'll get attachment info
         * in the message's attachmentsJSON.
         */
        if (attachmentCursor == null || attachmentCursor.isClosed()) {
            LogUtils.d(TAG, "onLoadFinished->get attachment info in the message's attachmentsJSON!");
            List<Attachment> cachedAttachments = Attachment.fromJsonArray(conversation.attachmentsJson);
            if (!cachedAttachments.isEmpty()) {
                attachment = cachedAttachments.get(0);
            }
        } else {
            // An open but empty cursor returns before updateLoadMore, so the row keeps its
            // previous state.
            if (attachmentCursor.getCount() == 0) {
                LogUtils.w(TAG, "onLoadFinished-> data is empty");
                return;
            }
            if (attachmentCursor.moveToFirst()) {
                attachment = attachmentCursor.getCurrentAttachment();
            }
        }

        if (attachment == null) {
            LogUtils.e(TAG, "onLoadFinished->attachment is null");
            return;
        }

        actionHandler.setAttachment(attachment);
        updateLoadMore(attachment.state);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Create the attachment loader.
     *
     * @param id - the constant ID of the loader to be created.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; the id only has to match the value getConversationLoaderId gave
        // stopLoading.
        return new AttachmentLoader(context, conversation.attachmentListUri);
    }
}
