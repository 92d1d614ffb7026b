/*
 * Shows one row per attachment of the bound message. bind restarts a loader keyed by the hash of
 * the attachment list uri. onLoadFinished copies the cursor's attachments, and renderAttachments
 * inflates a bar for each one while telling the attachment callback which attachments are inline
 * pictures named by cid: links in the body, and whether all of those are stored locally. The
 * header view, set as the visibility listener, hears whether any rows exist. initialize must run
 * before bind, or bind only logs; unbind destroys the loader, and any later result from it is
 * ignored.
 */
package com.android.mail.browse;

import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Attachment;
import com.android.mail.ui.SecureConversationViewControllerCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachment rows below a message. The attachments are loaded from the message's attachment
 * list uri and shown as {@link MessageAttachmentBar}s; the header view hears when the rows appear
 * or disappear.
 */
public class MessageFooterView extends LinearLayout implements MessageScrollView.Touchable,
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "MessageFooterView";
    /** Layout of one attachment row (a MessageAttachmentBar). */
    private static final String ATTACHMENT_BAR_LAYOUT = "message_attachment_bar";

    /** Told when the attachment rows are shown or hidden. */
    public interface OnAttBarCollectVisibilityChangeListener {
        void onAttBarCollectVisibilityChanged(boolean isVisible);
    }

    /**
     * Filled by onLoadFinished and emptied by clearAttachments and onLoaderReset; getAttachments
     * hands out a copy, so callers cannot change the rows' list.
     */
    private final List<Attachment> attachments = new ArrayList<>();
    private LoaderManager loaderManager;
    private FragmentManager fragmentManager;
    private OnAttBarCollectVisibilityChangeListener visibilityListener;
    private MessageAttachmentBar$Callback attachmentCallback;
    private SecureConversationViewControllerCallbacks controllerCallbacks;
    private MessageHeaderItem headerItem;
    private Uri accountUri;
    /**
     * -1 means no loader belongs to this view; bind sets it, and unbind resets it.
     */
    private int loaderId = -1;
    /**
     * Set by each ACTION_DOWN that reaches this view, and cleared only through clearTouched.
     */
    private boolean touched;

    public MessageFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initialize(LoaderManager loaderManager, FragmentManager fragmentManager) {
        this.loaderManager = loaderManager;
        this.fragmentManager = fragmentManager;
    }

    public void setHeaderView(MessageHeaderView headerView) {
        visibilityListener = headerView;
    }

    public void setAttachmentCallback(MessageAttachmentBar$Callback callback) {
        attachmentCallback = callback;
    }

    public void setControllerCallbacks(SecureConversationViewControllerCallbacks callbacks) {
        controllerCallbacks = callbacks;
    }

    /** Shows the attachments of the message of the header item. */
    public void bind(MessageHeaderItem item, Uri accountUri, boolean measureOnly) {
        this.headerItem = item;
        this.accountUri = accountUri;
        ConversationMessage message = item == null ? null : item.getMessage();
        // A measuring bind only stores the item and the uri, so that a measuring pass does not
        // start a load. A message without an attachment list uri also stops here, and the rows
        // already shown are kept.
        if (message == null || message.attachmentListUri == null || measureOnly) {
            return;
        }
        if (loaderManager == null) {
            LogUtils.w(TAG, "bind->not initialized");
            return;
        }
        // The hash of the uri gives each message its own loader id. restartLoader drops any
        // earlier load under that id and queries again, so binding the same message twice reloads
        // it.
        loaderId = message.attachmentListUri.hashCode();
        loaderManager.restartLoader(loaderId, null, this);
    }

    public void unbind() {
        if (loaderManager != null && loaderId != -1) {
            loaderManager.destroyLoader(loaderId);
        }
        loaderId = -1;
        headerItem = null;
    }

    public List<Attachment> getAttachments() {
        return new ArrayList<>(attachments);
    }

    public void clearAttachments() {
        attachments.clear();
        removeAllViews();
        notifyVisibility(false);
    }

    private void notifyVisibility(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.onAttBarCollectVisibilityChanged(visible);
        }
    }

    private void renderAttachments() {
        removeAllViews();
        int layout = getResources().getIdentifier(ATTACHMENT_BAR_LAYOUT, "layout",
                getContext().getPackageName());
        // getIdentifier returns 0 when no such layout exists; the old rows are already removed at
        // this point, but the header is not notified.
        if (layout == 0) {
            LogUtils.w(TAG, "no attachment bar layout");
            return;
        }
        Uri messageUri = headerItem == null || headerItem.getMessage() == null ? null
                : headerItem.getMessage().uri;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // An attachment whose content id the message's page shows (cid:) is an inline picture.
        String html = headerItem == null || headerItem.getMessage() == null ? null : headerItem.getMessage().bodyHtml;
        boolean withoutInline = false;
        boolean allInlineLoaded = true;
        for (int i = 0; i < attachments.size(); i++) {
            String cid = attachments.get(i).contentId;
            // For example, a contentId of "img1" counts as inline only when the body HTML contains
            // "cid:img1"; an attachment with an empty content id, or a message without HTML, is
            // never inline.
            boolean inline = !TextUtils.isEmpty(cid) && html != null && html.contains("cid:" + cid);
            // Becomes true, and stays true, as soon as any one attachment is not inline.
            withoutInline |= !inline;
            // An inline picture's content uri goes to the page once it is loaded; until then it is loaded.
            if (inline && attachmentCallback != null && attachments.get(i).isPresentLocally()) {
                attachmentCallback.putInlineImageUrl(cid, attachments.get(i).getContentUri().toString());
            } else if (inline && attachmentCallback != null) {
                // A single inline picture that is not stored locally makes allInlineLoaded false;
                // that picture is registered so it gets loaded.
                allInlineLoaded = false;
                attachmentCallback.registerInlinePicsAttachment(attachments.get(i), getContext(), null);
            }
            View view = inflater.inflate(layout, this, false);
            // A row inflated as something other than a MessageAttachmentBar is still added, but
            // without a callback or attachment.
            if (view instanceof MessageAttachmentBar) {
                MessageAttachmentBar bar = (MessageAttachmentBar) view;
                bar.setCallback(attachmentCallback);
                bar.setAttachment(attachments.get(i), messageUri,
                        accountUri == null ? null : accountUri.toString());
                // Only the last row hides its divider; with three attachments, rows 0 and 1 show
                // it and row 2 does not.
                bar.setDividerVisibility(i == attachments.size() - 1 ? GONE : VISIBLE);
            }
            addView(view);
        }
        // These calls come after the loop, so the callback gets flags that cover every attachment.
        if (attachmentCallback != null) {
            attachmentCallback.setHasAttWithoutInline(withoutInline);
            attachmentCallback.setIsAllInlineAttLoaded(allInlineLoaded);
            attachmentCallback.refreshInlineAttachments(getContext());
        }
        // An empty list tells the header that the rows are gone.
        notifyVisibility(!attachments.isEmpty());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ConversationMessage message = headerItem == null ? null : headerItem.getMessage();
        // Without a message the loader gets Uri.EMPTY instead of a null uri.
        return new AttachmentLoader(getContext(), message == null ? Uri.EMPTY : message.attachmentListUri);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A result from the loader of an earlier bind, or one arriving after unbind reset the id
        // to -1, is dropped.
        if (loader.getId() != loaderId) {
            return;
        }
        attachments.clear();
        // A closed cursor or a cursor of another type leaves the list empty; rendering then clears
        // the rows and reports them hidden.
        if (data instanceof AttachmentLoader.AttachmentCursor && !data.isClosed()) {
            AttachmentLoader.AttachmentCursor cursor = (AttachmentLoader.AttachmentCursor) data;
            // moveToPosition returns false past the last row, which ends the loop; an empty cursor
            // adds nothing.
            for (int i = 0; cursor.moveToPosition(i); i++) {
                attachments.add(cursor.getCurrentAttachment());
            }
        }
        renderAttachments();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Unlike clearAttachments, this does not notify the header view.
        attachments.clear();
        removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = true;
        }
        // Only records the press; the event is still dispatched normally and super's result is
        // returned.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean isTouched() {
        return touched;
    }

    @Override
    public void clearTouched() {
        touched = false;
    }
}
